// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world.block;

import com.sk89q.worldedit.world.registry.BlockMaterial;

/**
 * A block kind, named by its id such as "minecraft:chest".
 */
public class BlockType {

	private final String id;

	public BlockType(String id) {
		this.id = id;
	}

	public BlockMaterial getMaterial() {
		boolean air = id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air");
		return () -> air;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BlockType other && other.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}

}
