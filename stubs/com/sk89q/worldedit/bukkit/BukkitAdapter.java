// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;

/**
 * Converts between Bukkit and WorldEdit types; block states travel as their text form.
 */
public final class BukkitAdapter {

	private BukkitAdapter() {
	}

	public static World adapt(org.bukkit.World world) {
		return new BukkitWorld(world);
	}

	public static BlockState adapt(BlockData blockData) {
		return BlockState.get(blockData.getAsString());
	}

	@SuppressWarnings("rawtypes")
	public static BlockData adapt(BlockStateHolder block) {
		return Bukkit.createBlockData(block.getAsString());
	}

}
