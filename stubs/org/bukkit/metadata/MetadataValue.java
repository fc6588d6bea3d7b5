// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
	Object value();
	int asInt();
	double asDouble();
	String asString();
	Plugin getOwningPlugin();
}
