// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** An enchantment, identified by its minecraft key. */
public abstract class Enchantment {
	private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

	public static final Enchantment PROTECTION = getEnchantment("protection", 4);
	public static final Enchantment SHARPNESS = getEnchantment("sharpness", 5);
	public static final Enchantment KNOCKBACK = getEnchantment("knockback", 2);
	public static final Enchantment LOOTING = getEnchantment("looting", 3);
	public static final Enchantment EFFICIENCY = getEnchantment("efficiency", 5);
	public static final Enchantment SILK_TOUCH = getEnchantment("silk_touch", 1);
	public static final Enchantment UNBREAKING = getEnchantment("unbreaking", 3);
	public static final Enchantment FORTUNE = getEnchantment("fortune", 3);
	public static final Enchantment POWER = getEnchantment("power", 5);
	public static final Enchantment MENDING = getEnchantment("mending", 1);

	private final NamespacedKey key;
	private final int maxLevel;

	protected Enchantment(NamespacedKey key, int maxLevel) {
		this.key = key;
		this.maxLevel = maxLevel;
	}

	private static Enchantment getEnchantment(String key, int maxLevel) {
		Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key), maxLevel) {
		};
		BY_KEY.put(enchantment.getKey(), enchantment);
		return enchantment;
	}

	public NamespacedKey getKey() {
		return key;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getStartLevel() {
		return 1;
	}

	@Deprecated
	public String getName() {
		// Gives the upper-cased key, such as SHARPNESS, not Bukkit's legacy names.
		return key.getKey().toUpperCase(java.util.Locale.ROOT);
	}

	@Override
	public String toString() {
		return "Enchantment[" + key + "]";
	}

	public static Enchantment getByKey(NamespacedKey key) {
		// Only the ten constants above are known here; any other vanilla key gives null, unlike
		// Bukkit.
		return key == null ? null : BY_KEY.get(key);
	}

	@Deprecated
	public static Enchantment[] values() {
		return BY_KEY.values().toArray(new Enchantment[0]);
	}
}
