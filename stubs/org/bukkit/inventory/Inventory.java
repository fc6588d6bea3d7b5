// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
	int getSize();

	int getMaxStackSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

	ItemStack[] getContents();

	void setContents(ItemStack[] items) throws IllegalArgumentException;

	ItemStack[] getStorageContents();

	boolean containsAtLeast(ItemStack item, int amount);

	int first(Material material) throws IllegalArgumentException;

	int firstEmpty();

	boolean isEmpty();

	void clear();

	List<HumanEntity> getViewers();

	InventoryType getType();

	InventoryHolder getHolder();

	@Override
	ListIterator<ItemStack> iterator();

	ListIterator<ItemStack> iterator(int index);

	Location getLocation();
}
