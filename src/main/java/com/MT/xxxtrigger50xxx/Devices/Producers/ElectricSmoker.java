/*
 * Electric furnace variant that cooks with smoker recipes: it switches to the SMOKER block, uses
 * its own power and pollution figures and a shorter cook cycle, and overrides getSmeltingResult
 * with a separate cache built from the server's smoking recipes. The parent's action and arrow
 * logic call getSmeltingResult on the object, so the inherited furnace loop uses smoking recipes
 * with no other change. addDevice registers the class, its menu stack and a crafting recipe that
 * takes an Electric Furnace as an ingredient.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmokingRecipe;

public class ElectricSmoker extends ElectricFurnace{

	private static final long serialVersionUID = 4211610198705429795L;

	private static String classSpacedNamed = "Electric Smoker";

	public ElectricSmoker(Location loc) {
		super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		setIdlePower(3);
		setActionPower(10);
		setPollutionGen(2);
		// With arrowMax 5, the inherited arrow logic moves one item every 6 powered actions
		// instead of 11.
		arrowMax = 5;
	}

	@Override
	public int getGridScore() {
		return 4;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor+"- Uses power from the grid to cook items.");
		lore.add(MineItems.descColor+"- Behaves like a normal smoker otherwise.");
		lore.add(MineItems.descColor+"- Uses less power then the typical Electric Furnace.");
		return lore;
	}

	public static void addDevice(){
		// Registered under the spaced name, which the constructor also uses as deviceName.
		MinetorioListener.deviceClasses.put(classSpacedNamed, ElectricSmoker.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ElectricSmoker(null).getDeviceStack(), false);
		//add recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 2));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(new ElectricFurnace(null).getDeviceStack());
		RecipeUtils.addDefaultRecipe(new ElectricSmoker(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	//hash -> item, item
	private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<ItemStack, ItemStack>();
	/**
	 * Kept apart from the furnace caches of the same names, so smoking and smelting results never
	 * mix; unlike the furnace, there is no charcoal preload or sand special case.
	 */
	private static HashSet<SmokingRecipe> cachedSmeltingRecipes = new HashSet<SmokingRecipe>();
	private static int smeltingCacheSize = 0;

	@SuppressWarnings("deprecation")
	private static void buildSmeltingCache(){
		cachedSmeltingRecipes.clear();
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while(iter.hasNext()){
			Recipe recipe = iter.next();
			if(recipe instanceof SmokingRecipe fr){
				cachedSmeltingRecipes.add(fr);
			}
		}
		smeltingCacheSize = cachedSmeltingRecipes.size();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public ItemStack getSmeltingResult(ItemStack input){
		// A server with no smoking recipes leaves the size at zero, so the set is rebuilt on every
		// lookup; inputs with no smoking recipe are also searched again on each call.
		if(smeltingCacheSize == 0){
			buildSmeltingCache();
		}
		// Keyed by a one-item copy, so the amount and later changes of the slot's stack do not matter.
		input = input.clone();
		input.setAmount(1);
		if(furnaceSmeltingResults.containsKey(input)){
			return furnaceSmeltingResults.get(input);
		}else{
			ItemStack result = null;
			for(SmokingRecipe fr : new HashSet<SmokingRecipe>(cachedSmeltingRecipes)){
				ItemStack recipeInput = fr.getInput();
				if(recipeInput.isSimilar(input)){
					result = fr.getResult();
					break;
				}
			}
			if(result != null){
				furnaceSmeltingResults.put(input, result);
			}
			return result;
		}
	}
}
