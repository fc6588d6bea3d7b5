// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** Objects YAML stores as a map with key "==" = class name, rebuilt by the class's static deserialize(Map). */
public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
