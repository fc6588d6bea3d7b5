// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data;

public interface Lightable extends BlockData {
	void setLit(boolean lit);
}
