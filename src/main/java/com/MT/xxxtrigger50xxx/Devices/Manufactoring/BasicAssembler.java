/*
 * Defines the Basic Assembler, a CrudeAssembler that works on BASIC recipes with 5 power per
 * action and 1 while idle; addDevice registers the class by name, lists it in the manufacturing
 * menu and adds a recipe for it.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BasicAssembler extends CrudeAssembler
	{
	private static final long serialVersionUID = 1026485010011585452L;
	
	private static String classSpacedNamed = "Basic Assembler";
	
	public BasicAssembler(Location loc)
		{
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("LOOM");
		setNeedsPower(true);
		setIdlePower(1);
		setActionPower(5);
		aseemblerType = MTRecipe.RecipeType.BASIC;
		updateDeviceHeadItem();
		displayRotationOffset = 180;
		}
	
	public static void addDevice()
		{
		MinetorioListener.deviceClasses.put(classSpacedNamed, BasicAssembler.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new BasicAssembler(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(new ItemStack(Material.COPPER_INGOT, 2));
		ings.add(new ItemStack(Material.IRON_BLOCK, 1));
		ings.add(new ItemStack(Material.SMOOTH_STONE, 6));
		// Crafted from two copper ingots, one iron block and six smooth stone under a CRUDE recipe
		// type; the result stack comes from an instance built with a null location.
		RecipeUtils.addDefaultRecipe(new BasicAssembler(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
		}
	}
