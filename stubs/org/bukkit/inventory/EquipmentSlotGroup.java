// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** A group of equipment slots in which an attribute modifier applies. */
public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
	private static final Map<String, EquipmentSlotGroup> BY_NAME = new HashMap<>();

	public static final EquipmentSlotGroup ANY = get("any", slot -> true);
	public static final EquipmentSlotGroup MAINHAND = get("mainhand", slot -> slot == EquipmentSlot.HAND);
	public static final EquipmentSlotGroup OFFHAND = get("offhand", slot -> slot == EquipmentSlot.OFF_HAND);
	public static final EquipmentSlotGroup HAND = get("hand", slot -> slot == EquipmentSlot.HAND || slot == EquipmentSlot.OFF_HAND);
	public static final EquipmentSlotGroup FEET = get("feet", slot -> slot == EquipmentSlot.FEET);
	public static final EquipmentSlotGroup LEGS = get("legs", slot -> slot == EquipmentSlot.LEGS);
	public static final EquipmentSlotGroup CHEST = get("chest", slot -> slot == EquipmentSlot.CHEST);
	public static final EquipmentSlotGroup HEAD = get("head", slot -> slot == EquipmentSlot.HEAD);
	public static final EquipmentSlotGroup ARMOR = get("armor", slot -> slot == EquipmentSlot.FEET || slot == EquipmentSlot.LEGS
			|| slot == EquipmentSlot.CHEST || slot == EquipmentSlot.HEAD || slot == EquipmentSlot.BODY);

	private final String key;
	private final Predicate<EquipmentSlot> predicate;

	private EquipmentSlotGroup(String key, Predicate<EquipmentSlot> predicate) {
		this.key = key;
		this.predicate = predicate;
	}

	private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> predicate) {
		EquipmentSlotGroup group = new EquipmentSlotGroup(key, predicate);
		BY_NAME.put(key, group);
		return group;
	}

	@Override
	public boolean test(EquipmentSlot slot) {
		return predicate.test(slot);
	}

	@Override
	public String toString() {
		return key;
	}

	public static EquipmentSlotGroup getByName(String name) {
		return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
	}
}
