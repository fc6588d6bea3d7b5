// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data;

public interface Openable extends BlockData {
	void setOpen(boolean open);
}
