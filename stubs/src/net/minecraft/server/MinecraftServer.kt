// Stand-in for the Minecraft server: its world and every player's stored data, kept in memory.
package net.minecraft.server

import java.util.UUID
import net.minecraft.server.level.ServerLevel
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.inventory.ItemStack

class MinecraftServer(val server: CraftServer) {
    /** Stored data by uuid: 41 inventory slots (36 main, 4 armour, off-hand), then 27 ender chest slots. */
    val playerData = HashMap<UUID, List<ItemStack?>>()

    private val overworld = ServerLevel()

    fun overworld() = overworld
}
