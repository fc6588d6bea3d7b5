// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;

public interface Player extends HumanEntity, OfflinePlayer {
	String getDisplayName();
	void setDisplayName(String name);
	boolean isFlying();
	boolean isSneaking();
	void setSneaking(boolean sneak);
	boolean performCommand(String command);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void playSound(Entity entity, Sound sound, float volume, float pitch);
	void sendBlockChange(Location loc, BlockData block);
	void spawnParticle(Particle particle, Location location, int count);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
	<T> void spawnParticle(Particle particle, Location location, int count, T data);
}
