// The stand-in server's start: loads the plug-in named by paper-plugin.yml as Paper does, then runs
// console lines, one tick each, and disables the plug-in at `stop` or at the end of input.
@file:JvmName("Main")

package org.bukkit.craftbukkit

import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.bootstrap.PluginBootstrap
import net.kyori.adventure.text.logger.slf4j.ComponentLogger
import org.bukkit.Bukkit
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

fun main() = runConsole(generateSequence(::readLine))

/** Starts a server with the plug-in, runs [lines] and stops it. */
fun runConsole(lines: Sequence<String>) {
    val server = CraftServer()
    Bukkit.setServer(server)
    val description = Thread.currentThread().contextClassLoader.getResource("paper-plugin.yml")!!.readText()
        .lines().filter { ':' in it }.associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
    val bootstrapper = Class.forName(description.getValue("bootstrapper")).getDeclaredConstructor()
        .newInstance() as PluginBootstrap
    val context = object : BootstrapContext {
        override val logger = ComponentLogger.logger(description.getValue("name"))
    }
    bootstrapper.bootstrap(context)
    val plugin = bootstrapper.createPlugin(context)
    plugin.onEnable()
    // The end of input stops the server too
    for (line in lines + "stop") {
        server.scheduler.tick()
        if (line.trim() == "stop") break
        // A failing line is reported, as a server logs a failing command, and the console goes on
        runCatching { server.console(line.split(" ")) }.onFailure { println("[error] $it") }
    }
    plugin.onDisable()
}

private fun CraftServer.console(words: List<String>) {
    fun player(name: String) = onlinePlayers.find { it.name == name } ?: error("$name is not online")
    when (words[0]) {
        "join" -> join(words[1])
        "quit" -> quit(player(words[1]))
        "close" -> player(words[1]).closeInventory()
        "tab" -> println("[tab ${words[1]}] " + tabComplete(player(words[1]), words.drop(2).joinToString(" ").removePrefix("/")))
        "click", "drag" -> {
            val player = player(words[1])
            pluginManager.callEvent(if (words[0] == "click") InventoryClickEvent(player) else InventoryDragEvent(player))
            val item = words.getOrNull(3)?.let { ItemStack(it, words.getOrNull(4)?.toInt() ?: 1) }
            player.openInventory.topInventory.setItem(words[2].toInt(), item)
        }
        "look" -> {
            val online = onlinePlayers.find { it.name == words[1] }
            val handle = online?.handle ?: loadPlayer(words[1])
            val open = online?.openInventory?.topInventory?.takeIf { it !== handle.inventory }
            for (inventory in open?.let(::listOf) ?: listOf(handle.inventory, handle.enderChestInventory))
                println("[look ${words[1]}] ${describe(inventory)}")
        }
        else -> dispatch(player(words[0]), words.drop(1).joinToString(" ").removePrefix("/"))
    }
}

private fun describe(inventory: Inventory) = inventory.title + ": " +
    (0..<inventory.size).mapNotNull { i -> inventory.getItem(i)?.let { "$i=${it.amount} ${it.type}" } }
