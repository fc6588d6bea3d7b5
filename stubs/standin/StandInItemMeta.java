// Stand-in for the Bukkit API: the in-memory server's item meta.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Item meta for every material (like Bukkit's, every meta is also Damageable): display name, lore,
 * custom model data, enchantments, flags, unbreakable, glint override, damage and persistent data.
 * ItemStack hands out and takes in deep copies of it.
 */
public class StandInItemMeta implements Damageable {
	private String displayName;
	private List<String> lore;
	private StandInCustomModelData customModelData;
	private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
	private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private boolean unbreakable;
	private Boolean glintOverride;
	private int damage;
	private StandInPDC persistentData = new StandInPDC();

	public StandInItemMeta() {
	}

	/** Fresh meta of the kind Bukkit gives this material (player heads get skull meta). */
	public static StandInItemMeta forType(Material type) {
		// Only player heads get their own meta class here. Bukkit gives many other materials their
		// own meta type as well, such as books, leather armour and potions.
		return (type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD) ? new StandInSkullMeta() : new StandInItemMeta();
	}

	/** Nothing set: such meta counts as no meta. */
	public boolean isEmpty() {
		return displayName == null && lore == null && customModelData == null && enchantments.isEmpty() && flags.isEmpty()
				&& !unbreakable && glintOverride == null && damage == 0 && persistentData.isEmpty();
	}

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = (name == null || name.isEmpty()) ? null : name;
	}

	@Override
	public boolean hasLore() {
		return lore != null;
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = (lore == null || lore.isEmpty()) ? null : new ArrayList<>(lore);
	}

	/** Replaces the whole component with one float (null removes it), as in 1.21.4. */
	@Override
	public void setCustomModelData(Integer data) {
		if (data == null) {
			this.customModelData = null;
		} else {
			this.customModelData = new StandInCustomModelData();
			this.customModelData.setFloats(List.of(data.floatValue()));
		}
	}

	@Override
	public CustomModelDataComponent getCustomModelDataComponent() {
		return customModelData == null ? new StandInCustomModelData() : new StandInCustomModelData(customModelData);
	}

	@Override
	public void setCustomModelDataComponent(CustomModelDataComponent component) {
		this.customModelData = component == null ? null : new StandInCustomModelData(component);
	}

	@Override
	public boolean hasEnchant(Enchantment ench) {
		return enchantments.containsKey(ench);
	}

	@Override
	public int getEnchantLevel(Enchantment ench) {
		Integer level = enchantments.get(ench);
		return level == null ? 0 : level;
	}

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
		if (ignoreRestrictions || (level >= ench.getStartLevel() && level <= ench.getMaxLevel())) {
			Integer old = enchantments.put(ench, level);
			return old == null || old != level;
		}
		return false;
	}

	@Override
	public boolean removeEnchant(Enchantment ench) {
		return enchantments.remove(ench) != null;
	}

	@Override
	public void removeEnchantments() {
		enchantments.clear();
	}

	@Override
	public void addItemFlags(ItemFlag... itemFlags) {
		Collections.addAll(flags, itemFlags);
	}

	@Override
	public boolean isUnbreakable() {
		return unbreakable;
	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void setDamage(int damage) {
		this.damage = Math.max(0, damage);
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return persistentData;
	}

	@Override
	public StandInItemMeta clone() {
		try {
			StandInItemMeta copy = (StandInItemMeta) super.clone();
			copy.lore = lore == null ? null : new ArrayList<>(lore);
			copy.customModelData = customModelData == null ? null : new StandInCustomModelData(customModelData);
			copy.enchantments = new LinkedHashMap<>(enchantments);
			copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
			copy.persistentData = persistentData.copy();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		StandInItemMeta other = (StandInItemMeta) o;
		return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
				&& Objects.equals(customModelData, other.customModelData) && enchantments.equals(other.enchantments)
				&& flags.equals(other.flags) && unbreakable == other.unbreakable && Objects.equals(glintOverride, other.glintOverride)
				&& damage == other.damage && persistentData.equals(other.persistentData);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, customModelData, enchantments, flags, unbreakable, glintOverride, damage, persistentData);
	}

	@Override
	public String toString() {
		return "UNSPECIFIC_META:" + serialize();
	}

	/** Only the parts that are set, in a fixed order (enchantments and flags sorted). */
	@Override
	public Map<String, Object> serialize() {
		// Unlike Bukkit's serialized item meta, this map has no "meta-type" entry naming the kind
		// of meta.
		Map<String, Object> result = new LinkedHashMap<>();
		if (displayName != null) {
			result.put("display-name", displayName);
		}
		if (lore != null) {
			result.put("lore", new ArrayList<>(lore));
		}
		if (customModelData != null) {
			result.put("custom-model-data", customModelData.serialize());
		}
		if (!enchantments.isEmpty()) {
			Map<String, Object> enchants = new TreeMap<>();
			for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
				enchants.put(entry.getKey().getKey().toString(), entry.getValue());
			}
			result.put("enchants", new LinkedHashMap<>(enchants));
		}
		if (!flags.isEmpty()) {
			List<String> names = new ArrayList<>();
			for (ItemFlag flag : flags) {
				names.add(flag.name());
			}
			result.put("ItemFlags", names);
		}
		if (unbreakable) {
			result.put("Unbreakable", true);
		}
		if (glintOverride != null) {
			result.put("enchantment-glint-override", glintOverride);
		}
		if (damage != 0) {
			result.put("Damage", damage);
		}
		if (!persistentData.isEmpty()) {
			result.put("PublicBukkitValues", persistentData.serialize());
		}
		return result;
	}

	public static StandInItemMeta deserialize(Map<?, ?> map) {
		// Skull meta is chosen only when a "skull-owner" map is present, not from a "meta-type"
		// entry as in Bukkit.
		StandInItemMeta meta = map.get("skull-owner") instanceof Map<?, ?> ? new StandInSkullMeta() : new StandInItemMeta();
		if (map.get("display-name") != null) {
			meta.setDisplayName(String.valueOf(map.get("display-name")));
		}
		if (map.get("lore") instanceof List<?> list) {
			List<String> lines = new ArrayList<>();
			for (Object line : list) {
				lines.add(String.valueOf(line));
			}
			meta.setLore(lines);
		}
		if (map.get("custom-model-data") instanceof Map<?, ?> data) {
			meta.customModelData = StandInCustomModelData.deserialize(data);
		}
		if (map.get("enchants") instanceof Map<?, ?> enchants) {
			for (Map.Entry<?, ?> entry : enchants.entrySet()) {
				Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(entry.getKey())));
				if (ench != null) {
					meta.enchantments.put(ench, ((Number) entry.getValue()).intValue());
				}
			}
		}
		if (map.get("ItemFlags") instanceof List<?> list) {
			for (Object name : list) {
				meta.flags.add(ItemFlag.valueOf(String.valueOf(name)));
			}
		}
		meta.unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
		if (map.get("enchantment-glint-override") instanceof Boolean glint) {
			meta.glintOverride = glint;
		}
		if (map.get("Damage") instanceof Number n) {
			meta.damage = n.intValue();
		}
		if (map.get("PublicBukkitValues") instanceof Map<?, ?> values) {
			meta.persistentData = StandInPDC.deserialize(values);
		}
		if (meta instanceof StandInSkullMeta skull) {
			skull.readOwner((Map<?, ?>) map.get("skull-owner"));
		}
		return meta;
	}
}
