package lol.simeon.invy.inventory

import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import lol.simeon.invy.Invy
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class OfflineViewSessions(
    private val plugin: Invy,
    private val offlineAccessor: OfflineAccessor
) {
    enum class Kind { PLAYER_INV, ENDER_CHEST }

    data class Session(
        val viewerId: UUID,
        val targetId: UUID,
        val kind: Kind,
        val gui: Inventory
    )

    private val sessionsByViewer = HashMap<UUID, Session>()

    private val viewersByTarget = HashMap<UUID, MutableSet<UUID>>()

    private val pendingSave = HashSet<UUID>()


    /**
     * Get a session if the uuid has one
     *
     * @param viewerId the player uuid
     * @return the Session if found, or null if not
     */
    fun getSession(viewerId: UUID): Session? = sessionsByViewer[viewerId]

    /**
     * Open an offline inventory for the viewer
     *
     * @param target the target player (offline)
     * @param viewer the player who opens InvSee
     */
    fun openOfflineInventory(target: OfflinePlayer, viewer: Player) {
        // Only offline targets are edited through this path; saveSession also skips targets that
        // are online.
        if (target.player != null) {
            val name = target.name ?: "That player"
            viewer.sendMessage("§c$name is online now. Use live invsee instead.")
            return
        }

        // 45 slots: 0-40 hold player slots, 41-44 stay empty and are never read back by guiTo41.
        val gui = Bukkit.createInventory(
            null, 9 * 5,
            Component.text("Inventory: ${target.name ?: target.uniqueId}")
        )

        val contents41 = offlineAccessor.readInventory(target)

        //Slots 0-35 main, 36-39 armor, 40 offhand
        for (i in 0..<41)
            gui.setItem(i, contents41[i])

        startSession(viewer, target, Kind.PLAYER_INV, gui)
        viewer.openInventory(gui)
    }

    /**
     * Open an offline ender chest for the viewer
     *
     * @param target the target player (offline)
     * @param viewer the player who opens EnderSee
     */
    fun openOfflineEnderChest(target: OfflinePlayer, viewer: Player) {
        if (target.player != null) {
            val name = target.name ?: "That player"
            viewer.sendMessage("§c$name is online now. Use live endersee instead.")
            return
        }

        val gui = Bukkit.createInventory(
            null, 9 * 3,
            Component.text("EnderChest: ${target.name ?: target.uniqueId}")
        )

        val contents27 = offlineAccessor.readEnderChest(target)
        for (i in 0..<27)
            gui.setItem(i, contents27[i])

        startSession(viewer, target, Kind.ENDER_CHEST, gui)
        viewer.openInventory(gui)
    }

    /**
     * Starts a new viewing session of either an inventory or ender chest
     *
     * @param viewer the player who opens the session
     * @param target the player of whom you want to see the inventory
     * @param kind the kind of session, can be PLAYER_INV or ENDER_CHEST
     * @param gui the inventory that shows the player inventory/ender chest
     */
    private fun startSession(
        viewer: Player,
        target: OfflinePlayer,
        kind: Kind,
        gui: Inventory
    ) {
        // Any previous session of this viewer is saved first; its inventory is not closed because
        // the GUI opened next replaces the view.
        endSession(viewer.uniqueId, closeInventory = false, save = true)

        val s = Session(
            viewerId = viewer.uniqueId,
            targetId = target.uniqueId,
            kind = kind,
            gui = gui
        )
        sessionsByViewer[viewer.uniqueId] = s
        // A target can have several viewers at once, and each saves its own GUI.
        viewersByTarget.getOrPut(target.uniqueId) { HashSet() }.add(viewer.uniqueId)
    }

    /**
     * Checks whether the viewer's open top inventory is the session's gui
     *
     * @param viewer the player who opens the session
     * @param s the started session
     */
    fun isViewingSessionTop(viewer: Player, s: Session): Boolean =
        viewer.openInventory.topInventory === s.gui

    /**
     * Sync the player inventory/ender chest to their offline data
     *
     * @param viewerId the uuid of the player for the active session
     */
    fun requestSave(viewerId: UUID) {
        // Coalesces repeated requests: a second call before the task runs returns here, so several
        // changes in one tick cause one save on the next tick.
        if (!pendingSave.add(viewerId)) return
        Bukkit.getScheduler().runTask(plugin, Runnable {
            pendingSave.remove(viewerId)
            // If the session ended before the task runs, nothing is saved here.
            val session = sessionsByViewer[viewerId] ?: return@Runnable
            saveSession(session)
        })
    }

    /**
     * Ends a session by a specific uuid
     *
     * @param viewerId the uuid of the player for the active session
     * @param closeInventory whether to close the inventory (true/false)
     * @param save sync the player inventory/ender chest to their offline data now
     */
    fun endSession(viewerId: UUID, closeInventory: Boolean, save: Boolean) {
        // Does nothing for a viewer without a session, so a second call is harmless.
        val session = sessionsByViewer.remove(viewerId) ?: return

        val set = viewersByTarget[session.targetId]
        if (set != null) {
            set.remove(viewerId)
            // Empty sets are dropped so the map holds only targets that still have viewers.
            if (set.isEmpty()) viewersByTarget.remove(session.targetId)
        }

        // Clears the flag so a later requestSave can schedule again; an already queued task finds
        // no session and stops.
        pendingSave.remove(viewerId)

        if (save) saveSession(session)

        if (closeInventory) {
            Bukkit.getPlayer(viewerId)?.closeInventory()
        }
    }

    /**
     * Close all sessions for a specific target (by uuid)
     *
     * @param targetId the uuid of the player for the active session
     * @param message the message to send to the player when the session ends
     */
    fun closeAllForTargetOnline(targetId: UUID, message: Component) {
        // Copied to a list because endSession removes entries from this set while looping.
        val viewers = viewersByTarget[targetId]?.toList() ?: emptyList()
        for (viewerId in viewers) {
            val viewer = Bukkit.getPlayer(viewerId)
            if (viewer != null && viewer.isOnline) {
                viewer.sendMessage(message)
                // No save here: the target is online now, and saveSession would skip it anyway.
                endSession(viewerId, closeInventory = true, save = false)
            } else {
                endSession(viewerId, closeInventory = false, save = false)
            }
        }
    }

    /**
     * Write session loaded invsee/endersee inventory back to the player's offline data
     *
     * @param s the session to save
     */
    private fun saveSession(s: Session) {
        val target = Bukkit.getOfflinePlayer(s.targetId)
        // Writing while the target is online is skipped.
        if (target.player != null) return

        when (s.kind) {
            Kind.PLAYER_INV -> offlineAccessor.writeInventory(target, guiTo41(s.gui))
            Kind.ENDER_CHEST -> offlineAccessor.writeEnderChest(target, guiTo27(s.gui))
        }
    }

    /**
     * Utility method to convert the inventory to a list of itemstacks
     */
    private fun guiTo41(gui: Inventory): Array<ItemStack?> {
        // Reads only slots 0-40, matching the 41 slots writeInventory requires.
        return Array(41) { gui.getItem(it) }
    }

    /**
     * Utility method to convert the ender chest inventory to a list of itemstacks
     */
    private fun guiTo27(gui: Inventory): Array<ItemStack?> {
        return Array(27) { gui.getItem(it) }
    }

    /**
     * Closes all active session and make shure the inventories get saved
     */

    fun closeAll() {
        // Keys are copied because endSession removes each entry from the map.
        for (viewerId in sessionsByViewer.keys.toList()) {
            endSession(viewerId, closeInventory = true, save = true)
        }
    }
}
