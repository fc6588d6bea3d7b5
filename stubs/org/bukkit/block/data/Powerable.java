// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
	boolean isPowered();
	void setPowered(boolean powered);
}
