// Stand-in for Bukkit's JavaPlugin: the base class that the stand-in server enables and disables.
package org.bukkit.plugin.java

import org.bukkit.Bukkit
import org.bukkit.Server

abstract class JavaPlugin {
    /** The server this plug-in runs in. */
    val server: Server
        get() = Bukkit.getServer()

    open fun onEnable() {}

    open fun onDisable() {}
}
