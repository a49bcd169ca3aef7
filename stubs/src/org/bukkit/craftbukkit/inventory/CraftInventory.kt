// Stand-in for CraftBukkit's inventory and item conversions.
package org.bukkit.craftbukkit.inventory

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/** A titled inventory of [size] slots. */
class CraftInventory(override val title: String, override val size: Int) : Inventory {
    private val items = arrayOfNulls<ItemStack>(size)

    override fun getItem(index: Int) = items[index]

    override fun setItem(index: Int, item: ItemStack?) {
        items[index] = item
    }
}

/** Items are immutable and the server's inventories hold Bukkit items, so a copy is the item itself. */
object CraftItemStack {
    fun asBukkitCopy(item: ItemStack?): ItemStack? = item

    fun asNMSCopy(item: ItemStack?): ItemStack? = item
}
