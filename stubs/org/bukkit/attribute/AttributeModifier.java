// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.attribute;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

	private final UUID uuid;
	private final NamespacedKey key;
	private final String name;
	private final double amount;
	private final Operation operation;
	private final EquipmentSlotGroup slot;

	@Deprecated
	public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
		this.uuid = uuid;
		this.key = NamespacedKey.fromString(uuid.toString());
		this.name = name;
		this.amount = amount;
		this.operation = operation;
		this.slot = EquipmentSlotGroup.ANY;
	}

	public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
		this.uuid = UUID.nameUUIDFromBytes(key.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		this.key = key;
		this.name = key.getKey();
		this.amount = amount;
		this.operation = operation;
		this.slot = slot;
	}

	@Deprecated
	public UUID getUniqueId() { return uuid; }
	public NamespacedKey getKey() { return key; }
	public String getName() { return name; }
	public double getAmount() { return amount; }
	public Operation getOperation() { return operation; }

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AttributeModifier)) return false;
		AttributeModifier mod = (AttributeModifier) other;
		return Objects.equals(key, mod.key) && amount == mod.amount && operation == mod.operation && Objects.equals(slot, mod.slot);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, amount, operation, slot);
	}

	public enum Operation {
		ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
	}
}
