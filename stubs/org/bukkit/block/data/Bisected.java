// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data;

public interface Bisected extends BlockData {

	public enum Half {
		TOP, BOTTOM
	}
}
