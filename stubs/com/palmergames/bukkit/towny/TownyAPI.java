// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Towns own whole chunks (16 x 16 columns) of a world; every player is a resident, with or
 * without a town.
 */
public class TownyAPI {

	private static final TownyAPI instance = new TownyAPI();

	private final Map<String, Town> claims = new HashMap<>();
	private final Map<UUID, Resident> residents = new HashMap<>();

	private TownyAPI() {
	}

	public static TownyAPI getInstance() {
		return instance;
	}

	/**
	 * The town owning the chunk of that location, or null for the wilderness.
	 */
	public Town getTown(Location location) {
		return claims.get(chunkKey(location));
	}

	/**
	 * The player's own town, or null.
	 */
	public Town getTown(Player player) {
		return getResident(player).getTownOrNull();
	}

	public Resident getResident(Player player) {
		// Creates a resident for any player, unlike Towny, which gives null for an unknown one.
		return residents.computeIfAbsent(player.getUniqueId(), id -> new Resident(player.getName()));
	}

	/**
	 * Stand-in set-up: gives the chunk holding the location to the town (null frees it).
	 */
	public void claim(Town town, Location location) {
		if (town == null) {
			claims.remove(chunkKey(location));
		} else {
			claims.put(chunkKey(location), town);
		}
	}

	private static String chunkKey(Location location) {
		return location.getWorld().getName() + ":" + (location.getBlockX() >> 4) + ":" + (location.getBlockZ() >> 4);
	}

}
