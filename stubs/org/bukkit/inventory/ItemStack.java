// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

/** A stack of items: a material, an amount and optional meta (copied in and out, as in Bukkit). */
public class ItemStack implements Cloneable, ConfigurationSerializable {
	private Material type = Material.AIR;
	private int amount = 0;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this.type = stack.getType();
		this.amount = stack.getAmount();
		if (stack.hasItemMeta()) {
			this.meta = stack.meta.clone();
		}
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	/** Whether the stack carries any meta that differs from a plain item's. */
	public boolean hasItemMeta() {
		return meta != null && !((StandInItemMeta) meta).isEmpty();
	}

	/** A copy of the meta (a fresh one when there is none); null for AIR. */
	public ItemMeta getItemMeta() {
		if (type.isAir()) {
			return null;
		}
		return meta == null ? StandInItemMeta.forType(type) : meta.clone();
	}

	/**
	 * Only AIR is refused here; Bukkit also returns false for meta that does not suit the
	 * material.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		if (itemMeta == null) {
			this.meta = null;
			return true;
		}
		if (type.isAir()) {
			return false;
		}
		this.meta = itemMeta.clone();
		return true;
	}

	public int getEnchantmentLevel(Enchantment ench) {
		return meta == null ? 0 : meta.getEnchantLevel(ench);
	}

	/** Removes the enchantment and returns the level it had (0 if none). */
	public int removeEnchantment(Enchantment ench) {
		int level = getEnchantmentLevel(ench);
		if (level > 0 && meta != null) {
			meta.removeEnchant(ench);
		}
		return level;
	}

	public void removeEnchantments() {
		if (meta != null) {
			meta.removeEnchantments();
		}
	}

	/** Same material and meta; the amount is ignored. */
	public boolean isSimilar(ItemStack stack) {
		if (stack == null) {
			return false;
		}
		if (stack == this) {
			return true;
		}
		if (type != stack.getType() || hasItemMeta() != stack.hasItemMeta()) {
			return false;
		}
		return !hasItemMeta() || meta.equals(stack.meta);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof ItemStack stack && getAmount() == stack.getAmount() && isSimilar(stack);
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + type.hashCode();
		hash = hash * 31 + getAmount();
		hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
		return hash;
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack itemStack = (ItemStack) super.clone();
			if (meta != null) {
				itemStack.meta = meta.clone();
			}
			return itemStack;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public String toString() {
		return "ItemStack{" + type.name() + " x " + getAmount() + (hasItemMeta() ? ", " + meta : "") + "}";
	}

	/** type, amount (when not 1) and meta (when set), as plain YAML-friendly values. */
	@Override
	public Map<String, Object> serialize() {
		// Bukkit also writes a data version under "v" and stores the meta object, not a map as
		// here.
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("type", type.name());
		if (getAmount() != 1) {
			result.put("amount", getAmount());
		}
		if (hasItemMeta()) {
			result.put("meta", meta.serialize());
		}
		return result;
	}

	public static ItemStack deserialize(Map<String, Object> args) {
		Material type = Material.getMaterial(String.valueOf(args.get("type")));
		if (type == null) {
			throw new IllegalArgumentException("Unknown material: " + args.get("type"));
		}
		int amount = args.get("amount") instanceof Number n ? n.intValue() : 1;
		ItemStack result = new ItemStack(type, amount);
		Object raw = args.get("meta");
		if (raw instanceof ItemMeta itemMeta) {
			result.setItemMeta(itemMeta);
		} else if (raw instanceof Map<?, ?> map) {
			result.setItemMeta(StandInItemMeta.deserialize(map));
		}
		return result;
	}
}
