// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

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

	boolean hasCustomModelData();

	int getCustomModelData();

	void setCustomModelData(Integer data);

	boolean hasCustomModelDataComponent();

	CustomModelDataComponent getCustomModelDataComponent();

	void setCustomModelDataComponent(CustomModelDataComponent customModelData);

	boolean hasEnchants();

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	Map<Enchantment, Integer> getEnchants();

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean removeEnchant(Enchantment ench);

	void removeEnchantments();

	void addItemFlags(ItemFlag... itemFlags);

	void removeItemFlags(ItemFlag... itemFlags);

	Set<ItemFlag> getItemFlags();

	boolean hasItemFlag(ItemFlag flag);

	boolean isUnbreakable();

	void setUnbreakable(boolean unbreakable);

	boolean hasEnchantmentGlintOverride();

	Boolean getEnchantmentGlintOverride();

	void setEnchantmentGlintOverride(Boolean override);

	ItemMeta clone();
}
