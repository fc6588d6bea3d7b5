/*
 * Debug-tagged device with a pollution rate of 100 that calls createPollution(true) on every
 * action tick; it has no grid link, fuel or openable inventory.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.Location;

public class PollutionGenerator extends Device{	

	private static final long serialVersionUID = -3922409797254451315L;

	
	
	public PollutionGenerator(Location loc) {
		super(loc);
		setMaterial("BEACON");
		deviceName = "Pollution Generator";
		
		setActionTimer(1);
		setOpenable(false);
		setStoreForm(false);
		setPollutionGen(100);
		addTag("Debug Item");
		
	}
	
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- This device spews pollution into the world.");
		
		return lore;
	}
	
	public void updateUI() {
		
	}
	
	public void action() {
	   createPollution(true);
	}

	
}
