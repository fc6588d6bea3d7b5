// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.material;

import org.bukkit.DyeColor;

public interface Colorable {
	DyeColor getColor();
}
