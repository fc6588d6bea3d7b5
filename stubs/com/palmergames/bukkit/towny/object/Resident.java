// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny.object;

public class Resident {

	private final String name;
	private Town town;

	public Resident(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Town getTownOrNull() {
		return town;
	}

	/**
	 * Joins the town (leaving any other); null leaves the current town.
	 */
	public void setTown(Town town) {
		if (this.town != null) {
			this.town.removeResident(this);
		}
		this.town = town;
		if (town != null) {
			town.addResident(this);
		}
	}

	public boolean isMayor() {
		return town != null && town.getMayor() == this;
	}

}
