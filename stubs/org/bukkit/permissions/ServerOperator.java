// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.permissions;

public interface ServerOperator {
	boolean isOp();
	void setOp(boolean value);
}
