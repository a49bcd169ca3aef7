// Stand-in for Bukkit's entry points: the static Bukkit facade, the Server and OfflinePlayer types.
package org.bukkit

import java.util.UUID
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.command.Command
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.inventory.CraftInventory
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

interface Server {
    val onlinePlayers: Collection<Player>

    /** Every player with stored data. */
    val offlinePlayers: Array<OfflinePlayer>

    /** Commands by name. */
    val commandMap: MutableMap<String, Command>
}

interface OfflinePlayer {
    val uniqueId: UUID
    val name: String?

    /** The online player with this uuid, or null. */
    val player: Player?

    /** True once the player has stored data. */
    fun hasPlayedBefore(): Boolean
}

/** Hands every call on to the running server. */
object Bukkit {
    private lateinit var current: CraftServer

    fun setServer(server: CraftServer) {
        current = server
    }

    fun getServer(): Server = current

    fun getPlayer(uuid: UUID): Player? = current.getPlayer(uuid)

    fun getOfflinePlayer(uuid: UUID): OfflinePlayer = current.getOfflinePlayer(uuid)

    fun getOfflinePlayer(name: String): OfflinePlayer = current.getOfflinePlayer(name)

    /** An empty inventory of [size] slots; the holder is not kept. */
    fun createInventory(holder: Any?, size: Int, title: Component): Inventory =
        CraftInventory(PlainTextComponentSerializer.plainText().serialize(title), size)

    fun getPluginManager() = current.pluginManager

    fun getScheduler() = current.scheduler
}
