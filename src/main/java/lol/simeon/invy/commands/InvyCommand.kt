package lol.simeon.invy.commands

import dev.triumphteam.cmd.core.annotations.Command
import dev.triumphteam.cmd.core.annotations.Suggestion
import lol.simeon.invy.Invy
import lol.simeon.invy.inventory.PlayerUnion
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.entity.Player
import java.util.UUID

@Command("invy")
class InvyCommand(val instance: Invy) {

    /**
     * Minimessage instance
     */
    val miniMessage: MiniMessage = MiniMessage.miniMessage()

    // Base function that help defers to if there are no subcommands
    @Command
    fun handleBase(player: Player) {
        val message = miniMessage.deserialize("<gold><bold>Invy - Inventory Spy</bold></gold>\n" +
                "<yellow>/invy ec \\<player/uuid></yellow> - open the ender chest of a player\n" +
                "<yellow>/invy inv \\<player/uuid></yellow> - open the inventory of a player")
        player.sendMessage(message)
    }

    // Handle "/invy inventory <player>"
    @Command(value = "inventory", alias = ["inv"])
    fun handleInventory(player: Player, @Suggestion("invy") target: String) {
        val message = miniMessage.deserialize("<green>Opening inventory of <bold>${target}</bold>...</green>")
        player.sendMessage(message)
        val union = getUnion(target, player) ?: return
        instance.loader.inventoryManager.openInventoryForPlayer(union, player)
    }

    // Handle "/invy enderchest <player>"
    @Command(value = "enderchest", alias = ["ec"])
    fun handleEnderChest(player: Player, @Suggestion("invy") target: String) {
        val message = miniMessage.deserialize("<green>Opening ender chest of <bold>${target}</bold>...</green>")
        player.sendMessage(message)
        val union = getUnion(target, player) ?: return
        instance.loader.inventoryManager.openEnderChestForPlayer(union, player)
    }

    // Grab the player union from a target string.
    // It returns null if the player is not found (and sends an error message to the player).
    private fun getUnion(target: String, player: Player): PlayerUnion? {
        val isUUID = target.length == 36 && target.count { it == '-' } == 4
        val union = if (isUUID) {
            // A mistyped uuid is reported as not found
            runCatching { UUID.fromString(target) }.getOrNull()?.let(PlayerUnion::byUuid)
        } else PlayerUnion.byName(target)

        // Return null if the player is not found.
        if (union == null || !union.exists()) {
            val errorMessage = miniMessage.deserialize("<red>Player <bold>${target}</bold> not found.</red>")
            player.sendMessage(errorMessage)
            return null
        }
        return union
    }

}
