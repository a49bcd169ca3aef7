/*
 * Runs whole sessions on the in-memory server through runConsole, with Invy loaded, and checks
 * what players are sent, which views open and close, and what ends up in stored data. Each test
 * passes console lines, either as a list or as a sequence. In a sequence, the Kotlin code between
 * yields runs after the previous line has been handled and before the next tick, so a test can
 * inspect or change an open view mid-session. Players are found by their exact names among the
 * players online at that moment.
 */
package lol.simeon.invy

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.UUID
import lol.simeon.invy.inventory.OfflineAccessor
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.runConsole
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Drives the stand-in server's console with Invy loaded, as a person would. */
class InvyTest {

    private val steveId = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".toByteArray())

    // Runs the lines and returns all that was printed and logged; code between the lines of a
    // sequence runs in the tick of the line before it.
    private fun console(lines: Sequence<String>): String {
        val buffer = ByteArrayOutputStream()
        val out = System.out
        val err = System.err
        // Both streams go to one auto-flushing buffer, so the `[error]` lines that runConsole
        // prints for failing console lines are captured along with normal output.
        PrintStream(buffer, true).let { System.setOut(it); System.setErr(it) }
        try {
            // Each call builds a fresh CraftServer and hands it to Bukkit, so tests share no
            // players or stored data.
            runConsole(lines)
        } finally {
            // Restored in finally so that a throwing session does not leave later tests printing
            // into a dead buffer.
            System.setOut(out)
            System.setErr(err)
        }
        return buffer.toString()
    }

    private fun console(vararg lines: String) = console(lines.asSequence())

    /**
     * Throws NoSuchElementException if no online player has exactly this name.
     */
    private fun player(name: String) = Bukkit.getServer().onlinePlayers.first { it.name == name }

    @Test
    fun `the server bootstraps Invy and its stop saves and closes open offline sessions`() {
        val output = console(sequence {
            yieldAll(listOf("join Steve", "quit Steve", "join Admin", "Admin /invy inv Steve"))
            // A change that no click has asked to save
            player("Admin").openInventory.topInventory.setItem(2, ItemStack("gold", 4))
            yield("stop")
        })
        assertTrue("Bootstrapping Invy..." in output && "Creating Invy instance..." in output)
        assertTrue("[Admin closes Inventory: Steve]" in output)
        // Bukkit still points at the finished server, so its stored data can be read after
        // runConsole returns.
        assertEquals(ItemStack("gold", 4), OfflineAccessor().readInventory(Bukkit.getOfflinePlayer(steveId))[2])
    }

    @Test
    fun `invy alone sends the help`() {
        val output = console("join Admin", "Admin /invy")
        assertTrue("[to Admin] Invy - Inventory Spy\n" +
                "/invy ec <player/uuid> - open the ender chest of a player\n" +
                "/invy inv <player/uuid> - open the inventory of a player\n" in output)
    }

    @Test
    fun `a missing argument or an unknown subcommand tells the usage and runs nothing`() {
        val output = console("join Admin", "Admin /invy inv", "Admin /invy open Steve")
        assertTrue("[to Admin] Usage: /invy inventory <target>\n" in output)
        // Splitting on the prefix gives one more piece than there are matches, so 2 means the two
        // bad lines drew two usage messages.
        assertEquals(2, output.split("[to Admin] Usage: ").size - 1)
        // "Opening" is the text sent before a lookup (see the next test), so its absence shows no
        // subcommand ran.
        assertFalse("Opening" in output)
    }

    @Test
    fun `an unknown player is not found and nothing opens`() {
        val output = console("join Admin", "Admin /invy ec Nobody")
        assertTrue("[to Admin] Opening ender chest of Nobody...\n[to Admin] Player Nobody not found." in output)
        // CraftPlayer.openInventory prints "[name opens title]", so the absence of "opens" means
        // no view was opened.
        assertFalse("opens" in output)
    }

    @Test
    fun `tab completes subcommands and online and offline names`() {
        // Steve joins and quits so that he exists only as stored data, which makes "St" test
        // completion of an offline name.
        val output = console("join Admin", "join Steve", "quit Steve",
            "tab Admin /invy e", "tab Admin /invy inv St", "tab Admin /invy ec a")
        assertTrue("[tab Admin] [enderchest, ec]" in output)
        assertTrue("[tab Admin] [Steve]" in output)
        assertTrue("[tab Admin] [Admin]" in output)
    }

