// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Waterlogged;

public interface Wall extends Waterlogged {
	Height getHeight(BlockFace face);

	public enum Height {
		NONE, LOW, TALL
	}
}
