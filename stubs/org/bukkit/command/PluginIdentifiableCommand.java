// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
	Plugin getPlugin();
}
