/*
 * Counts how many of the six neighbouring blocks are water and adds a share of the generator's
 * power to its grid for that count. The share is scaled by the tide of the planet whose world it
 * stands in. Each action first checks for a grid, then counts the water, then reads the tide, and
 * only then adds power.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Makes power from the water touching its sides, scaled by the tidal level of the planet its
 * world belongs to (1 when the world is no planet).
 */
public class TidalGenerator extends Device {

	private static final long serialVersionUID = -3923232797254450005L;

	public TidalGenerator(Location loc) {
		super(loc);
		setMaterial("PRISMARINE_BRICKS");
		deviceName = "Tidal Generator";
		setActionTimer(1);
		setGridRange(5);
		setPowerGen(12);
		setUseUI(true);
		setRefreshInv(true);
		setStoreForm(false);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Makes power from water touching its sides.");
		lore.add("- Up to " + getPowerGen() + " power per second with water on all six sides.");
		lore.add("- The tides of a planet change its output.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			setFailReason("No Grid");
			return;
		}
		int waterSides = 0;
		// Looks at only the six face neighbours; diagonal blocks do not count.
		for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
			if (block.getType().equals(Material.WATER)) {
				waterSides++;
			}
		}
		if (waterSides == 0) {
			setFailReason("No Water");
			return;
		}
		double tide = 1;
		Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
		if (planet != null) {
			tide = planet.getTidalLevels();
		}
		// The multiplication is done in int before dividing by 6.0. For example, with 12 power, 3
		// water sides and a tide of 1.5, the result is 12*3/6.0*1.5 = 9. A result under 1 is cut
		// to 0, and then the generator neither adds power nor sets a fail reason.
		int power = (int) (getPowerGen() * waterSides / 6.0 * tide);
		if (power > 0) {
			getGrid().addPower(this, power);
			setProducingPower(true);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.WATER_BUCKET, 1.0);
	}
}
