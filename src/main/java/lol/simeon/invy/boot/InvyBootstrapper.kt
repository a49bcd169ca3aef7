/*
 * Paper runs bootstrap first to set the JDK SimpleFormatter log pattern and log a notice, then
 * calls createPlugin to get a new Invy instance.
 */
package lol.simeon.invy.boot

import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.bootstrap.PluginBootstrap
import io.papermc.paper.plugin.bootstrap.PluginProviderContext
import lol.simeon.invy.Invy
import org.bukkit.plugin.java.JavaPlugin

@Suppress("UnstableApiUsage")
class InvyBootstrapper : PluginBootstrap {

    override fun bootstrap(bootstrapContext: BootstrapContext) {
        // The pattern prints the time, the log level padded to seven characters, and the message.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1\$tT] [%4\$-7s] %5\$s %n")
        bootstrapContext.logger.warn("Bootstrapping Invy...")
    }

    override fun createPlugin(pluginProviderContext: PluginProviderContext): JavaPlugin {
        pluginProviderContext.logger.warn("Creating Invy instance...")
        return Invy()
    }
}
