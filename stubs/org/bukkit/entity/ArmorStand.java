// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
	boolean isVisible();
	void setVisible(boolean visible);
	boolean isSmall();
	void setSmall(boolean small);
	boolean isMarker();
	void setMarker(boolean marker);
	boolean hasBasePlate();
	void setBasePlate(boolean basePlate);
}
