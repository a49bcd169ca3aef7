// Stand-in for Bukkit's player events: a player joins or quits.
package org.bukkit.event.player

import org.bukkit.entity.Player

class PlayerJoinEvent(val player: Player)

class PlayerQuitEvent(val player: Player)
