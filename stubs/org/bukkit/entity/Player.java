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
	void setFlying(boolean value);
	boolean isSneaking();
	void setSneaking(boolean sneak);
	void chat(String msg);
	boolean performCommand(String command);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void playSound(Location location, String sound, float volume, float pitch);
	void playSound(Entity entity, Sound sound, float volume, float pitch);
	void sendBlockChange(Location loc, BlockData block);
	void updateInventory();
	void spawnParticle(Particle particle, Location location, int count);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
	<T> void spawnParticle(Particle particle, Location location, int count, T data);
	<T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);
	<T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
	void setWalkSpeed(float value);
	float getWalkSpeed();
}
