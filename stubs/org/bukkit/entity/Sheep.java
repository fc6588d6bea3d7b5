// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.material.Colorable;

public interface Sheep extends Animals, Shearable, Colorable {
}
