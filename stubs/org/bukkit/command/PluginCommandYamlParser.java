// Stand-in for the Bukkit API: builds a plug-in's commands from its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

	public static List<Command> parse(Plugin plugin) {
		List<Command> pluginCmds = new ArrayList<Command>();
		Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
		if (map == null) return pluginCmds;
		for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
			// Skipped silently here; Bukkit also logs an error for a command name with a colon.
			if (entry.getKey().contains(":")) continue;
			PluginCommand newCmd = new PluginCommand(entry.getKey(), plugin);
			Map<String, Object> props = entry.getValue();
			Object description = props.get("description");
			Object usage = props.get("usage");
			Object aliases = props.get("aliases");
			Object permission = props.get("permission");
			if (description != null) newCmd.setDescription(description.toString());
			if (usage != null) newCmd.setUsage(usage.toString());
			List<String> aliasList = new ArrayList<String>();
			if (aliases instanceof List) {
				for (Object alias : (List<?>) aliases) aliasList.add(alias.toString());
			} else if (aliases != null) {
				aliasList.add(aliases.toString());
			}
			newCmd.setAliases(aliasList);
			if (permission != null) newCmd.setPermission(permission.toString());
			pluginCmds.add(newCmd);
		}
		return pluginCmds;
	}
}
