// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {

	private final String name;
	protected String description;
	protected String usageMessage;
	private List<String> aliases;
	private String permission;

	protected Command(String name) {
		this(name, "", "/" + name, new ArrayList<String>());
	}

	protected Command(String name, String description, String usageMessage, List<String> aliases) {
		this.name = name;
		this.description = description == null ? "" : description;
		this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
		this.aliases = aliases;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		// Always empty here; Bukkit's default offers the names of visible online players that
		// match the last argument.
		return new ArrayList<String>();
	}

	public String getName() { return name; }
	public List<String> getAliases() { return aliases; }
	public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
	public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
	public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
	public void setPermission(String permission) { this.permission = permission; }

	public boolean testPermissionSilent(CommandSender target) {
		// One node here; Bukkit splits the permission on semicolons and passes if the sender has
		// any one of them.
		return permission == null || permission.isEmpty() || target.hasPermission(permission);
	}

	@Override
	public String toString() {
		return getClass().getName() + '(' + name + ')';
	}
}
