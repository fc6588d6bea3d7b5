// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataHolder;

/** An item's extra data: name, lore, model data, enchantments, flags and persistent data. */
public interface ItemMeta extends Cloneable, ConfigurationSerializable, PersistentDataHolder {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	void setCustomModelData(Integer data);

	CustomModelDataComponent getCustomModelDataComponent();

	void setCustomModelDataComponent(CustomModelDataComponent customModelData);

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean removeEnchant(Enchantment ench);

	void removeEnchantments();

	void addItemFlags(ItemFlag... itemFlags);

	boolean isUnbreakable();

	ItemMeta clone();
}
