// Stand-in for the Bukkit API: only what this plug-in calls. The flat world is all PLAINS.
package org.bukkit.block;

public enum Biome {
	PLAINS
}
