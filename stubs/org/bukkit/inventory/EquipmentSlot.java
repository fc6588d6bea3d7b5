// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY
}
