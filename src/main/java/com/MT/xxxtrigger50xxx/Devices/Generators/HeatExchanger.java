/*
 * Each action call scans the six neighbours to check pipe lines and to look for lava. With lava
 * present and enough stored water, it converts water into steam. moveSteam then runs on every
 * call, converted or not, and splits the stored steam among the other steam devices reached
 * through LiquidUtil. Water and steam are each capped at 100.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Devices.Liquids.PipeLine;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Turns piped water into steam with the heat of lava touching it (30 water to 18 steam per second)
 * and pushes the steam to the steam devices its pipes reach, like a boiler without fuel.
 */
public class HeatExchanger extends Device {

	private static final long serialVersionUID = -3923232797254450006L;

	public HeatExchanger(Location loc) {
		super(loc);
		setMaterial("CUT_COPPER");
		deviceName = "Heat Exchanger";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(true);
		setStoreForm(false);
		setNeedsPower(false);
		addLiquidType(LiquidType.WATER, 100);
		addLiquidType(LiquidType.STEAM, 100);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Turns water into steam with the heat of lava.");
		lore.add("- Needs lava touching one of its sides.");
		lore.add("- Requires water piping connection.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Stored Water", getStoredLiquid(LiquidType.WATER) + "/" + getMaxLiquid(LiquidType.WATER)));
		lore.add(MineUtil.colon(" Stored Steam", getStoredLiquid(LiquidType.STEAM) + "/" + getMaxLiquid(LiquidType.STEAM)));
		return lore;
	}

	@Override
	public void action() {
		boolean lava = false;
		for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
			// Pipes are checked for every neighbour before the lava test, so they are checked even
			// on calls that fail.
			PipeLine.pipeLineCheck(block);
			if (block.getType().equals(Material.LAVA)) {
				lava = true;
			}
		}
		if (!lava) {
			setFailReason("No Lava");
		} else if (!hasLiquid(LiquidType.WATER, 30)) {
			setFailReason("Need more water");
		} else {
			removeLiquid(LiquidType.WATER, 30);
			addLiquid(LiquidType.STEAM, 18);
		}
		// This sits outside the if chain, so stored steam keeps flowing out after the lava or
		// water runs out.
		moveSteam();
	}

	/**
	 * Shares the stored steam evenly between the connected steam devices that have room.
	 */
	private void moveSteam() {
		int steam = getStoredLiquid(LiquidType.STEAM);
		if (steam <= 0) {
			return;
		}
		HashSet<Device> targets = LiquidUtil.getConnectedDevices(getLocation().getBlock(), LiquidType.STEAM);
		// Removing itself keeps its own store out of the split.
		targets.remove(this);
		if (targets.isEmpty()) {
			return;
		}
		// Integer division means 50 steam over 3 targets gives 16 each, and the 2 left over stay
		// stored. With more targets than steam, each share is 0 and nothing moves.
		int each = steam / targets.size();
		for (Device device : targets) {
			int room = device.getMaxLiquid(LiquidType.STEAM) - device.getStoredLiquid(LiquidType.STEAM);
			// A target takes at most its free room, so one with 5 room takes 5 of a 16 share, and
			// the rest stays here.
			int given = Math.min(room, each);
			if (given > 0) {
				device.addLiquid(LiquidType.STEAM, given);
				removeLiquid(LiquidType.STEAM, given);
			}
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.LAVA_BUCKET, 1.0);
	}
}
