// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
	void setPickupStatus(PickupStatus status);

	public enum PickupStatus {
		DISALLOWED, ALLOWED, CREATIVE_ONLY
	}
}
