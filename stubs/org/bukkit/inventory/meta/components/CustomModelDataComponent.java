// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory.meta.components;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** The 1.21.4 custom model data: lists of floats, flags, strings and colours. */
public interface CustomModelDataComponent extends ConfigurationSerializable {
	List<Float> getFloats();

	void setFloats(List<Float> floats);

	List<Boolean> getFlags();

	void setFlags(List<Boolean> flags);

	List<String> getStrings();

	void setStrings(List<String> strings);

	List<Color> getColors();

	void setColors(List<Color> colors);
}
