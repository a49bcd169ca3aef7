package lol.simeon.invy.inventory

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

/**
 * onlinePlayer is captured at construction, so isOnline reflects that moment, not the current
 * state.
 */
class PlayerUnion(
    val offlinePlayer: OfflinePlayer,
    val onlinePlayer: Player?
) {
    /**
     * Checks if there is an online player member
     *
     * @return true for an online player
     */
    val isOnline: Boolean
        get() = onlinePlayer != null

    /**
     * Checks if the player has played before or is online
     */
    fun exists(): Boolean = offlinePlayer.hasPlayedBefore() || isOnline

    companion object {
        fun byUuid(uuid: UUID): PlayerUnion {
            val off = Bukkit.getOfflinePlayer(uuid)
            // The online player is null when the target is not online at lookup time.
            return PlayerUnion(off, off.player)
        }

        fun byName(name: String): PlayerUnion {
            val off = Bukkit.getOfflinePlayer(name)
            return PlayerUnion(off, off.player)
        }
    }
}
