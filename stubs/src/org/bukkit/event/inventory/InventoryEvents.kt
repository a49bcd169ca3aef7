// Stand-in for Bukkit's inventory events: who clicked, dragged or closed.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity

class InventoryClickEvent(val whoClicked: HumanEntity)

class InventoryDragEvent(val whoClicked: HumanEntity)

class InventoryCloseEvent(val player: HumanEntity)
