// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

public interface World extends Extent {

	String getName();

}
