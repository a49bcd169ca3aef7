package lol.simeon.invy

import org.bukkit.plugin.java.JavaPlugin

@Suppress("UnstableApiUsage")
class Invy : JavaPlugin() {

    // This is here for the plugin initialization
    val loader = InvyLoader(this)

    override fun onEnable() {
        loader.initLoader()
    }

    override fun onDisable() {
        loader.shutdown()
    }
}
