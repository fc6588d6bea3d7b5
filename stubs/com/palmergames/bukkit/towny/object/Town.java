// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class Town {

	private final String name;
	private final List<Resident> residents = new ArrayList<>();
	private final List<Town> allies = new ArrayList<>();
	private final TownyPermission permissions = new TownyPermission();
	private Resident mayor;
	private Nation nation;
	private boolean explosion;

	public Town(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void addResident(Resident resident) {
		if (!residents.contains(resident)) {
			residents.add(resident);
		}
	}

	void removeResident(Resident resident) {
		residents.remove(resident);
		if (mayor == resident) {
			mayor = null;
		}
	}

	public boolean hasResident(Player player) {
		for (Resident resident : residents) {
			if (resident.getName().equals(player.getName())) {
				return true;
			}
		}
		return false;
	}

	public Resident getMayor() {
		return mayor;
	}

	/**
	 * The mayor joins the town if not yet a resident.
	 */
	public void setMayor(Resident mayor) {
		if (mayor.getTownOrNull() != this) {
			mayor.setTown(this);
		}
		this.mayor = mayor;
	}

	public TownyPermission getPermissions() {
		return permissions;
	}

	/**
	 * Nothing here sets the nation, so this stays false and getNationOrNull stays null; in Towny,
	 * a town that has joined a nation reports it.
	 */
	public boolean hasNation() {
		return nation != null;
	}

	public Nation getNationOrNull() {
		return nation;
	}

	public boolean isAlliedWith(Town other) {
		return allies.contains(other);
	}

	/**
	 * Alliances go both ways.
	 */
	public void addAlly(Town other) {
		if (!allies.contains(other)) {
			allies.add(other);
			other.addAlly(this);
		}
	}

	public boolean isExplosion() {
		return explosion;
	}

	public void setExplosion(boolean explosion) {
		this.explosion = explosion;
	}

}
