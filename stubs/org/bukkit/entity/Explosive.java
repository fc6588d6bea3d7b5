// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

public interface Explosive extends Entity {
	void setYield(float yield);
	void setIsIncendiary(boolean isIncendiary);
}
