// Stand-in for the Bukkit API: an attribute of a living entity (base value + modifiers).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class StandInAttribute implements AttributeInstance {

	private final Attribute attribute;
	private double baseValue;
	private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<NamespacedKey, AttributeModifier>();

	public StandInAttribute(Attribute attribute) {
		this.attribute = attribute;
		this.baseValue = attribute.getDefaultValue();
	}

	public void setBaseValue(double value) { this.baseValue = value; }
	public Collection<AttributeModifier> getModifiers() { return new ArrayList<AttributeModifier>(modifiers.values()); }

	public void addModifier(AttributeModifier modifier) {
		if (modifiers.containsKey(modifier.getKey())) {
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		}
		modifiers.put(modifier.getKey(), modifier);
	}

	public void removeModifier(AttributeModifier modifier) {
		modifiers.remove(modifier.getKey());
	}

	/** Base plus ADD_NUMBER, times (1 + sum of ADD_SCALAR), times each (1 + MULTIPLY_SCALAR_1). */
	public double getValue() {
		// Unlike the server, the result is not clamped to the attribute's allowed range, so a
		// total below the minimum or above the maximum comes back as computed.
		double value = baseValue;
		for (AttributeModifier mod : modifiers.values()) {
			if (mod.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += mod.getAmount();
		}
		double scalar = 1;
		for (AttributeModifier mod : modifiers.values()) {
			if (mod.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scalar += mod.getAmount();
		}
		value *= scalar;
		for (AttributeModifier mod : modifiers.values()) {
			if (mod.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + mod.getAmount();
		}
		return value;
	}

	public double getDefaultValue() { return attribute.getDefaultValue(); }
}
