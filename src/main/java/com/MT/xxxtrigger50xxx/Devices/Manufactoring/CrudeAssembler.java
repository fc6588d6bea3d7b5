/*
 * Runs a crafting station that turns items from nine input slots (plus an optional stored liquid)
 * into one selected recipe's result in three output slots. updateUI draws the chest view, and a
 * click on slot 22 opens the recipe selector while a click on slot 4 builds a shopping list for
 * the player. Each timed action picks a power mode from what the grid holds and then calls
 * produceCraft, which checks, consumes and outputs. The transient last* fields carry the latest
 * recipe and stock totals from produceCraft into the info item that updateUI draws.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CrudeAssembler extends Device{

	/**
	 * Key under which addDevice registers this class; the constructor also copies it into
	 * deviceName, which action and produceCraft compare against the literal "Crude Assembler".
	 */
	private static String classSpacedNamed = "Crude Assembler";
	private static final long serialVersionUID = 7571974070728037992L;
	/**
	 * Null means no recipe is chosen; unlike the last* fields it is not transient, so the choice
	 * survives serialization.
	 */
	private String selectedRecipeID = null;
	/**
	 * Recipe type handed to the selector opened from slot 22, which limits the recipes this
	 * assembler can pick.
	 */
	public MTRecipe.RecipeType aseemblerType = MTRecipe.RecipeType.CRUDE;

	public CrudeAssembler(Location loc) {
		super(loc);
		
		this.setMaterial("CRAFTING_TABLE");
		deviceName = classSpacedNamed;
		
		setActionTimer(5); //Seconds between actions.
		
		setGridRange(0);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(0); //How much power is required to be connected to a grid.
		setActionPower(0);
		
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		// Each pass adds one slot from each of the three rows, so i = 0..2 gives 0, 9, 18, 1, 10,
		// 19, 2, 11, 20: the left three columns of the 3-row view.
		for(int i = 0; i <= 2; i++) {
			inputSlots.add(i); inputSlots.add(9+i); inputSlots.add(18+i); //Column 1-3.
		}
		setInputSlots(inputSlots);
		setNeedsPower(false);
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15); outputSlots.add(16); outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		// Only input and output slots accept clicks; panes, slot 4 and slot 22 are drawn by
		// updateUI.
		ArrayList<Integer> allSlots = new ArrayList<Integer>();
		allSlots.addAll(inputSlots); allSlots.addAll(outputSlots);
		setClickableSlots(allSlots);
		
		//Pollution per action if possible.
		setPollutionGen(10);
		updateDeviceHeadItem();
		this.displayRotationOffset = 180;
		this.aseemblerType = MTRecipe.RecipeType.CRUDE;
	}
	
	public int getGridScore() {return 3;}
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		return lore;
	}

	/**
	 * Totals keyed by ItemStack, filled by produceCraft, updateLastIngredients and the slot 4
	 * click, and read only when updateUI builds the info lore.
	 */
	private transient HashMap<ItemStack, Integer> lastIngredients = new HashMap<ItemStack, Integer>();
	private transient HashMap<ItemStack, Integer> lastStored = new HashMap<ItemStack, Integer>();
	public transient ItemStack lastResult;
	public void updateUI() {
		if (this.inv == null) { 
			// Built once and reused, so later calls only rewrite slot contents.
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + "Crafter", 3, "Crafter");
		}
		Inventory inv = this.inv;
		ItemStack pane = MainMenu.createWhitePane();
		inv.setItem(3, pane); inv.setItem(5, pane);
		inv.setItem(12, pane); inv.setItem(13, pane); inv.setItem(14, pane);
		inv.setItem(21, pane); inv.setItem(23, pane);
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane); inv.setItem(7, pane); inv.setItem(8, pane);
		inv.setItem(24, pane); inv.setItem(25, pane); inv.setItem(26, pane);
		
		ItemStack targetCraft = TUItems.createItem(Material.BARRIER, ChatColor.RED + "" + ChatColor.BOLD + "No Recipe Selected", TUItems.basicLore(MineUtil.colon(" Click", "Change Recipe")));
		MTRecipe recipe = null;
		if (this.getSelectedRecipeID() != null) {
			recipe = RecipeUtils.getRecipe(this.getSelectedRecipeID());
			if (recipe != null) {
				targetCraft = recipe.getResult();
				TUItems.addLore(targetCraft, ChatColor.GOLD + " Click: " + ChatColor.WHITE + "Change Recipe");
			}
		} else TUItems.setModelData(targetCraft, 9522);
		inv.setItem(22, targetCraft);
		
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold() + "Device Information", new ArrayList<String>());
		infoStack = TUItems.setModelData(infoStack, 9525);
		if (recipe != null) {
			TUItems.addLore(infoStack, crafterLore(this, recipe.getResult(), lastIngredients, lastStored));
		} else TUItems.addLore(infoStack, ChatColor.RED + " No Recipe Selected");
		// Liquid lore has three states: enough (green check), some but too little (yellow mark
		// with the full amount), or none (red mark with the shortfall, e.g. needs 100, stores 0,
		// shows 100).
		if (recipe != null && recipe.getRecipeLiquid() != null) {
			ArrayList<String> lore = new ArrayList<String>();
			lore.add(" ");
			lore.add(MineUtil.colon(" " + recipe.getRecipeLiquid(), "" + getStoredLiquid(recipe.getRecipeLiquid())));
			
			if (hasLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount())) {
				lore.add("  " + MineItems.checkMark + ChatColor.GREEN + " " + recipe.getLiquidAmount() + " " + recipe.getRecipeLiquid());
			} else if (getStoredLiquid(recipe.getRecipeLiquid()) > 0) {
				lore.add("  " + ChatColor.YELLOW + "" + ChatColor.BOLD + ChatColor.stripColor(MineItems.xMark) + ChatColor.YELLOW + " " + recipe.getLiquidAmount() + " " + recipe.getRecipeLiquid());
			} else lore.add("  " + MineItems.xMark + " " + ChatColor.RED + (recipe.getLiquidAmount() - getStoredLiquid(recipe.getRecipeLiquid())) + " " + recipe.getRecipeLiquid());
			
			
			TUItems.addLore(infoStack, lore);
		}
		inv.setItem(4, infoStack);
	}

	/**
	 * lastResult is transient, so serialization drops it; it is rebuilt here from the saved recipe
	 * ID for the icon that visualUpdate draws.
	 */
	public void postCreate(boolean isFirstTime) {
		this.lastResult = null;
		MTRecipe recipe = RecipeUtils.getRecipe(this.selectedRecipeID);
		if (recipe != null) {lastResult = recipe.getResult();}
	}
	@Override public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdateAssembler(nearbyPlayer, this.lastResult);
	}
	
	public void action() {
		// With idle power 0 the device runs without any grid; otherwise the grid must hold the
		// action power. The base type sets its power below, from the grid it has now.
		if (getIdlePower() == 0 || deviceName.equals("Crude Assembler") || (getGrid() != null && getGrid().hasPower(getActionPower()))) {} 
		else { setFailReason("Need Power"); return; }
		
		// Only the Crude Assembler switches modes: with 3 power on its grid it runs every 5
		// seconds and uses 3 power, otherwise every 15 seconds for free. produceCraft reads the
		// action power set here.
		if (deviceName.equals("Crude Assembler")) {
			if (getGrid() != null && getGrid().hasPower(3)) {
				setActionTimer(5); //Seconds between actions.
				setIdlePower(1); //How much power is required to be connected to a grid.
				setActionPower(3);
			} else {
				setActionTimer(15); //Seconds between actions.
				setIdlePower(0); //How much power is required to be connected to a grid.
				setActionPower(0);
			}
		}
		
		// One free output slot is needed before any ingredients are checked.
		if (this.getOutputSlot() == -1) {this.setFailReason("Output Full");return;}
		produceCraft();
	}
	
	public void produceCraft() {
		if (this.getSelectedRecipeID() == null) {this.setFailReason("No Recipe Selected");return;}
		MTRecipe recipe = RecipeUtils.getRecipe(selectedRecipeID);
		if (recipe == null) {this.setFailReason("Invalid Recipe Selected");return;}
		
		ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
		if (recipe.getRecipeLiquid() != null) {
			// Too little liquid returns without a fail reason, unlike the checks above.
			if (!hasLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount())) {return;}
		}
		
		// Called before totaling so the totals use the ingredient choices it settles on.
		updateCraftingMaterialChoices(ings);
		
		HashMap<ItemStack , Integer> recipeItems = getTotaledStacks(ings);
		HashMap<ItemStack , Integer> storedItems = getTotaledStacks(getInputItemsAsClones());
		// Saved before the sufficiency check so the info lore shows progress even when a craft is
		// not possible yet.
		lastIngredients = recipeItems; lastStored = storedItems; 
		lastResult = recipe.getResult();
		// Any ingredient below its total stops the craft silently; nothing has been removed at
		// this point.
		for (ItemStack neededStack : new ArrayList<ItemStack>(recipeItems.keySet())) {
			if (storedItems.getOrDefault(neededStack, 0) < recipeItems.get(neededStack)) {
				return;
			}
		}
		if (recipe.getBucketIngredientCount() > 0) {
			// At least two free slots are required, one for the result and one for the returned
			// empty buckets.
			if (openSlotCount() <= 1) {this.setFailReason("No ouput space for buckets"); return;}
		}
		
		// Removal runs only after every check has passed, so a failed craft never takes part of
		// the ingredients.
		for (ItemStack neededItem : new ArrayList<ItemStack>(recipeItems.keySet())) {
			int amount = recipeItems.get(neededItem);
			TUMaths.removeStackAmount(getInventory(), neededItem, amount);
			if (getGrid() != null) {getGrid().logItem(neededItem, -amount);}
		}
		if (recipe.getRecipeLiquid() != null) {
			removeLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount());
		}
		// The grid log counts one crafted item, whatever the result stack's amount.
		getInventory().setItem(getOutputSlot(), recipe.getResult());
		if (getGrid() != null) {getGrid().logItem(recipe.getResult(), 1);}
		
		//Play a sound if the player is nearby.
		if (MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 16.0)) {
			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1);}
		
		if (recipe.getBucketIngredientCount() > 0) {
			getInventory().setItem(getOutputSlot(), new ItemStack(Material.BUCKET, recipe.getBucketIngredientCount()));
			if (getGrid() != null) {getGrid().logItem(new ItemStack(Material.BUCKET), recipe.getBucketIngredientCount());}
		}
		// A Crude Assembler in free mode (action power 0) or without a grid uses no power; any
		// other deviceName always takes power from its grid.
		if (deviceName.equals("Crude Assembler")) {
			if (this.getActionPower() != 0 && getGrid() != null) {
				this.setConsumingPower(true); this.getGrid().consumePower(this, getActionPower());
			}
		} else {
			this.setConsumingPower(true); this.getGrid().consumePower(this, getActionPower());
		}
	}

	/**
	 * Slot 22 opens the recipe selector; the slot 4 branch below then does not match, so nothing
	 * more happens.
	 */
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 22) {
			Player player = (Player)event.getWhoClicked();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1.0f, 1f);
			RecipeUtils.openRecipeSelector(player, this, this.aseemblerType);
		}
		Player player = (Player)event.getWhoClicked();
		// Slot 4 turns the recipe into a shopping list of whatever the inputs still lack.
		if (event.getSlot() == 4) {
			if (this.getSelectedRecipeID() == null) {return;}
			MTRecipe recipe = RecipeUtils.getRecipe(this.selectedRecipeID);
			if (recipe == null) {return;}
			ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
			updateCraftingMaterialChoices(ings);
			HashMap<ItemStack , Integer> recipeItems = getTotaledStacks(ings);
			lastIngredients = recipeItems;
			
			ArrayList<ItemStack> needed = new ArrayList<ItemStack>();
			for (ItemStack stack : recipeItems.keySet()) {ItemStack need = stack.clone(); need.setAmount(recipeItems.get(stack)); needed.add(need);}
			if (needed.size() > 0) {
				PlayerData pd = PlayerData.getPlayerData(event.getWhoClicked().getUniqueId().toString());
				// Each input stack reduces every similar need, e.g. a need of 4 iron with 3 stored
				// leaves 1; needs at 0 or below are dropped next.
				for (ItemStack stack : this.getInputItemsAsClones()) {
					for (ItemStack need : needed) {
						if (need.isSimilar(stack)) {
							need.setAmount(need.getAmount() - stack.getAmount());
						}
					}
				}
				for (ItemStack need : new ArrayList<ItemStack>(needed)) {
					if (need.getAmount() <= 0) {
						needed.remove(need);
					}
				}
				pd.setGroceryList(needed, recipe.getResult(), this.deviceName);
				if (needed.size() == 0) {MineUtil.sendMessage(player, "This device has all required ingredients already!");}
			}
			player.playSound(player, Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 1f);
			
			return;
		}
	}
	
	/**
	 * Registers the class under its name and builds the guide item from an instance made with a
	 * null location.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CrudeAssembler.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new CrudeAssembler(null).getDeviceStack(), false);
	}

	public String getSelectedRecipeID() {return selectedRecipeID;}
	public void setSelectedRecipeID(String selectedRecipeID) {this.selectedRecipeID = selectedRecipeID;}

	/**
	 * Refreshes the lore totals the same way produceCraft does, but without updating material
	 * choices or lastResult.
	 */
	public void updateLastIngredients() {
		MTRecipe recipe = RecipeUtils.getRecipe(this.selectedRecipeID);
		if (recipe == null) {return;}
		ArrayList<ItemStack> ings = recipe.getIngredientsRemoveLiquids();
		HashMap<ItemStack , Integer> recipeItems = getTotaledStacks(ings);
		HashMap<ItemStack , Integer> storedItems = getTotaledStacks(getInputItemsAsClones());
		lastIngredients = recipeItems; lastStored = storedItems; 
	}
}
