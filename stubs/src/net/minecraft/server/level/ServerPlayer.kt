// Stand-in for Minecraft's server player, its world and client settings.
package net.minecraft.server.level

import com.mojang.authlib.GameProfile
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.player.Inventory
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.craftbukkit.inventory.CraftInventory

class ServerLevel

class ClientInformation {
    companion object {
        fun createDefault() = ClientInformation()
    }
}

/** A player's live inventory and ender chest; [bukkitEntity] loads and saves them. */
@Suppress("UNUSED_PARAMETER")
class ServerPlayer(
    val server: MinecraftServer,
    level: ServerLevel,
    val gameProfile: GameProfile,
    clientInformation: ClientInformation
) {
    val uuid: UUID
        get() = gameProfile.id

    val inventory = Inventory("${gameProfile.name}'s inventory")

    val enderChestInventory = CraftInventory("${gameProfile.name}'s ender chest", 27)

    val bukkitEntity = CraftPlayer(this)
}
