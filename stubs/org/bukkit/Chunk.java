// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.plugin.Plugin;

public interface Chunk extends PersistentDataHolder {
	int getX();
	int getZ();
	World getWorld();
	boolean isLoaded();
	boolean load();
	boolean isForceLoaded();
	void setForceLoaded(boolean forced);
	boolean addPluginChunkTicket(Plugin plugin);
	boolean removePluginChunkTicket(Plugin plugin);
	Collection<Plugin> getPluginChunkTickets();
	long getInhabitedTime();
}
