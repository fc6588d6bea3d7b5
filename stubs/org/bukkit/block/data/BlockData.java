// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {
	Material getMaterial();
	String getAsString();
	BlockData clone();
	BlockState createBlockState();
}
