// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Minecart;
import org.bukkit.inventory.InventoryHolder;

public interface StorageMinecart extends Minecart, InventoryHolder {
}
