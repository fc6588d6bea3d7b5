// Stand-in for the Bukkit API: a 16x16 column of the in-memory world, with persistent data and load state.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/** The whole world is in memory: a chunk only counts as unloaded after unload() while nothing holds it. */
public class StandInChunk implements Chunk {

	private final StandInWorld world;
	private final int x;
	private final int z;
	private final StandInPDC pdc = new StandInPDC();
	private final Set<Plugin> tickets = new LinkedHashSet<Plugin>();
	private boolean loaded = true;
	private boolean forceLoaded;
	private long inhabitedTime;

	StandInChunk(StandInWorld world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() { return x; }
	public int getZ() { return z; }
	public World getWorld() { return world; }

	public boolean isLoaded() { return loaded; }

	public boolean load() {
		loaded = true;
		return true;
	}

	public boolean isForceLoaded() { return forceLoaded; }

	public void setForceLoaded(boolean forced) {
		this.forceLoaded = forced;
		if (forced) loaded = true;
	}

	public boolean addPluginChunkTicket(Plugin plugin) {
		loaded = true;
		return tickets.add(plugin);
	}

	/**
	 * Removing the last ticket never unloads the chunk here, while on a server the chunk may then
	 * unload.
	 */
	public boolean removePluginChunkTicket(Plugin plugin) {
		return tickets.remove(plugin);
	}

	public Collection<Plugin> getPluginChunkTickets() {
		return new ArrayList<Plugin>(tickets);
	}

	/** Ticks this chunk has spent within a player's spawning range (128 blocks). */
	public long getInhabitedTime() { return inhabitedTime; }

	void addInhabitedTick() {
		inhabitedTime++;
	}

	public PersistentDataContainer getPersistentDataContainer() { return pdc; }

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StandInChunk && ((StandInChunk) obj).world == world && ((StandInChunk) obj).x == x && ((StandInChunk) obj).z == z;
	}

	@Override
	public int hashCode() {
		return (world.getName().hashCode() * 31 + x) * 31 + z;
	}

	@Override
	public String toString() {
		return "StandInChunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
	}
}
