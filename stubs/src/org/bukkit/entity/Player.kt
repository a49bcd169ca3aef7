// Stand-in for Bukkit's Player: only the members that Invy and the stand-in server call.
package org.bukkit.entity

import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView

interface HumanEntity

interface Player : HumanEntity, OfflinePlayer, CommandSender {
    override val name: String
    val isOnline: Boolean
    val inventory: Inventory
    val enderChest: Inventory

    /** The view open now; with none open, its top is the player's own inventory. */
    val openInventory: InventoryView

    /** Shows [inventory] itself as the top of the player's view. */
    fun openInventory(inventory: Inventory)

    /** Fires InventoryCloseEvent while the view is still open, then closes it. */
    fun closeInventory()

    fun updateInventory()
}
