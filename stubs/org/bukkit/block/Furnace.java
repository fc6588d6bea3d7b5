// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends Container {
	short getBurnTime();
	void setBurnTime(short burnTime);
	void setCookTime(short cookTime);
	void setCookTimeTotal(int cookTimeTotal);
	FurnaceInventory getInventory();
}
