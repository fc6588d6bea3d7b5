// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
	double getDamage();
	void setDamage(double damage);
	boolean isCritical();
	void setCritical(boolean critical);
	PickupStatus getPickupStatus();
	void setPickupStatus(PickupStatus status);

	public enum PickupStatus {
		DISALLOWED, ALLOWED, CREATIVE_ONLY
	}
}
