// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {

	private final Plugin owningPlugin;
	private CommandExecutor executor;
	private TabCompleter completer;

	protected PluginCommand(String name, Plugin owner) {
		super(name);
		this.executor = owner;
		this.owningPlugin = owner;
		this.usageMessage = "";
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (!owningPlugin.isEnabled()) {
			throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
		}
		if (!testPermissionSilent(sender)) {
			sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			return true;
		}
		// Exceptions from the executor propagate unchanged here; Bukkit wraps them in a
		// CommandException.
		boolean success = executor.onCommand(sender, this, commandLabel, args);
		if (!success && usageMessage.length() > 0) {
			for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) {
				sender.sendMessage(line);
			}
		}
		return success;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor == null ? owningPlugin : executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public Plugin getPlugin() {
		return owningPlugin;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> completions = null;
		if (completer != null) completions = completer.onTabComplete(sender, this, alias, args);
		if (completions == null && executor instanceof TabCompleter) {
			completions = ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
		}
		// Gives an empty list when nothing completes; Bukkit falls back to Command's default
		// completion of player names.
		return completions == null ? new ArrayList<String>() : completions;
	}
}
