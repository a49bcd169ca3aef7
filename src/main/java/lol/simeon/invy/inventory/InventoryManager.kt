/*
 * Opens a target player's inventory or ender chest for a viewer. Each public method checks
 * PlayerUnion.isOnline. Online targets have their live inventory opened directly, after the view
 * is registered with the remote sync handler. Offline targets are passed to the offline view
 * sessions. Both paths reach the other parts through the plugin's loader.
 */
package lol.simeon.invy.inventory

import lol.simeon.invy.Invy
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

class InventoryManager(val instance: Invy) {

    fun openInventoryForPlayer (playerUnion: PlayerUnion, viewer: Player) {
        // The online branch uses onlinePlayer!!, so it throws if isOnline is true while
        // onlinePlayer is null.
        if (playerUnion.isOnline) {
            val onlinePlayer = playerUnion.onlinePlayer!!
            openOnlineInventory(onlinePlayer, viewer)
        } else {
            openOfflineInventory(playerUnion.offlinePlayer, viewer)
        }
    }

    fun openEnderChestForPlayer(playerUnion: PlayerUnion, viewer: Player) {
        if (playerUnion.isOnline) {
            val onlinePlayer = playerUnion.onlinePlayer!!
            openOnlineEnderChest(onlinePlayer, viewer)
        } else {
            openOfflineEnderChest(playerUnion.offlinePlayer, viewer)
        }
    }

    // Open the current inventory of an online player.
    private fun openOnlineInventory(onlinePlayer: Player, viewer: Player) {
        val remoteInventorySyncHandler = instance.loader.remoteInventorySyncHandler
        // The viewer, target and inventory are tracked before the view opens, so the handler
        // already has the pair when the open happens.
        remoteInventorySyncHandler.track(viewer, onlinePlayer, onlinePlayer.inventory)
        viewer.openInventory(onlinePlayer.inventory)
    }

    // Open the inventory of an offline player.
    private fun openOfflineInventory(offlinePlayer: OfflinePlayer, viewer: Player) {
        instance.loader.offlineViewSessions.openOfflineInventory(offlinePlayer, viewer)
    }

    // Open the current ender chest of an online player.
    private fun openOnlineEnderChest(onlinePlayer: Player, viewer: Player) {
        val remoteInventorySyncHandler = instance.loader.remoteInventorySyncHandler
        // Same order as the inventory case, but with the target's ender chest.
        remoteInventorySyncHandler.track(viewer, onlinePlayer, onlinePlayer.enderChest)
        viewer.openInventory(onlinePlayer.enderChest)
    }

    // Open the ender chest of an offline player.
    private fun openOfflineEnderChest(offlinePlayer: OfflinePlayer, viewer: Player) {
        instance.loader.offlineViewSessions.openOfflineEnderChest(offlinePlayer, viewer)
    }

}
