// Stand-in for CraftBukkit's server: players, events, the scheduler and the command map, all in memory.
package org.bukkit.craftbukkit

import com.mojang.authlib.GameProfile
import java.lang.reflect.Method
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerPlayer
import org.bukkit.OfflinePlayer
import org.bukkit.Server
import org.bukkit.command.Command
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin

class CraftServer : Server {
    val server = MinecraftServer(this)
    val pluginManager = SimplePluginManager()
    val scheduler = CraftScheduler()
    private val players = LinkedHashMap<UUID, CraftPlayer>()

    // Every name that has joined, so a name is found whatever its case
    private val names = HashMap<UUID, String>()

    override val onlinePlayers get() = players.values
    override val offlinePlayers get() = server.playerData.keys.map { getOfflinePlayer(it) }.toTypedArray()
    override val commandMap = HashMap<String, Command>()

    fun getPlayer(uuid: UUID): CraftPlayer? = players[uuid]

    fun getOfflinePlayer(uuid: UUID): OfflinePlayer = players[uuid] ?: CraftOfflinePlayer(this, uuid, names[uuid])

    fun getOfflinePlayer(name: String): OfflinePlayer {
        val uuid = names.entries.find { it.value.equals(name, ignoreCase = true) }?.key ?: offlineUuid(name)
        return players[uuid] ?: CraftOfflinePlayer(this, uuid, names[uuid] ?: name)
    }

    /** A server player for [name], holding its stored data. */
    fun loadPlayer(name: String): ServerPlayer {
        val known = getOfflinePlayer(name)
        val profile = GameProfile(known.uniqueId, known.name ?: name)
        return ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault()).also {
            it.bukkitEntity.loadData()
        }
    }

    fun join(name: String) {
        val player = loadPlayer(name).bukkitEntity
        names[player.uniqueId] = player.name
        players[player.uniqueId] = player
        pluginManager.callEvent(PlayerJoinEvent(player))
    }

    fun quit(player: CraftPlayer) {
        pluginManager.callEvent(PlayerQuitEvent(player))
        player.closeInventory()
        player.saveData()
        players.remove(player.uniqueId)
    }

    /** Runs [commandLine], without its slash, as [sender]. */
    fun dispatch(sender: CraftPlayer, commandLine: String) {
        val words = commandLine.split(" ")
        val command = commandMap[words[0]] ?: return sender.sendMessage("Unknown command: ${words[0]}")
        command.execute(sender, words[0], words.drop(1).toTypedArray())
    }

    fun tabComplete(sender: CraftPlayer, commandLine: String): List<String> {
        val words = commandLine.split(" ")
        return commandMap[words[0]]?.tabComplete(sender, words[0], words.drop(1).toTypedArray()) ?: emptyList()
    }

    companion object {
        /** The uuid an offline-mode server gives [name]. */
        fun offlineUuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    }
}

/** A player known by uuid only, online or not. */
class CraftOfflinePlayer(
    private val craftServer: CraftServer,
    override val uniqueId: UUID,
    override val name: String?
) : OfflinePlayer {
    override val player get() = craftServer.getPlayer(uniqueId)

    override fun hasPlayedBefore() = uniqueId in craftServer.server.playerData
}

/** Calls the [EventHandler] methods of registered listeners, in the order of their priority. */
class SimplePluginManager {
    private val handlers = ArrayList<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }
            .mapTo(handlers) { listener to it }
    }

    fun callEvent(event: Any) {
        handlers.filter { (_, method) -> method.parameterTypes[0].isInstance(event) }
            .sortedBy { (_, method) -> method.getAnnotation(EventHandler::class.java).priority }
            .forEach { (listener, method) -> method.invoke(listener, event) }
    }
}

/** A task given to [runTask] runs at the start of the next tick. */
class CraftScheduler {
    private val tasks = ArrayList<Runnable>()

    fun runTask(plugin: JavaPlugin, task: Runnable) {
        tasks.add(task)
    }

    /** Starts a tick: runs the tasks queued before it. */
    fun tick() {
        val due = tasks.toList()
        tasks.clear()
        due.forEach { it.run() }
    }
}
