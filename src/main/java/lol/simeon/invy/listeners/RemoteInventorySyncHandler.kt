/*
 * Maps each admin's UUID to an InventorySession holding a target UUID and an inventory reference,
 * so edits an admin makes in an online player's inventory are resent to both clients. Callers
 * register views with track and remove them with untrack. A click or drag on the tracked top
 * inventory schedules updateInventory for both players one tick later. Any inventory close drops
 * the admin's entry, and a target quitting removes and closes every admin viewing them.
 */
package lol.simeon.invy.listeners

import lol.simeon.invy.Invy
import lol.simeon.invy.inventory.InventorySession
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import java.util.UUID

class RemoteInventorySyncHandler(
    private val plugin: Invy
) : Listener {

    /**
     * Keyed by admin UUID, so an admin tracks at most one target; a second track call replaces the
     * first entry.
     */
    private val sessions = HashMap<UUID, InventorySession>()

    fun track(admin: Player, target: Player, inventory: Inventory) {
        sessions[admin.uniqueId] = InventorySession(target.uniqueId, inventory)
    }

    fun untrack(admin: Player) {
        sessions.remove(admin.uniqueId)
    }

    /**
     * Returns null when the admin has no session or the target is offline; the handlers then do
     * nothing.
     */
    private fun resolve(admin: Player): Pair<Player, Inventory>? {
        val s = sessions[admin.uniqueId] ?: return null
        val target = Bukkit.getPlayer(s.targetId) ?: return null
        return target to s.invRef
    }

    /**
     * Identity comparison: the open top inventory must be the exact tracked object, not just an
     * equal one.
     */
    private fun isViewing(admin: Player, inv: Inventory): Boolean =
        admin.openInventory.topInventory === inv

    // Refresh both inventories on the next tick, once the change has been applied.
    private fun syncSoon(admin: Player, target: Player) {
        // Both players are rechecked inside the task because either may leave during the one-tick
        // delay.
        Bukkit.getScheduler().runTask(plugin, Runnable {
            if (admin.isOnline && target.isOnline) {
                admin.updateInventory()
                target.updateInventory()
            }
        })
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onInventoryClick(e: InventoryClickEvent) {
        val admin = e.whoClicked as? Player ?: return
        val (target, inv) = resolve(admin) ?: return
        if (!isViewing(admin, inv)) return
        syncSoon(admin, target)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onInventoryDrag(e: InventoryDragEvent) {
        val admin = e.whoClicked as? Player ?: return
        val (target, inv) = resolve(admin) ?: return
        if (!isViewing(admin, inv)) return
        syncSoon(admin, target)
    }

    @EventHandler
    fun onInventoryClose(e: InventoryCloseEvent) {
        val admin = e.player as? Player ?: return
        // Removes the entry on any close, without checking which inventory was closed.
        sessions.remove(admin.uniqueId)
    }

    @EventHandler
    fun onTargetQuit(e: PlayerQuitEvent) {
        val targetId = e.player.uniqueId
        // Matching keys are copied out before the loop removes entries, so the map is not changed
        // while it is being iterated; admins no longer online are skipped by mapNotNull.
        val adminsViewing = sessions.filterValues { it.targetId == targetId }
            .keys.mapNotNull { Bukkit.getPlayer(it) }
        
        for (admin in adminsViewing) {
            sessions.remove(admin.uniqueId)
            admin.closeInventory()
        }
    }
}
