// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends Container {
	short getBurnTime();
	void setBurnTime(short burnTime);
	short getCookTime();
	void setCookTime(short cookTime);
	int getCookTimeTotal();
	void setCookTimeTotal(int cookTimeTotal);
	FurnaceInventory getInventory();
	FurnaceInventory getSnapshotInventory();
}
