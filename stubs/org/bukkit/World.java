// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface World extends Metadatable, PersistentDataHolder {
	String getName();
	Environment getEnvironment();
	Block getBlockAt(int x, int y, int z);
	Block getBlockAt(Location location);
	Block getHighestBlockAt(int x, int z);
	Block getHighestBlockAt(Location location);
	int getHighestBlockYAt(int x, int z);
	int getHighestBlockYAt(Location location);
	int getMinHeight();
	int getMaxHeight();
	Chunk getChunkAt(int x, int z);
	Chunk getChunkAt(Location location);
	boolean isChunkLoaded(int x, int z);
	List<Entity> getEntities();
	List<Player> getPlayers();
	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
	<T extends Entity> T spawn(Location location, Class<T> clazz);
	<T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
	Entity spawnEntity(Location loc, EntityType type);
	Item dropItem(Location location, ItemStack item);
	Item dropItemNaturally(Location location, ItemStack item);
	Arrow spawnArrow(Location location, Vector direction, float speed, float spread);
	LightningStrike strikeLightning(Location loc);
	long getTime();
	boolean hasStorm();
	void setStorm(boolean hasStorm);
	void setWeatherDuration(int duration);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void spawnParticle(Particle particle, Location location, int count);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
	<T> void spawnParticle(Particle particle, Location location, int count, T data);
	<T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);

	public enum Environment {
		NORMAL, NETHER, THE_END, CUSTOM
	}
}
