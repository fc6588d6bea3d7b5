// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
