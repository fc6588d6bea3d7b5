// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.attribute;

public enum Attribute {
	MAX_HEALTH(20.0), MOVEMENT_SPEED(0.7), ATTACK_DAMAGE(2.0), SCALE(1.0);

	private final double defaultValue;

	Attribute(double defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The value an entity has when nothing else set a base value. */
	public double getDefaultValue() {
		return defaultValue;
	}
}
