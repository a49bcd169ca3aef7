// Stand-in for Bukkit's command API: who sends commands, and a command in the server's command map.
package org.bukkit.command

import net.kyori.adventure.text.Component

interface CommandSender {
    fun sendMessage(message: String)

    fun sendMessage(message: Component)
}

abstract class Command(val name: String) {
    /** Runs the command; [args] are the words after its label. */
    abstract fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean

    /** The completions of the last of [args]. */
    abstract fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String>
}
