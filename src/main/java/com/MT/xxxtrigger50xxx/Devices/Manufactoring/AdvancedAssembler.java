/*
 * Defines the Advanced Assembler, a CrudeAssembler that works on ADVANCED recipes, uses 5 power
 * per action and 1 while idle, and holds 100 of every liquid type; addDevice registers the class
 * by name, lists it in the manufacturing menu and adds its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class AdvancedAssembler extends CrudeAssembler
	{
	private static final long serialVersionUID = 1283672420942263675L;
	
	private static String classSpacedNamed = "Advanced Assembler";
	
	public AdvancedAssembler(Location loc)
		{
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("SMITHING_TABLE");
		setNeedsPower(true);
		setIdlePower(1);
		setActionPower(5);
		aseemblerType = MTRecipe.RecipeType.ADVANCED;
		updateDeviceHeadItem();
		// Registers a capacity of 100 for each LiquidType value, so every liquid can be held.
		for (LiquidType type : LiquidType.values())
			{
			addLiquidType(type, 100);
			}
		}
	
	public static void addDevice()
		{
		MinetorioListener.deviceClasses.put(classSpacedNamed, AdvancedAssembler.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new AdvancedAssembler(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		// Crafted from one Electronic Circuit, two Copper Cable and six Iron Plate under a BASIC
		// recipe type.
		RecipeUtils.addDefaultRecipe(new AdvancedAssembler(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
		}
	}
