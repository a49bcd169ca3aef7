// Stand-in for Bukkit's event API: listeners and the annotation that marks their handlers.
package org.bukkit.event

/** A class whose [EventHandler] methods the plug-in manager calls. */
interface Listener

/** Handlers run in the order of their priority, MONITOR last. */
enum class EventPriority { NORMAL, MONITOR }

/** Marks a listener method that takes one event. No event here can be cancelled. */
annotation class EventHandler(
    val priority: EventPriority = EventPriority.NORMAL,
    val ignoreCancelled: Boolean = false
)
