// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

public interface Nameable {
	String getCustomName();
	void setCustomName(String name);
}
