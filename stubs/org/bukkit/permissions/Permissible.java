// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
	boolean isPermissionSet(String name);
	boolean hasPermission(String name);
}
