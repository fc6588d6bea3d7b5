// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny.object;

public class Nation {

	private final String name;

	public Nation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
