/*
 * Each action call counts the lava blocks on the six faces of its block and adds that share of its
 * rated output to the grid. It fails with a reason when there is no grid or no lava.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Makes power from the lava touching it: a sixth of its rated output for each of its six sides
 * that touches lava.
 */
public class GeothermalGenerator extends Device {

	private static final long serialVersionUID = -3923232797254450004L;

	public GeothermalGenerator(Location loc) {
		super(loc);
		setMaterial("MAGMA_BLOCK");
		deviceName = "Geothermal Generator";
		setActionTimer(1);
		setGridRange(5);
		// 24 divides evenly by 6, so each lava side is worth exactly 4 power.
		setPowerGen(24);
		setUseUI(true);
		setRefreshInv(true);
		setStoreForm(false);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Makes power from lava touching its sides.");
		lore.add("- Up to " + getPowerGen() + " power per second with lava on all six sides.");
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
		int lavaSides = 0;
		for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
			// Only neighbours whose type is Material.LAVA count; any other block, including air,
			// adds nothing.
			if (block.getType().equals(Material.LAVA)) {
				lavaSides++;
			}
		}
		if (lavaSides == 0) {
			setFailReason("No Lava");
			return;
		}
		// The multiplication happens before the integer division, so three lava sides give 24*3/6
		// = 12 and six sides give the full 24.
		getGrid().addPower(this, getPowerGen() * lavaSides / 6);
		setProducingPower(true);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.LAVA_BUCKET, 1.0);
	}
}
