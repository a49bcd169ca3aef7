/*
 * Listens for Bukkit events and hands them to an OfflineViewSessions store. Clicks and drags
 * inside a viewer's session inventory call requestSave. Closing that inventory ends the session
 * with save off and the inventory closed. A quitting viewer's session is ended without closing
 * anything. A joining player triggers closeAllForTargetOnline with a red notice. The init block
 * registers the handler, so constructing it is enough to start receiving events.
 */
package lol.simeon.invy.listeners

import lol.simeon.invy.Invy
import lol.simeon.invy.inventory.OfflineViewSessions
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class OfflineViewHandler(
    instance: Invy,
    private val sessions: OfflineViewSessions
) : Listener {

    val miniMessage = MiniMessage.miniMessage()

    init {
        Bukkit.getPluginManager().registerEvents(this, instance)
    }

    /**
     * MONITOR with ignoreCancelled runs after other listeners, and only for clicks none of them
     * cancelled, so only clicks that go through request a save.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onClick(e: InventoryClickEvent) {
        val viewer = e.whoClicked as? Player ?: return
        val session = sessions.getSession(viewer.uniqueId) ?: return

        // Clicks while the viewer has some other inventory open are ignored, as
        // isViewingSessionTop decides.
        if (!sessions.isViewingSessionTop(viewer, session)) return
        
        sessions.requestSave(viewer.uniqueId)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onDrag(e: InventoryDragEvent) {
        val viewer = e.whoClicked as? Player ?: return
        val session = sessions.getSession(viewer.uniqueId) ?: return

        if (!sessions.isViewingSessionTop(viewer, session)) return

        sessions.requestSave(viewer.uniqueId)
    }

    @EventHandler
    fun onClose(e: InventoryCloseEvent) {
        val viewer = e.player as? Player ?: return
        val session = sessions.getSession(viewer.uniqueId) ?: return

        if (!sessions.isViewingSessionTop(viewer, session)) return

        // Only closing the session's own top inventory ends the session; closing any other
        // inventory leaves it running.
        sessions.endSession(viewer.uniqueId, save = false, closeInventory = true)
    }

    @EventHandler
    fun onViewerQuit(e: PlayerQuitEvent) {
        // Runs for every quitting player without checking for a session; closeInventory is false
        // because the player is already leaving.
        sessions.endSession(e.player.uniqueId, save = false, closeInventory = false)
    }

    @EventHandler
    fun onTargetJoin(e: PlayerJoinEvent) {
        val targetId = e.player.uniqueId
        // The notice names the joining player and goes to every session whose target is this
        // player.
        val component = miniMessage.deserialize(
            "<red>The player <bold>${e.player.name}</bold> has come online. " +
                    "Offline inventory editing session closed.</red>"
        )
        sessions.closeAllForTargetOnline(targetId, component)
    }
}
