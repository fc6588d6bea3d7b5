// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {
	Block getBlock();
}
