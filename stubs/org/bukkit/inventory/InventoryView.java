// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** An open inventory window: the top inventory over the viewer's own (bottom) inventory. */
public interface InventoryView {
	int OUTSIDE = -999;

	Inventory getTopInventory();

	Inventory getBottomInventory();

	HumanEntity getPlayer();

	InventoryType getType();

	void setItem(int slot, ItemStack item);

	ItemStack getItem(int slot);

	ItemStack getCursor();

	Inventory getInventory(int rawSlot);

	int convertSlot(int rawSlot);

	void close();

	int countSlots();

	String getTitle();
}
