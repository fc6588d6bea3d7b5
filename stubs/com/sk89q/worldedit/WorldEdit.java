// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public final class WorldEdit {

	private static final WorldEdit instance = new WorldEdit();

	private WorldEdit() {
	}

	public static WorldEdit getInstance() {
		return instance;
	}

	public EditSession newEditSession(World world) {
		return new EditSession(world);
	}

}
