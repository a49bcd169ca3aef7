// Stand-in for Bukkit's inventories and items: slots of immutable items, shown in a view.
package org.bukkit.inventory

interface Inventory {
    /** What the console shows for it. */
    val title: String
    val size: Int

    fun getItem(index: Int): ItemStack?

    fun setItem(index: Int, item: ItemStack?)
}

class InventoryView(val topInventory: Inventory)

/** [type] is a plain item name, such as "diamond". */
data class ItemStack(val type: String, val amount: Int = 1)
