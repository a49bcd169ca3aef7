/*
 * Sets up the plugin's shared parts and connects them to the server. The managers, sync handler,
 * offline accessor, view sessions and command manager are built once, when the plugin constructs
 * this loader. initLoader, called from onEnable, registers the player-name suggestion, the invy
 * command and the listeners. shutdown, called from onDisable, calls closeAll on the offline view
 * sessions.
 */
package lol.simeon.invy

import dev.triumphteam.cmd.bukkit.BukkitCommandManager
import dev.triumphteam.cmd.core.suggestion.SuggestionKey
import lol.simeon.invy.commands.InvyCommand
import lol.simeon.invy.inventory.InventoryManager
import lol.simeon.invy.inventory.OfflineAccessor
import lol.simeon.invy.inventory.OfflineViewSessions
import lol.simeon.invy.listeners.OfflineViewHandler
import lol.simeon.invy.listeners.RemoteInventorySyncHandler
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

@Suppress("UnstableApiUsage")
class InvyLoader (val instance: Invy) {

    // Listeners & internal stuff
    val inventoryManager = InventoryManager(instance)
    val remoteInventorySyncHandler = RemoteInventorySyncHandler(instance)
    val offlineAccessor = OfflineAccessor()
    /**
     * Uses the same offlineAccessor as the field above, so that field must stay declared first.
     */
    val offlineViewSessions: OfflineViewSessions = OfflineViewSessions(instance, offlineAccessor)

    // Command Handling
    val bukkitCommandManager: BukkitCommandManager<CommandSender> = BukkitCommandManager.create(instance)

    fun initLoader() {

        // Registering invy suggestions
        bukkitCommandManager.registerSuggestion(SuggestionKey.of("invy")) {
            val suggestions = mutableListOf<String>()
            suggestions.addAll(instance.server.onlinePlayers.map { it.name })
            // Offline names can be null, so they become empty strings and the filter below drops
            // them.
            suggestions.addAll(instance.server.offlinePlayers.map { it.name ?: "" })
            // The filtered list is what the lambda returns; duplicates are kept.
            suggestions.filter { it.isNotEmpty() }
        }

        // Register commands
        bukkitCommandManager.registerCommand(InvyCommand(instance))

        // listeners
        OfflineViewHandler(instance, offlineViewSessions)
        // Registering the sync handler lets its event methods receive server events.
        Bukkit.getPluginManager().registerEvents(remoteInventorySyncHandler, instance)
    }

    fun shutdown() {
        offlineViewSessions.closeAll()
    }

}
