/*
 * Checks Towny town permissions for opening devices and for explosions, and stops Towny from
 * removing entities tagged "MT-Biter". canOpenDevice consults Towny only when usingTowny is true.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.event.MobRemovalEvent;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyPermission;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class TownySupport implements Listener {

	public static boolean usingTowny = false;

	public static TownyAPI getAPI() {
		return TownyAPI.getInstance();
	}

	/**
	 * Outside any town, access is open. Inside a town, the player passes if any of these holds,
	 * checked in order: they are a resident and residents may switch, they are the mayor,
	 * outsiders may switch, their own town is allied and allies may switch, or both towns share a
	 * nation whose members may switch. Otherwise the result is false.
	 */
	public static boolean canOpenDevice(Player p, Location loc) {
		if (!usingTowny) {
			return true;
		}
		Town town = getAPI().getTown(loc);
		if (town == null) {
			return true;
		}
		if (town.hasResident(p) && town.getPermissions().getPerm(TownyPermission.PermLevel.RESIDENT, TownyPermission.ActionType.SWITCH)) {
			return true;
		}
		if (town.hasResident(p) && getAPI().getResident(p).isMayor()) {
			return true;
		}
		if (town.getPermissions().getPerm(TownyPermission.PermLevel.OUTSIDER, TownyPermission.ActionType.SWITCH)) {
			return true;
		}
		Town otherTown = getAPI().getTown(p);
		if (otherTown != null && town.isAlliedWith(otherTown)) {
			if (town.getPermissions().getPerm(TownyPermission.PermLevel.ALLY, TownyPermission.ActionType.SWITCH)) {
				return true;
			}
		}
		if (otherTown != null && otherTown.hasNation() && town != null && town.hasNation() && town.getNationOrNull() != null
				&& otherTown.getNationOrNull() != null) {
			if (town.getNationOrNull().equals(otherTown.getNationOrNull())) {
				if (town.getPermissions().getPerm(TownyPermission.PermLevel.NATION, TownyPermission.ActionType.SWITCH)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Explosions are allowed outside towns, and inside a town they follow that town's explosion
	 * setting.
	 */
	public static boolean canExplode(Location loc) {
		Town town = getAPI().getTown(loc);
		if (town == null) {
			return true;
		}
		return town.isExplosion();
	}

	@EventHandler
	public void onRemoval(MobRemovalEvent e) {
		if (e.getEntity().hasMetadata("MT-Biter")) {
			e.setCancelled(true);
		}
	}

}
