package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.Location;

/**
 * The device type BlockDisplayTask is made for. It is not registered as a placeable device: no
 * code creates one, so it only has the members every device needs and does no work of its own.
 */
public class Blueprinter extends Device {

	private static final long serialVersionUID = 2716385020419874112L;

	public Blueprinter(Location loc) {
		super(loc);
		setMaterial("CARTOGRAPHY_TABLE");
		deviceName = "Blueprinter";
		setUseUI(false);
		setIdlePower(0);
		setActionPower(0);
	}

	@Override
	public ArrayList<String> stackDescription() {
		return new ArrayList<String>();
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}
}
