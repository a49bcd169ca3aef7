// Replacement for triumph-cmd's Bukkit command manager: registers annotated commands in the server's
// command map, runs their subcommands and completes them.
package dev.triumphteam.cmd.bukkit

import dev.triumphteam.cmd.core.annotations.Command
import dev.triumphteam.cmd.core.annotations.Suggestion
import dev.triumphteam.cmd.core.suggestion.SuggestionKey
import java.lang.reflect.Method
import org.bukkit.command.CommandSender
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.command.Command as BukkitCommand

/**
 * Registers an object as a command named by its class's Command annotation; its Command-annotated
 * methods are subcommands, matched by name or alias ignoring case. Running passes the sender and
 * later words, or sends usage when none matches or words are too few. Completion gives subcommand
 * names, then a parameter's Suggestion resolver.
 */
class BukkitCommandManager<S> private constructor(private val plugin: JavaPlugin) {
    private val suggestions = HashMap<SuggestionKey, () -> List<String>>()

    fun registerSuggestion(key: SuggestionKey, resolver: () -> List<String>) {
        suggestions[key] = resolver
    }

    /** Registers the command named by the [Command] on [command]'s class. */
    fun registerCommand(command: Any) {
        val name = command.javaClass.getAnnotation(Command::class.java).value
        plugin.server.commandMap[name] = AnnotatedCommand(name, command)
    }

    private inner class AnnotatedCommand(name: String, private val instance: Any) : BukkitCommand(name) {
        private val subcommands = instance.javaClass.methods.filter { it.isAnnotationPresent(Command::class.java) }

        private fun names(method: Method) = method.getAnnotation(Command::class.java).let { listOf(it.value) + it.alias }

        private fun subcommand(word: String) = subcommands.find { method -> names(method).any { it.equals(word, true) } }

        private fun usage(method: Method) = (listOf("/$name", names(method)[0]) +
            method.parameters.drop(1).map { "<${it.name}>" }).filter { it.isNotEmpty() }.joinToString(" ")

        // The sender fills the first parameter, the words after the subcommand the others
        override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
            val method = subcommand(args.firstOrNull() ?: "")
            val values = args.drop(1)
            if (method == null || values.size < method.parameterCount - 1) {
                sender.sendMessage("Usage: " + (method?.let(::listOf) ?: subcommands).joinToString(" | ") { usage(it) })
                return false
            }
            method.invoke(instance, sender, *values.take(method.parameterCount - 1).toTypedArray())
            return true
        }

        override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
            val options = if (args.size <= 1) subcommands.flatMap { names(it) }
            else subcommand(args[0])?.parameters?.getOrNull(args.size - 1)?.getAnnotation(Suggestion::class.java)
                ?.let { suggestions[SuggestionKey.of(it.value)]?.invoke() }.orEmpty()
            val typed = args.lastOrNull() ?: ""
            return options.filter { it.isNotEmpty() && it.startsWith(typed, true) }.distinct()
        }
    }

    companion object {
        /** Ready before the plug-in is enabled; commands reach the server when registered. */
        fun create(plugin: JavaPlugin) = BukkitCommandManager<CommandSender>(plugin)
    }
}
