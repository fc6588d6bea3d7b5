// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.plugin.Plugin;

public interface Chunk extends PersistentDataHolder {
	int getX();
	int getZ();
	World getWorld();
	Block getBlock(int x, int y, int z);
	Entity[] getEntities();
	boolean isLoaded();
	boolean load();
	boolean unload();
	boolean isForceLoaded();
	void setForceLoaded(boolean forced);
	boolean addPluginChunkTicket(Plugin plugin);
	boolean removePluginChunkTicket(Plugin plugin);
	Collection<Plugin> getPluginChunkTickets();
	long getInhabitedTime();
}
