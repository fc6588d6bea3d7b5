// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.attribute;

public interface Attributable {
	AttributeInstance getAttribute(Attribute attribute);
}