    @Test
    fun `a live inventory view edits the target, refreshes both and closes when the target quits`() {
        val output = console(sequence {
            yieldAll(listOf("join Admin", "join Steve", "Admin /invy inv Steve"))
            // Same object, not a copy, so edits made in the view land directly in Steve's
            // inventory.
            assertSame(player("Steve").inventory, player("Admin").openInventory.topInventory)
            yieldAll(listOf("click Admin 0 diamond 5", "look Steve", "quit Steve"))
        })
        assertTrue("[Admin updateInventory()]\n[Steve updateInventory()]\n" +
                "[look Steve] Steve's inventory: [0=5 diamond]" in output)
        // The closed view's title is Steve's live inventory, so his quit closed it for Admin.
        assertTrue("[Admin closes Steve's inventory]" in output)
    }

    @Test
    fun `a live ender chest view opens by uuid and edits the target's ender chest`() {
        // The uuid takes the place of a name.
        val output = console("join Admin", "join Steve", "Admin /invy ec $steveId",
            "drag Admin 3 ender_pearl 16", "look Steve")
        assertTrue("[Steve updateInventory()]" in output)
        // Online Steve has no view of his own open, so look prints both his inventory and his
        // ender chest.
        assertTrue("[look Steve] Steve's ender chest: [3=16 ender_pearl]" in output)
    }

    @Test
    fun `closing a live view drops its tracking`() {
        console(sequence {
            // Bob joins and quits first so that he has stored data and can be opened offline.
            // Closing the Steve view before opening Bob's means Steve's quit has nothing to close.
            yieldAll(listOf("join Bob", "quit Bob", "join Admin", "join Steve",
                "Admin /invy inv Steve", "close Admin", "Admin /invy inv Bob", "quit Steve"))
            // Steve's quit leaves Admin's later view alone
            assertEquals("Inventory: Bob", player("Admin").openInventory.topInventory.title)
        })
    }

    @Test
    fun `an offline inventory shows the stored slots and saves edits the target finds on joining`() {
        val output = console(sequence {
            // Slot 39 is the last armour slot and 40 the off-hand, so the stored data spans all
            // three sections.
            yieldAll(listOf("join Steve", "click Steve 0 stone 3", "click Steve 39 iron_helmet",
                "click Steve 40 shield", "quit Steve", "join Admin", "Admin /invy inv steve"))
            // Five rows of nine, enough to hold stored slots 0-40.
            assertEquals(45, player("Admin").openInventory.topInventory.size)
            yieldAll(listOf("look Admin", "click Admin 1 apple 2", "click Admin 36 iron_boots", "join Steve", "look Steve"))
        })
        assertTrue("[look Admin] Inventory: Steve: [0=3 stone, 39=1 iron_helmet, 40=1 shield]" in output)
        assertTrue("[to Admin] The player Steve has come online. Offline inventory editing session closed.\n" +
                "[Admin closes Inventory: Steve]" in output)
        assertTrue("[look Steve] Steve's inventory: [0=3 stone, 1=2 apple, 36=1 iron_boots, 39=1 iron_helmet, 40=1 shield]" in output)
    }

    @Test
    fun `an offline ender chest shows and saves the stored ender chest`() {
        // The first ec opens Steve's live ender chest while he is online. His quit saves the
        // pearl, so the second ec opens an offline view of the stored data.
        val output = console("join Admin", "join Steve", "Admin /invy ec Steve", "click Admin 0 ender_pearl",
            "quit Steve", "Admin /invy ec Steve", "look Admin", "click Admin 26 gold 9", "join Steve", "look Steve")
        assertTrue("[look Admin] EnderChest: Steve: [0=1 ender_pearl]" in output)
        assertTrue("[look Steve] Steve's ender chest: [0=1 ender_pearl, 26=9 gold]" in output)
    }

    @Test
    fun `changes in one tick cause one save`() {
        val output = console(sequence {
            yieldAll(listOf("join Steve", "quit Steve", "join Admin", "Admin /invy inv Steve", "click Admin 0 apple"))
            // A drag in the same tick as the click
            (Bukkit.getServer() as CraftServer).pluginManager.callEvent(InventoryDragEvent(player("Admin")))
            // This line's tick is the first one after both changes, so anything they queued on the
            // scheduler runs together here.
            yield("look Admin")
        })
        // One save at the quit, one for the tick, one at the stop
        assertEquals(3, output.split("[Steve's data saved]").size - 1)
    }
}
