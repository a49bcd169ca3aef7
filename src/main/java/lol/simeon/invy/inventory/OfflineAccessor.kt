/*
 * Edits the saved inventory and ender chest of a player who is not online. Each public method
 * builds a fresh server-side player object for the UUID and loads that player's stored data into
 * it. It then copies item slots between that object and Bukkit item arrays, and the write methods
 * save the data back afterwards. Inventories use 41 slots: 0-35 main, 36-39 armor and 40 offhand.
 */
package lol.simeon.invy.inventory

import com.mojang.authlib.GameProfile
import java.util.UUID
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.player.Inventory
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.inventory.ItemStack

class OfflineAccessor {

    private fun craftServer(): CraftServer =
        Bukkit.getServer() as CraftServer

    private fun createOfflineServerPlayer(uuid: UUID, name: String?): ServerPlayer {
        val server = craftServer()
        val level: ServerLevel = server.server.overworld()
        // When the name is null, the first 16 characters of the UUID string stand in as the
        // profile name.
        val serverName = name ?: uuid.toString().take(16)
        val profile = GameProfile(uuid, serverName)
        val clientInfo = ClientInformation.createDefault()
        return ServerPlayer(server.server, level, profile, clientInfo)
    }

    private fun loadOfflinePlayerData(p: ServerPlayer): Boolean {

        val online = Bukkit.getPlayer(p.uuid)
        // An online player who has not played before blocks the load, and callers then fall back
        // to empty results.
        if (online != null && !online.hasPlayedBefore()) {
            return false
        }
        // Fills the temporary player with its stored data; reads and writes rely on this before
        // touching any slot.
        p.bukkitEntity.loadData()
        return true
    }

    private fun saveOfflinePlayerData(p: ServerPlayer) {
        p.bukkitEntity.saveData()
    }

    fun readInventory(target: OfflinePlayer): Array<ItemStack?> {
        val nms = createOfflineServerPlayer(target.uniqueId, target.name)
        // Forty-one nulls come back when loading is refused, which looks the same as an empty
        // inventory.
        if (!loadOfflinePlayerData(nms)) return arrayOfNulls(41)

        val inv: Inventory = nms.inventory

        val out = arrayOfNulls<ItemStack?>(41)

        for (i in 0..<36) {
            out[i] = CraftItemStack.asBukkitCopy(inv.getItem(i))
        }
        for (i in 0..<4) {
            // Armor entries 0-3 map to output slots 36-39.
            out[36 + i] = CraftItemStack.asBukkitCopy(inv.getArmorContents()[i])
        }
        out[40] = CraftItemStack.asBukkitCopy(inv.equipment.get(EquipmentSlot.OFFHAND))

        return out
    }

    fun writeInventory(target: OfflinePlayer, contents41: Array<ItemStack?>) {
        require(contents41.size == 41) { "Expected 41 slots (36 main + 4 armor + 1 offhand)" }

        val nms = createOfflineServerPlayer(target.uniqueId, target.name)
        // A refused load makes the write a silent no-op, so the given contents are dropped.
        if (!loadOfflinePlayerData(nms)) return
        val inv = nms.inventory

        for (i in 0..<36) {
            inv.setItem(i, CraftItemStack.asNMSCopy(contents41[i]))
        }
        for (i in 0..<4) {
            // Armor goes in through setItem indices 36-39, which matches the layout readInventory
            // produces.
            inv.setItem(36 + i, CraftItemStack.asNMSCopy(contents41[36 + i]))
        }
        inv.equipment.set(EquipmentSlot.OFFHAND, CraftItemStack.asNMSCopy(contents41[40]))

        // Saving runs only after every slot is set, and it stores the whole loaded player data,
        // not just the items.
        saveOfflinePlayerData(nms)
    }

    fun readEnderChest(target: OfflinePlayer): Array<ItemStack?> {
        val nms = createOfflineServerPlayer(target.uniqueId, target.name)
        if (!loadOfflinePlayerData(nms)) return arrayOfNulls<ItemStack?>(27)

        val ec = nms.enderChestInventory
        val out = arrayOfNulls<ItemStack?>(27)
        for (i in 0..<27) {
            out[i] = CraftItemStack.asBukkitCopy(ec.getItem(i))
        }
        return out
    }

    fun writeEnderChest(target: OfflinePlayer, contents27: Array<ItemStack?>) {
        require(contents27.size == 27) { "Expected 27 slots for ender chest" }

        val nms = createOfflineServerPlayer(target.uniqueId, target.name)
        // A refused load skips both the slot copy and the save.
        if (!loadOfflinePlayerData(nms)) return

        val ec = nms.enderChestInventory
        for (i in 0..<27) {
            ec.setItem(i, CraftItemStack.asNMSCopy(contents27[i]))
        }
        saveOfflinePlayerData(nms)
    }
}
