// Replacement for triumph-cmd's annotations, written from Invy's use of them.
package dev.triumphteam.cmd.core.annotations

/** On a class, the command's name; on a method, a subcommand and its aliases, or the default without a value. */
annotation class Command(val value: String = "", val alias: Array<String> = [])

/** Completes the parameter with the resolver registered under this key. */
annotation class Suggestion(val value: String)
