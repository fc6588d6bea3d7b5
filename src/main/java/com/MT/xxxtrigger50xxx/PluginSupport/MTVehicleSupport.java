/*
 * Declares static vehicle item fields and two static methods whose bodies are empty, so calling
 * them has no effect.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import org.bukkit.inventory.ItemStack;

public class MTVehicleSupport {

	private static ItemStack boat;
	private static ItemStack speedBoat;
	private static ItemStack sport;
	private static ItemStack race;
	private static ItemStack heli;
	private static ItemStack plane;
	private static ItemStack tank;

	public static void populateDefaultRecipes() {
	}

	public static void enableDefaultTechs() {
	}

}
