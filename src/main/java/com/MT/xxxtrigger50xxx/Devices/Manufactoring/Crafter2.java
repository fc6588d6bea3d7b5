/*
 * Fills its inventory UI and, on each action, looks up the server's recipes for the target item.
 * It tries each shaped or shapeless recipe in turn until one can be paid for from the input grid.
 * The crafting is done in two stages. First it reserves an ingredient unit for each recipe choice
 * and runs a dry check that the result and any leftover containers fit the three output slots.
 * Only after both pass does it take the ingredients, put in the outputs and use grid power. The
 * fail reason set here is also shown in the UI.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * Auto crafter: crafts the item placed in slot 22 by the server's own crafting recipes, taking
 * the ingredients from the 3x3 grid on the left and putting the result into slots 15-17. With the
 * config "Autocrafter Disable Custom Items" on, plug-in items are neither crafted nor used as
 * ingredients.
 */
public class Crafter2 extends Device {

	private static final long serialVersionUID = -6203184457123651810L;
	private static String classSpacedNamed = "Auto Crafter";

	public Crafter2(Location loc) {
		super(loc);
		setMaterial("FLETCHING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(3);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(true);
		setIdlePower(1);
		setActionPower(3);
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		// Adds the three left columns of a 9-wide, 3-row inventory: 0, 9, 18, then 1, 10, 19, then
		// 2, 11, 20.
		for (int i = 0; i <= 2; i++) {
			inputSlots.add(i); inputSlots.add(9 + i); inputSlots.add(18 + i);
		}
		setInputSlots(inputSlots);
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15); outputSlots.add(16); outputSlots.add(17);
		setOutputSlots(outputSlots);
		ArrayList<Integer> clickable = new ArrayList<Integer>();
		clickable.addAll(inputSlots); clickable.addAll(outputSlots);
		// Slot 22 holds the target item, so players must be able to click it even though it is
		// neither input nor output.
		clickable.add(22);
		setClickableSlots(clickable);
		setPollutionGen(2);
		updateDeviceHeadItem();
	}

