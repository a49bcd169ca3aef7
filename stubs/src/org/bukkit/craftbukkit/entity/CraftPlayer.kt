// Stand-in for CraftBukkit's player: a Bukkit Player over a ServerPlayer, printing what it is sent and shown.
package org.bukkit.craftbukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import net.minecraft.server.level.ServerPlayer
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView

class CraftPlayer(val handle: ServerPlayer) : Player {
    private var openView: InventoryView? = null

    override val uniqueId get() = handle.uuid
    override val name get() = handle.gameProfile.name
    override val player get() = handle.server.server.getPlayer(uniqueId)
    override val isOnline get() = player === this
    override val inventory get() = handle.inventory
    override val enderChest get() = handle.enderChestInventory
    override val openInventory get() = openView ?: InventoryView(inventory)

    override fun hasPlayedBefore() = uniqueId in handle.server.playerData

    override fun openInventory(inventory: Inventory) {
        openView = InventoryView(inventory)
        println("[$name opens ${inventory.title}]")
    }

    override fun closeInventory() {
        val top = openView?.topInventory ?: return
        handle.server.server.pluginManager.callEvent(InventoryCloseEvent(this))
        // A listener may have closed the view already
        if (openView == null) return
        openView = null
        println("[$name closes ${top.title}]")
    }

    override fun updateInventory() = println("[$name updateInventory()]")

    override fun sendMessage(message: String) = println("[to $name] $message")

    override fun sendMessage(message: Component) =
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message))

    /** Moves the stored data, if any, into the inventory and ender chest. */
    fun loadData() {
        val data = handle.server.playerData[uniqueId] ?: return
        for (i in 0..<41) inventory.setItem(i, data[i])
        for (i in 0..<27) enderChest.setItem(i, data[41 + i])
    }

    /** Moves the inventory and ender chest into the stored data. */
    fun saveData() {
        handle.server.playerData[uniqueId] = List(41) { inventory.getItem(it) } + List(27) { enderChest.getItem(it) }
        println("[$name's data saved]")
    }
}
