// Stand-in for Minecraft's equipment slots: only the one Invy reads.
package net.minecraft.world.entity

enum class EquipmentSlot { OFFHAND }
