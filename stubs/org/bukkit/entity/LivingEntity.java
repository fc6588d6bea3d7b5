// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
	Location getEyeLocation();
	EntityEquipment getEquipment();
	boolean addPotionEffect(PotionEffect effect);
	void setCollidable(boolean collidable);
	void setInvisible(boolean invisible);
}
