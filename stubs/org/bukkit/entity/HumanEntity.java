// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	String getName();
	PlayerInventory getInventory();
	InventoryView getOpenInventory();
	InventoryView openInventory(Inventory inventory);
	void openInventory(InventoryView inventory);
	InventoryView openWorkbench(Location location, boolean force);
	InventoryView openMerchant(Merchant merchant, boolean force);
	void closeInventory();
	ItemStack getItemOnCursor();
	void setItemOnCursor(ItemStack item);
	GameMode getGameMode();
	void setGameMode(GameMode mode);
}
