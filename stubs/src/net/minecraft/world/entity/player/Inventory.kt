// Stand-in for Minecraft's player inventory, which is also what Bukkit shows of it.
package net.minecraft.world.entity.player

import java.util.EnumMap
import net.minecraft.world.entity.EquipmentSlot
import org.bukkit.inventory.ItemStack

/** Slots 0-35 main, 36-39 armour, 40 off-hand, as Bukkit numbers them. */
class Inventory(override val title: String) : org.bukkit.inventory.Inventory {
    private val items = arrayOfNulls<ItemStack>(36)
    private val armor = arrayOfNulls<ItemStack>(4)
    val equipment = EnumMap<EquipmentSlot, ItemStack?>(EquipmentSlot::class.java)

    override val size = 41

    /** A copy of the armour slots, as the server derives it: writes to it are lost. */
    fun getArmorContents() = armor.toMutableList()

    override fun getItem(index: Int): ItemStack? = when {
        index < 36 -> items[index]
        index < 40 -> armor[index - 36]
        else -> equipment[EquipmentSlot.OFFHAND]
    }

    override fun setItem(index: Int, item: ItemStack?) {
        when {
            index < 36 -> items[index] = item
            index < 40 -> armor[index - 36] = item
            else -> equipment[EquipmentSlot.OFFHAND] = item
        }
    }
}
