// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
	Material getType();
	void setType(Material type);
	void setType(Material type, boolean applyPhysics);
	BlockData getBlockData();
	void setBlockData(BlockData data);
	void setBlockData(BlockData data, boolean applyPhysics);
	BlockState getState();
	Block getRelative(int modX, int modY, int modZ);
	Block getRelative(BlockFace face);
	Block getRelative(BlockFace face, int distance);
	World getWorld();
	Chunk getChunk();
	int getX();
	int getY();
	int getZ();
	Location getLocation();
	Biome getBiome();
	double getTemperature();
	byte getLightFromSky();
	boolean isEmpty();
	boolean isLiquid();
	boolean breakNaturally();
	boolean breakNaturally(ItemStack tool);
	Collection<ItemStack> getDrops(ItemStack tool);
	boolean isPreferredTool(ItemStack tool);
}
