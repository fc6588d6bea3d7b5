// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
	boolean hasPermission(String name);
}
