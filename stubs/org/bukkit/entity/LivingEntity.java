// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
	double getEyeHeight();
	Location getEyeLocation();
	EntityEquipment getEquipment();
	boolean addPotionEffect(PotionEffect effect);
	boolean hasPotionEffect(PotionEffectType type);
	PotionEffect getPotionEffect(PotionEffectType type);
	void removePotionEffect(PotionEffectType type);
	Collection<PotionEffect> getActivePotionEffects();
	void setAI(boolean ai);
	boolean hasAI();
	void setCollidable(boolean collidable);
	boolean isCollidable();
	void setInvisible(boolean invisible);
	boolean isInvisible();
}
