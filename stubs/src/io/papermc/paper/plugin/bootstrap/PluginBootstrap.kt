// Stand-in for Paper's plug-in bootstrap API: only the members that Invy and the stand-in server call.
package io.papermc.paper.plugin.bootstrap

import net.kyori.adventure.text.logger.slf4j.ComponentLogger
import org.bukkit.plugin.java.JavaPlugin

/** What the server tells a plug-in's provider: its logger. */
interface PluginProviderContext {
    val logger: ComponentLogger
}

/** The context given to [PluginBootstrap.bootstrap]. */
interface BootstrapContext : PluginProviderContext

/** Named by `bootstrapper` in paper-plugin.yml; runs before the plug-in exists, then creates it. */
interface PluginBootstrap {
    fun bootstrap(bootstrapContext: BootstrapContext)

    fun createPlugin(pluginProviderContext: PluginProviderContext): JavaPlugin
}
