// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;

public interface Repeater extends Directional, Powerable {
	int getDelay();
	void setDelay(int delay);
	int getMinimumDelay();
	int getMaximumDelay();
}
