// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny.object;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Which kind of player may do which action in a town. As in Towny's default, residents may do
 * everything and nobody else anything.
 */
public class TownyPermission {

	public enum PermLevel {
		RESIDENT, NATION, ALLY, OUTSIDER
	}

	public enum ActionType {
		BUILD, DESTROY, SWITCH, ITEM_USE
	}

	private final Map<PermLevel, Set<ActionType>> allowed = new EnumMap<>(PermLevel.class);

	public TownyPermission() {
		for (PermLevel level : PermLevel.values()) {
			allowed.put(level, EnumSet.noneOf(ActionType.class));
		}
		allowed.get(PermLevel.RESIDENT).addAll(EnumSet.allOf(ActionType.class));
	}

	public boolean getPerm(PermLevel level, ActionType type) {
		return allowed.get(level).contains(type);
	}

	/**
	 * Stand-in set-up: allows or forbids one action for one kind of player.
	 */
	public void setPerm(PermLevel level, ActionType type, boolean value) {
		if (value) {
			allowed.get(level).add(type);
		} else {
			allowed.get(level).remove(type);
		}
	}

}
