// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL;

	public boolean isLeftClick() {
		return this == LEFT_CLICK_AIR || this == LEFT_CLICK_BLOCK;
	}

	public boolean isRightClick() {
		return this == RIGHT_CLICK_AIR || this == RIGHT_CLICK_BLOCK;
	}
}
