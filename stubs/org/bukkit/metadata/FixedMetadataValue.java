// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

	private final Plugin owningPlugin;
	private final Object internalValue;

	public FixedMetadataValue(Plugin owningPlugin, Object value) {
		this.owningPlugin = owningPlugin;
		this.internalValue = value;
	}

	public Object value() { return internalValue; }
	public int asInt() { return (int) asDouble(); }

	public double asDouble() {
		Object value = value();
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof String) {
			try {
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		// True gives 1 here; Bukkit parses the text "true", fails and gives 0.
		if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		return 0;
	}

	public String asString() {
		Object value = value();
		return value == null ? "" : value.toString();
	}

	public Plugin getOwningPlugin() { return owningPlugin; }
}
