// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world.registry;

public interface BlockMaterial {

	boolean isAir();

}
