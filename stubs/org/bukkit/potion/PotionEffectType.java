// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public class PotionEffectType {

	private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<String, PotionEffectType>();

	/**
	 * Only SLOWNESS and SPEED exist here, so getByName and values know just these two, unlike
	 * Bukkit, which has every effect of the game.
	 */
	public static final PotionEffectType SLOWNESS = register("SLOWNESS");
	public static final PotionEffectType SPEED = register("SPEED");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	private static PotionEffectType register(String name) {
		PotionEffectType type = new PotionEffectType(name);
		BY_NAME.put(name, type);
		return type;
	}

	public String getName() {
		return name;
	}

	@Deprecated
	public static PotionEffectType getByName(String name) {
		return BY_NAME.get(name.toUpperCase(java.util.Locale.ROOT));
	}

	public static PotionEffectType[] values() {
		return BY_NAME.values().toArray(new PotionEffectType[0]);
	}

	@Override
	public String toString() {
		return "PotionEffectType[" + name + "]";
	}
}