	@Override
	public int getGridScore() {return 3;}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor + "- Crafts vanilla crafting recipes automatically.");
		lore.add(MineItems.descColor + "- Place the item to craft in the bottom middle slot.");
		lore.add(MineItems.descColor + "- Ingredients go into the 3x3 grid on the left.");
		return lore;
	}

	@Override
	public void updateUI() {
		// Creates the three-row inventory on first use and reuses it after that.
		if (this.inv == null) {
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + "Auto Crafter", 3, "Crafter");
		}
		Inventory inv = this.inv;
		ItemStack pane = MainMenu.createWhitePane();
		// The panes fill every slot that is not an input, an output, the information slot 4 or the
		// target slot 22.
		inv.setItem(3, pane); inv.setItem(5, pane);
		inv.setItem(12, pane); inv.setItem(13, pane); inv.setItem(14, pane);
		inv.setItem(21, pane); inv.setItem(23, pane);
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane); inv.setItem(7, pane); inv.setItem(8, pane);
		inv.setItem(24, pane); inv.setItem(25, pane); inv.setItem(26, pane);

		ArrayList<String> lore = new ArrayList<String>();
		ItemStack target = getTargetCraft();
		if (target != null) {
			lore.add(ChatColor.GOLD + " Crafting: " + ChatColor.WHITE + itemName(target));
		} else {
			lore.add(ChatColor.RED + " Place the item to craft below.");
		}
		lore.add(ChatColor.GOLD + " Craft Time: " + ChatColor.WHITE + getActionTimer() + "s");
		if (!getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " - " + getFailReason());
		}
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold() + "Device Information", lore);
		infoStack = TUItems.setModelData(infoStack, 9525);
		inv.setItem(4, infoStack);
	}

	private static String itemName(ItemStack stack) {
		// Uses the display name with colour codes stripped, or the material's enum name when there
		// is none.
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		return stack.getType().toString();
	}

	/**
	 * One of the item in slot 22, or null.
	 */
	public ItemStack getTargetCraft() {
		ItemStack stack = getInventory().getItem(22);
		if (!TUItems.isValid(stack)) return null;
		// The stack is cloned so that setting the amount to 1 does not change the stack lying in
		// slot 22.
		ItemStack target = stack.clone();
		target.setAmount(1);
		return target;
	}

	private boolean customItemsDisabled() {
		return MineMain.getPlugin().getConfig().getBoolean("Autocrafter Disable Custom Items");
	}

	@Override
	public void action() {
		if (!isPowered()) {setFailReason("Need Power"); return;}
		if (!getGrid().hasPower(getActionPower())) {setFailReason("Not enough power"); return;}
		ItemStack target = getTargetCraft();
		if (target == null) {setFailReason("No Target Craft"); return;}
		if (customItemsDisabled() && MineItems.isMinetorioItem(target)) {setFailReason("Custom items disabled"); return;}

		boolean hasRecipe = false;
		// Bukkit returns every recipe whose result matches the target, including furnace and other
		// kinds that getChoices turns away.
		for (Recipe recipe : Bukkit.getRecipesFor(target)) {
			ArrayList<RecipeChoice> needed = getChoices(recipe);
			if (needed == null) continue;
			hasRecipe = true;
			// A true result from craft ends the search. That happens both when an item was crafted
			// and when the output was full, so other recipes are tried only while ingredients are
			// missing.
			if (craft(recipe.getResult(), needed)) {
				return;
			}
		}
		if (!hasRecipe) {setFailReason("No crafting recipe"); return;}
		// An earlier fail reason, such as "No output space", is kept; "Missing ingredients" is set
		// only when the reason is "None".
		if (getFailReason().equals("None")) setFailReason("Missing ingredients");
	}

	/**
	 * The ingredient choices of a shaped or shapeless recipe, one per grid item; null for other
	 * recipes.
	 */
	private ArrayList<RecipeChoice> getChoices(Recipe recipe) {
		ArrayList<RecipeChoice> needed = new ArrayList<RecipeChoice>();
		if (recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe) recipe;
			Map<Character, RecipeChoice> choices = shaped.getChoiceMap();
			// Walks the shape row by row. A character that has no choice in the map, such as a
			// blank position, adds nothing. For example, the shape "II ", "IS ", " S " gives four
			// choices.
			for (String row : shaped.getShape()) {
				for (char c : row.toCharArray()) {
					RecipeChoice choice = choices.get(c);
					if (choice != null) needed.add(choice);
				}
			}
			return needed;
		}
		if (recipe instanceof ShapelessRecipe) {
			needed.addAll(((ShapelessRecipe) recipe).getChoiceList());
			return needed;
		}
		return null;
	}

	/**
	 * Finds an input item for every choice; when all are found and the result fits, uses them up
	 * and puts the result (and the containers left over, e.g. empty buckets) into the output.
	 */
	private boolean craft(ItemStack result, ArrayList<RecipeChoice> needed) {
		ArrayList<ItemStack> inputs = getInputItems();
		// Keyed by object identity, so two equal-looking stacks in different slots are counted
		// apart, each against its own amount.
		IdentityHashMap<ItemStack, Integer> used = new IdentityHashMap<ItemStack, Integer>();
		for (RecipeChoice choice : needed) {
			ItemStack found = null;
			for (ItemStack input : inputs) {
				if (customItemsDisabled() && MineItems.isMinetorioItem(input)) continue;
				// This is what is left of the stack after earlier choices reserved from it. A
				// stack of 2 planks can serve two choices, and a third choice must find another
				// stack.
				int left = input.getAmount() - used.getOrDefault(input, 0);
				if (left > 0 && choice.test(input)) {
					found = input;
					break;
				}
			}
			// Nothing has been changed yet, because so far the units have only been counted in the
			// used map.
			if (found == null) return false;
			used.put(found, used.getOrDefault(found, 0) + 1);
		}

		ArrayList<ItemStack> outputs = new ArrayList<ItemStack>();
		outputs.add(result.clone());
		for (ItemStack input : used.keySet()) {
			Material remaining = input.getType().getCraftingRemainingItem();
			// Adds one leftover container per unit used. For example, two water buckets used leave
			// two empty buckets.
			if (remaining != null) outputs.add(new ItemStack(remaining, used.get(input)));
		}
		// This returns true although nothing was crafted, so the action stops instead of trying
		// another recipe.
		if (!fitsOutput(outputs)) {setFailReason("No output space"); return true;}

		for (ItemStack input : used.keySet()) {
			// Takes the reserved amounts off the very stacks that getInputItems returned.
			logItem(input, -used.get(input));
			input.setAmount(input.getAmount() - used.get(input));
		}
		for (ItemStack out : outputs) {
			addToOutput(out);
		}
		logItem(result.clone());
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		setFailReason("None");
		if (MinetorioListener.isPlayerNearbyOPT(getLocationREADONLY(), 16.0)) {
			getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1.0f);
		}
		return true;
	}

	/**
	 * Runs a dry test on clones of the output slots, so the real inventory is left as it is. Each
	 * output sees the room that the earlier ones have already filled.
	 */
	private boolean fitsOutput(ArrayList<ItemStack> outputs) {
		ItemStack[] slots = new ItemStack[getOutSlots().size()];
		for (int i = 0; i < slots.length; i++) {
			ItemStack stack = getInventory().getItem(getOutSlots().get(i));
			slots[i] = TUItems.isValid(stack) ? stack.clone() : null;
		}
		for (ItemStack out : outputs) {
			if (!addTo(slots, out.clone())) return false;
		}
		return true;
	}

	private void addToOutput(ItemStack out) {
		ItemStack[] slots = new ItemStack[getOutSlots().size()];
		for (int i = 0; i < slots.length; i++) {
			ItemStack stack = getInventory().getItem(getOutSlots().get(i));
			// Here the live stacks are used, so merging into a similar stack changes the inventory
			// at once. New stacks are written back with setItem below.
			slots[i] = TUItems.isValid(stack) ? stack : null;
		}
		if (addTo(slots, out)) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) getInventory().setItem(getOutSlots().get(i), slots[i]);
			}
		}
	}

	/**
	 * Merges the stack into the slot array (similar stacks first, then empty slots); true when it
	 * all fitted.
	 */
	private static boolean addTo(ItemStack[] slots, ItemStack stack) {
		// First tops up similar stacks, then fills empty slots. For example, with slots [16
		// cobblestone, empty, empty] and 60 more cobblestone, the first slot takes 48 and reaches
		// 64, and the second slot gets 12.
		int left = stack.getAmount();
		for (int i = 0; i < slots.length && left > 0; i++) {
			if (slots[i] != null && slots[i].isSimilar(stack)) {
				int room = slots[i].getMaxStackSize() - slots[i].getAmount();
				int move = Math.min(room, left);
				if (move > 0) {
					slots[i].setAmount(slots[i].getAmount() + move);
					left -= move;
				}
			}
		}
		for (int i = 0; i < slots.length && left > 0; i++) {
			if (slots[i] == null) {
				ItemStack put = stack.clone();
				int move = Math.min(stack.getMaxStackSize(), left);
				put.setAmount(move);
				slots[i] = put;
				left -= move;
			}
		}
		// When false, the array may already be partly changed. fitsOutput only ever passes clones
		// of the slots.
		return left <= 0;
	}

	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.CRAFTING_TABLE));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 5));
		// Registers the crafting recipe for the device item. The item is built from a throwaway
		// Crafter2 that has no location.
		RecipeUtils.addDefaultRecipe(new Crafter2(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
	}
}
