// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

public interface EntityEquipment {
	void setItem(EquipmentSlot slot, ItemStack item);

	ItemStack getItem(EquipmentSlot slot);

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	void setItemInOffHand(ItemStack item);

	void setHelmet(ItemStack helmet);

	ItemStack getChestplate();

	void setChestplate(ItemStack chestplate);

	void clear();
}
