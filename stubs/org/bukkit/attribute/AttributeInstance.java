// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
	void setBaseValue(double value);
	Collection<AttributeModifier> getModifiers();
	void addModifier(AttributeModifier modifier);
	void removeModifier(AttributeModifier modifier);
	double getValue();
	double getDefaultValue();
}
