// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile, Explosive {
	void setDirection(Vector direction);
	Vector getDirection();
}
