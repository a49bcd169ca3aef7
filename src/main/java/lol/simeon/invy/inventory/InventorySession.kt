package lol.simeon.invy.inventory

import org.bukkit.inventory.Inventory
import java.util.UUID

// A data class to keep track of our invs and their related players
data class InventorySession(val targetId: UUID, val invRef: Inventory)
