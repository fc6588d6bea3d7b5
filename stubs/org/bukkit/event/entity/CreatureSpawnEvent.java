// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {

	private final SpawnReason spawnReason;

	public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
		super(spawnee);
		this.spawnReason = spawnReason;
	}

	@Override
	public LivingEntity getEntity() { return (LivingEntity) entity; }
	public SpawnReason getSpawnReason() { return spawnReason; }

	/**
	 * Bukkit's SpawnReason has far more values than these.
	 */
	public enum SpawnReason {
		NATURAL, SPAWNER, EGG, BREEDING, BUILD_IRONGOLEM, DEFAULT, CUSTOM
	}
}
