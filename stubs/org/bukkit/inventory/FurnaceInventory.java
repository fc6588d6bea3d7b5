// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.block.Furnace;

/** A furnace's slots: 0 smelting, 1 fuel, 2 result. */
public interface FurnaceInventory extends Inventory {
	ItemStack getResult();

	ItemStack getFuel();

	ItemStack getSmelting();

	void setFuel(ItemStack stack);

	void setResult(ItemStack stack);

	void setSmelting(ItemStack stack);

	@Override
	Furnace getHolder();
}
