// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public interface DamageSource {
	Entity getCausingEntity();
	Entity getDirectEntity();
}
