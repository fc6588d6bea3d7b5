// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.function.Predicate;

/** A group of equipment slots in which an attribute modifier applies. */
public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
	public static final EquipmentSlotGroup ANY = get("any", slot -> true);

	private final String key;
	private final Predicate<EquipmentSlot> predicate;

	private EquipmentSlotGroup(String key, Predicate<EquipmentSlot> predicate) {
		this.key = key;
		this.predicate = predicate;
	}

	private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> predicate) {
		return new EquipmentSlotGroup(key, predicate);
	}

	@Override
	public boolean test(EquipmentSlot slot) {
		return predicate.test(slot);
	}

	@Override
	public String toString() {
		return key;
	}
}
