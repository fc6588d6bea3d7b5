/*
 * Registers the plug-in's built-in recipes and builds the two chest screens that show recipes from
 * the MTRecipe.allRecipes registry. Registration derives an id from each result and tier, then
 * creates and saves an MTRecipe unless that id is already present. Both screens list recipes
 * sorted by id and tag each shown result with its recipe id in persistent data under one shared
 * key. A click reads that id back and looks the recipe up again. The selector writes the picked
 * recipe into an assembler. The viewer lays a recipe's ingredients into a 3x3 grid beside a 3x3
 * scrolling list.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.CrudeAssembler;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Recipe registry access and the recipe screens: the selector of an assembler and the recipe
 * viewer (RecipeViewer).
 */
public class RecipeUtils {

	/**
	 * A new key is built on each call, but always from the same plugin and name, so the tag
	 * written while drawing an item matches the key used when it is clicked.
	 */
	private static NamespacedKey recipeKey() {
		return new NamespacedKey(MineMain.getPlugin(), "mt-recipe");
	}

	/**
	 * Registers a built-in recipe under the id "default_<NAME>_<TYPE>", NAME being the plain
	 * display name (or material) of the result in upper case with underscores. A recipe already
	 * loaded under that id is kept as it is, and nothing is added while the config "Populate
	 * Default Recipes" is off.
	 */
	public static void addDefaultRecipe(ItemStack result, ArrayList<ItemStack> ingredients, MTRecipe.RecipeType craftedIn, boolean premium) {
		// Example: a result named "Iron Plate" crafted in CRUDE gets the id
		// "default_IRON_PLATE_CRUDE"; a second recipe with the same result and tier would reuse
		// that id and be skipped.
		addDefaultRecipe("default_" + getRecipeName(result) + "_" + craftedIn.toString(), result, ingredients, craftedIn, premium);
	}

	/**
	 * Registers the built-in recipes of the plug-in's own items (the devices register theirs in
	 * their addDevice/addRecipe methods). Liquids are given as "LIQUID:<type>:<amount>" markers,
	 * so those recipes need an assembler with liquid tanks (the Advanced Assembler).
	 */
	public static void populateDefaultItemRecipes() {
		// Short aliases for the three assembler tiers used below.
		MTRecipe.RecipeType crude = MTRecipe.RecipeType.CRUDE;
		MTRecipe.RecipeType basic = MTRecipe.RecipeType.BASIC;
		MTRecipe.RecipeType advanced = MTRecipe.RecipeType.ADVANCED;

		// The amount passed to item(...) is the stack size, so the Copper Cable recipe yields 2
		// cables from 1 plate, and Iron Gear Wheel costs 2 plates.
		itemRecipe(item("Iron Plate", 1), crude, new ItemStack(Material.IRON_INGOT));
		itemRecipe(item("Copper Plate", 1), crude, new ItemStack(Material.COPPER_INGOT));
		itemRecipe(item("Iron Gear Wheel", 1), crude, item("Iron Plate", 2));
		itemRecipe(item("Copper Cable", 2), crude, item("Copper Plate", 1));
		itemRecipe(item("Electronic Circuit", 1), crude, item("Iron Plate", 1), item("Copper Cable", 3));
		itemRecipe(item("Automation Science Pack", 1), crude, item("Copper Plate", 1), item("Iron Gear Wheel", 1));
		itemRecipe(item("Mover", 1), crude, item("Electronic Circuit", 1), item("Iron Gear Wheel", 1), item("Iron Plate", 1));
		itemRecipe(item("Wire Tool", 1), crude, item("Copper Cable", 2));
		itemRecipe(item("Pipe Tool", 1), crude, item("Iron Plate", 2), new ItemStack(Material.STICK));

		// Basic-tier recipes; several use crude-tier products such as Electronic Circuit and Mover
		// as ingredients.
		itemRecipe(item("Logistic Science Pack", 1), basic, item("Electronic Circuit", 1), item("Iron Gear Wheel", 1), item("Mover", 1));
		itemRecipe(item("Steel Plate", 1), basic, item("Iron Plate", 5), new ItemStack(Material.COAL));
		itemRecipe(item("Engine Unit", 1), basic, item("Steel Plate", 1), item("Iron Gear Wheel", 1), item("Iron Plate", 2));
		itemRecipe(item("Seismic Charge", 1), basic, new ItemStack(Material.TNT), item("Electronic Circuit", 1));
		itemRecipe(item("Liquid Barrel", 1), basic, item("Steel Plate", 1), new ItemStack(Material.BARREL));
		itemRecipe(item("Land Mine", 2), basic, item("Steel Plate", 1), new ItemStack(Material.GUNPOWDER, 2));

		// Advanced-tier recipes; the liquid(...) entries become marker ingredients that the viewer
		// later rewrites as "Requires <amount> <type>".
		itemRecipe(item("Plastic Bar", 2), advanced, new ItemStack(Material.COAL), liquid(Device.LiquidType.PETROL, 20));
		itemRecipe(item("Advanced Circuit", 1), advanced, item("Electronic Circuit", 2), item("Plastic Bar", 2), item("Copper Cable", 4));
		itemRecipe(item("Processing Unit", 1), advanced, item("Electronic Circuit", 4), item("Advanced Circuit", 2), liquid(Device.LiquidType.SULFURIC_ACID, 5));
		itemRecipe(item("Electric Engine Unit", 1), advanced, item("Engine Unit", 1), item("Electronic Circuit", 2), liquid(Device.LiquidType.LUBRICANT, 15));
		itemRecipe(item("Low Density Structure", 1), advanced, item("Steel Plate", 2), item("Copper Plate", 5), item("Plastic Bar", 1));
		itemRecipe(item("Chemical Science Pack", 2), advanced, item("Engine Unit", 2), item("Advanced Circuit", 3), liquid(Device.LiquidType.SULFURIC_ACID, 10));
		itemRecipe(item("Utility Science Pack", 3), advanced, item("Processing Unit", 2), item("Electric Engine Unit", 1), item("Low Density Structure", 3));
		itemRecipe(item("Logistic Robot", 1), advanced, item("Electric Engine Unit", 1), item("Advanced Circuit", 2), item("Steel Plate", 1));
		itemRecipe(item("Exoskeleton", 1), advanced, item("Steel Plate", 10), item("Processing Unit", 4), item("Electric Engine Unit", 4));
		itemRecipe(item("Empty Gas Canister", 1), advanced, item("Steel Plate", 2), new ItemStack(Material.GLASS));
		itemRecipe(item("SAM Missile", 1), advanced, item("Electronic Circuit", 1), item("Steel Plate", 2), new ItemStack(Material.TNT, 2));
		itemRecipe(item("Railgun Round", 2), advanced, item("Steel Plate", 2), item("Copper Cable", 2));

		// Gunpowder from flint ("Flint Powder") and solid fuel from oil products ("Oil Technology");
		// MTRecipe.getRequiredTech knows these ids.
		itemRecipe(new ItemStack(Material.GUNPOWDER, 2), advanced, new ItemStack(Material.FLINT, 2), new ItemStack(Material.CHARCOAL));
		// These three share the result (2 coal) and the tier, so the generated id would be
		// "default_COAL_ADVANCED" for each and only the first would be stored; explicit ids keep
		// all three apart.
		addDefaultRecipe("default_SF-1", new ItemStack(Material.COAL, 2), ingredients(liquid(Device.LiquidType.LIGHTOIL, 20)), advanced, false);
		addDefaultRecipe("default_SF-2", new ItemStack(Material.COAL, 2), ingredients(liquid(Device.LiquidType.HEAVYOIL, 40)), advanced, false);
		addDefaultRecipe("default_SF-3", new ItemStack(Material.COAL, 2), ingredients(liquid(Device.LiquidType.PETROL, 20)), advanced, false);
	}

	/**
	 * The liquid marker MTRecipe reads: a water bucket named "LIQUID:<type>:<amount>".
	 */
	private static ItemStack liquid(Device.LiquidType type, int amount) {
		// The bucket only carries the name; e.g. PETROL with 20 becomes "LIQUID:PETROL:20", and
		// RecipeViewer.populateRecipes splits that name on ':' and reads parts 1 and 2.
		ItemStack bucket = new ItemStack(Material.WATER_BUCKET);
		ItemMeta im = bucket.getItemMeta();
		im.setDisplayName("LIQUID:" + type.toString() + ":" + amount);
		bucket.setItemMeta(im);
		return bucket;
	}

	/**
	 * A null return here makes itemRecipe drop the whole recipe.
	 */
	private static ItemStack item(String name, int amount) {
		return MineItems.getIndustrialItem(name, amount);
	}

	/**
	 * Copies the varargs into the ArrayList form that MTRecipe's constructor and addDefaultRecipe
	 * take.
	 */
	private static ArrayList<ItemStack> ingredients(ItemStack... stacks) {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		for (ItemStack stack : stacks) {
			ings.add(stack);
		}
		return ings;
	}

	/**
	 * Skips the recipe when the result or an ingredient is not in the item catalogue.
	 */
	private static void itemRecipe(ItemStack result, MTRecipe.RecipeType type, ItemStack... ings) {
		// One null result or ingredient drops the whole recipe instead of registering it with a
		// missing part.
		if (result == null) return;
		for (ItemStack ing : ings) {
			if (ing == null) return;
		}
		addDefaultRecipe(result, ingredients(ings), type, false);
	}

	private static void addDefaultRecipe(String id, ItemStack result, ArrayList<ItemStack> ingredients, MTRecipe.RecipeType craftedIn, boolean premium) {
		// The config key is read on every call and defaults to true when absent, so recipes are
		// populated unless it is explicitly false.
		if (!MineMain.getPlugin().getConfig().getBoolean("Populate Default Recipes", true)) return;
		// An id already in the registry wins, so running population again adds no duplicates and
		// leaves the existing entry untouched.
		if (MTRecipe.allRecipes.containsKey(id)) return;
		MTRecipe recipe = new MTRecipe(result, ingredients, craftedIn, premium, id);
		// The default flag is set before save so the stored recipe carries it.
		recipe.setDefaultRecipe(true);
		recipe.save();
	}

	private static String getRecipeName(ItemStack result) {
		// The material name is the fallback, e.g. plain gunpowder gives "GUNPOWDER".
		String name = result.getType().toString();
		if (result.hasItemMeta() && result.getItemMeta().hasDisplayName()) {
			name = ChatColor.stripColor(result.getItemMeta().getDisplayName());
		}
		// Colour codes are stripped first, then e.g. " Iron Plate " becomes "IRON_PLATE".
		return name.trim().toUpperCase().replace(" ", "_");
	}

	public static MTRecipe getRecipe(String recipeID) {
		// The click handlers pass the tag read from an item, which is null when the key is absent;
		// that case returns null without a lookup.
		if (recipeID == null) return null;
		return MTRecipe.allRecipes.get(recipeID);
	}

	/**
	 * Recipes of that type (all for NONE or null), ordered by id.
	 */
	private static ArrayList<MTRecipe> getRecipes(MTRecipe.RecipeType filter) {
		ArrayList<MTRecipe> recipes = new ArrayList<MTRecipe>();
		for (MTRecipe recipe : MTRecipe.allRecipes.values()) {
			// NONE or null acts as a wildcard and keeps every recipe.
			if (filter == null || filter.equals(MTRecipe.RecipeType.NONE) || filter.equals(recipe.getType())) {
				recipes.add(recipe);
			}
		}
		// Sorting fixes the order independent of map iteration, so a scroll index maps to the same
		// recipe each time the page is redrawn.
		recipes.sort(Comparator.comparing(MTRecipe::getRecipeID));
		return recipes;
	}

	/**
	 * The first recipe whose result is the item, or null.
	 */
	private static MTRecipe getRecipeFor(ItemStack stack) {
		// isSimilar ignores stack size, so a focus stack of 5 still matches a recipe that yields
		// 2; with several matches, the lowest id wins.
		for (MTRecipe recipe : getRecipes(MTRecipe.RecipeType.NONE)) {
			if (recipe.getResult().isSimilar(stack)) return recipe;
		}
		return null;
	}

	private static boolean isLocked(Player player, MTRecipe recipe) {
		// With technology progression off, nothing is locked.
		if (!MineMain.useTechnology) return false;
		String tech = recipe.getRequiredTech();
		if (tech == null) return false;
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		// A player without loaded data counts as lacking the technology.
		return pd == null || !pd.hasTech(tech);
	}

	/**
	 * Builds the selector lore: a blank spacer, a heading, one gray line per item ingredient as
	 * "<amount>x <name>", and one aqua line for the liquid when the recipe has one.
	 */
	private static ArrayList<String> ingredientLore(MTRecipe recipe) {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		lore.add(MineItems.whiteBold() + " Ingredients:");
		for (ItemStack ing : recipe.getIngredientsRemoveLiquids()) {
			lore.add(ChatColor.GRAY + "  - " + ing.getAmount() + "x " + itemName(ing));
		}
		if (recipe.getRecipeLiquid() != null) {
			lore.add(ChatColor.AQUA + "  - " + recipe.getLiquidAmount() + " " + recipe.getRecipeLiquid());
		}
		return lore;
	}

	/**
	 * Uses the colour-stripped display name, else the material enum name.
	 */
	private static String itemName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		return stack.getType().toString();
	}

	/**
	 * Lists the recipes of the assembler's type; picking one sets it on the assembler and reopens
	 * the assembler. Recipes whose technology the player lacks (with technology progression on)
	 * and premium recipes in the free build are shown but cannot be picked.
	 */
	public static void openRecipeSelector(Player player, CrudeAssembler assembler, MTRecipe.RecipeType filter) {
		// The list is fixed when the screen opens; recipes added later only show after reopening.
		ArrayList<MTRecipe> recipes = getRecipes(filter);
		NamespacedKey key = recipeKey();
		// Six rows give 54 slots: a pane border in the top and bottom rows and a 36-slot scroll
		// area between them.
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Select Recipe", 6) {

			@Override
			public ItemStack defineScrolling(int index) {
				// Indexes past the end return null, leaving those scroll slots empty.
				if (index >= recipes.size()) return null;
				MTRecipe recipe = recipes.get(index);
				ItemStack stack = recipe.getResult();
				TUItems.addLore(stack, ingredientLore(recipe));
				// Premium is checked before the technology lock, so a recipe that is both premium
				// and locked shows only the premium line in the free build.
				if (recipe.isPremiumRecipe() && MineMain.isFree) {
					TUItems.addLore(stack, ChatColor.RED + "" + ChatColor.BOLD + " PREMIUM RECIPE");
				} else if (isLocked(player, recipe)) {
					TUItems.addLore(stack, ChatColor.RED + "" + ChatColor.BOLD + " LOCKED" + ChatColor.RED + " - Requires " + recipe.getRequiredTech());
				} else {
					TUItems.addLore(stack, MineUtil.colon(" Click", "Select Recipe"));
				}
				ItemMeta im = stack.getItemMeta();
				// The id tag is what the click handler uses to recover the recipe from the clicked
				// item.
				im.getPersistentDataContainer().set(key, PersistentDataType.STRING, recipe.getRecipeID());
				stack.setItemMeta(im);
				return stack;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Items without meta cannot carry the id tag, so they are ignored.
				if (!item.hasItemMeta()) return;
				MTRecipe recipe = getRecipe(item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING));
				if (recipe == null) return;
				// The lore only informs; these checks are what actually refuse a premium or locked
				// recipe when it is clicked.
				if (recipe.isPremiumRecipe() && MineMain.isFree) {
					MineUtil.sendMessage(player, "This recipe is only available in the premium version.");
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
					return;
				}
				if (isLocked(player, recipe)) {
					MineUtil.sendMessage(player, "You need the technology " + recipe.getRequiredTech() + " for this recipe.");
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
					return;
				}
				// The assembler may have been removed while this screen was open; the inventory is
				// then closed instead of writing a recipe to it.
				if (assembler.isRemoved()) {
					player.closeInventory();
					return;
				}
				// The selection and result are stored first, then the assembler's ingredient list
				// and screen are refreshed before its inventory is reopened.
				assembler.setSelectedRecipeID(recipe.getRecipeID());
				assembler.lastResult = recipe.getResult();
				assembler.updateLastIngredients();
				assembler.updateUI();
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				player.openInventory(assembler.getInventory());
			}
		};

		// Slots 0-8 form the top border row and 45-53 the bottom one.
		for (int i = 0; i < 9; i++) {
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		for (int i = 45; i < 54; i++) {
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		face.addComponent(MineUtil.createInfoComponent(4, "Pick the recipe this " + assembler.getName() + " crafts. Locked recipes need their technology researched first."));
		MineUtil.addScrollButtons(face);
		// Slot 49, the centre of the bottom row, returns to the assembler; the same removal check
		// applies as for picking a recipe.
		face.addComponent(new TUIComponent(49, MainMenu.createReturnArrow()) {
			@Override
			public void onLeftClick(Player player) {
				if (assembler.isRemoved()) {
					player.closeInventory();
					return;
				}
				assembler.updateUI();
				player.openInventory(assembler.getInventory());
			}
		});

		// Slots 9-44 are the four middle rows, so one page shows 36 recipes.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for (int i = 9; i < 45; i++) {
			slots.add(i);
		}
		face.setScrollingSlots(slots);
		face.updateScrolling();
		face.openInterface(player);
	}

	/**
	 * The recipe browser. With a focus item, its plug-in recipe is shown first and selected, or,
	 * when it has none, its vanilla crafting recipe is laid into the grid. Operators may switch to
	 * edit mode, where clicking the "crafted at" item changes the selected recipe's type.
	 */
	public static void openRecipeViewer(Player player, MTRecipe.RecipeType filter, String backLabel, ItemStack focus, boolean editMode) {
		// Records this screen as the player's last menu.
		MainMenu.lastMenu.put(player.getUniqueId(), "Recipes");
		// A null filter is treated as NONE, which shows all recipes and makes the filter lore read
		// "All".
		MTRecipe.RecipeType shownType = filter == null ? MTRecipe.RecipeType.NONE : filter;
		// Editing rights come from operator status or the "mh.admin" permission.
		boolean canEdit = player.isOp() || player.hasPermission("mh.admin");
		// A request for edit mode from a player without rights opens the normal view.
		boolean inEditMode = editMode && canEdit;

		ArrayList<MTRecipe> recipes = getRecipes(shownType);
		MTRecipe forcedRecipe = null;
		ItemStack vanillaStack = null;
		// A focus with a plug-in recipe selects that recipe; without one, a single-item copy of
		// the focus is used to look up the vanilla recipe.
		if (focus != null) {
			forcedRecipe = getRecipeFor(focus);
			if (forcedRecipe == null) {
				vanillaStack = focus.clone();
				vanillaStack.setAmount(1);
			} else if (!recipes.contains(forcedRecipe)) {
				recipes.add(forcedRecipe);
			}
		}

		ArrayList<TUIComponent> recipeComps = new ArrayList<TUIComponent>();
		ArrayList<Integer> gridSlots = new ArrayList<Integer>();
		// row * 9 steps one chest row, giving grid slots 10,11,12 / 19,20,21 / 28,29,30.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				gridSlots.add(10 + row * 9 + col);
			}
		}
		// Air placeholders reserve the grid slots; populateRecipes overwrites them when a recipe
		// is chosen.
		for (int slot : gridSlots) {
			recipeComps.add(new TUIComponent(slot, new ItemStack(Material.AIR)));
		}

		ItemStack oPane = MainMenu.createGoldPane();
		RecipeViewer face = new RecipeViewer(MineItems.uiTitle() + "Recipes", 6, forcedRecipe,
				vanillaStack, recipes, recipeKey(), recipeComps, inEditMode, canEdit, oPane);

		ArrayList<Integer> scrollSlots = new ArrayList<Integer>();
		// The list slots are 14,15,16 / 23,24,25 / 32,33,34, each exactly 4 right of a grid slot;
		// populateRecipes relies on that offset when highlighting.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				scrollSlots.add(14 + row * 9 + col);
			}
		}
		// Every other slot gets an orange pane, except the control slots 2, 38, 40, 42, 47, 49 and
		// 51, which stay free for components added here.
		for (int i = 0; i < 54; i++) {
			if (gridSlots.contains(i) || scrollSlots.contains(i)) continue;
			if (i == 2 || i == 38 || i == 40 || i == 42 || i == 47 || i == 49 || i == 51) continue;
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		for (TUIComponent comp : recipeComps) {
			face.addComponent(comp);
		}
		String back = backLabel == null ? "Main Menu" : backLabel;
		face.addComponent(MineUtil.createInfoComponent(2, "Click a recipe on the right to see its ingredients on the left. The item below the grid shows where it is crafted. The arrow returns to the " + back + "."));
		// Slot 38 starts as "Nothing Selected" (NONE) and is redrawn once a recipe is selected.
		face.addComponent(new TUIComponent(38, getCraftedAtStack(MTRecipe.RecipeType.NONE, canEdit, inEditMode)) {
			@Override
			public void onLeftClick(Player player) {
				// The component's owning interface is the RecipeViewer built above, so the cast
				// yields the current selection.
				RecipeViewer scroller = (RecipeViewer) getTuface();
				MTRecipe selected = scroller.selectedData;
				// Only in edit mode and with a selected recipe does a click do anything.
				if (!inEditMode || selected == null) return;
				// Changes the selected recipe object's type in place and redraws this item to show
				// the new place.
				MTRecipe.RecipeType next = nextCraftType(selected.getType());
				selected.setType(next);
				setLinkedStack(getCraftedAtStack(next, canEdit, inEditMode));
				createItemStack();
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		});

		ArrayList<String> filterLore = new ArrayList<String>();
		filterLore.add(MineUtil.colon(" Showing", shownType.equals(MTRecipe.RecipeType.NONE) ? "All" : shownType.toString()));
		filterLore.add(MineUtil.colon(" Click", "Next Filter"));
		face.addComponent(new TUIComponent(42, TUItems.createItem(Material.HOPPER, MineItems.goldBold() + "Recipe Filter", filterLore)) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				// The filter click opens a fresh viewer with the next filter; the focus is
				// dropped, so no recipe is forced there.
				openRecipeViewer(player, nextFilter(shownType), backLabel, null, inEditMode);
			}
		});
		// Only players with editing rights see the edit-mode toggle in slot 40.
		if (canEdit) {
			ArrayList<String> editLore = new ArrayList<String>();
			editLore.add(MineUtil.colon(" Edit Mode", inEditMode ? "On" : "Off"));
			editLore.add(MineUtil.colon(" Click", "Toggle"));
			face.addComponent(new TUIComponent(40, TUItems.createItem(Material.WRITABLE_BOOK, MineItems.goldBold() + "Edit Mode", editLore)) {
				@Override
				public void onLeftClick(Player player) {
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
					// Reopens the viewer with the same filter and edit mode flipped.
					openRecipeViewer(player, shownType, backLabel, null, !inEditMode);
				}
			});
		}

		MineUtil.addScrollButtons(face);
		face.addComponent(MineUtil.createReturnArrow());

		// The list slots must be set before updateScrolling so the first page is drawn into them.
		face.setScrollingSlots(scrollSlots);
		face.updateScrolling();
		face.openInterface(player);
	}

	/**
	 * Steps to the next enum constant by ordinal modulo the count, so the last constant wraps to
	 * the first.
	 */
	private static MTRecipe.RecipeType nextFilter(MTRecipe.RecipeType type) {
		MTRecipe.RecipeType[] values = MTRecipe.RecipeType.values();
		return values[(type.ordinal() + 1) % values.length];
	}

	/**
	 * The crafting places a recipe can be moved between in edit mode.
	 */
	private static MTRecipe.RecipeType nextCraftType(MTRecipe.RecipeType type) {
		// Cycle: CRUDE, BASIC, ADVANCED, CRAFTING, then back to CRUDE; null and any other type
		// also go to CRUDE.
		if (type == null) return MTRecipe.RecipeType.CRUDE;
		switch (type) {
			case CRUDE: return MTRecipe.RecipeType.BASIC;
			case BASIC: return MTRecipe.RecipeType.ADVANCED;
			case ADVANCED: return MTRecipe.RecipeType.CRAFTING;
			default: return MTRecipe.RecipeType.CRUDE;
		}
	}

	/**
	 * The item telling where a recipe is crafted; in edit mode it says that a click changes it.
	 */
	public static ItemStack getCraftedAtStack(MTRecipe.RecipeType type, boolean canEdit, boolean inEditMode) {
		// Null and types without a case, such as NONE, keep the barrier and "Nothing Selected".
		Material mat = Material.BARRIER;
		String place = "Nothing Selected";
		if (type != null) {
			switch (type) {
				case CRAFTING: mat = Material.CRAFTING_TABLE; place = "Crafting Table"; break;
				case CRUDE: mat = Material.CRAFTING_TABLE; place = "Crude Assembler"; break;
				case BASIC: mat = Material.SMITHING_TABLE; place = "Basic Assembler"; break;
				case ADVANCED: mat = Material.SMITHING_TABLE; place = "Advanced Assembler"; break;
				default: break;
			}
		}
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Crafted In", place));
		// Editors get a click hint in edit mode or a yellow note outside it; other players get no
		// extra line.
		if (canEdit && inEditMode) {
			lore.add(MineUtil.colon(" Click", "Change Crafting Place"));
		} else if (canEdit) {
			lore.add(ChatColor.YELLOW + " Enable Edit Mode To Change");
		}
		return TUItems.createItem(mat, MineItems.goldBold() + "Crafted In: " + place, lore);
	}

	/**
	 * Lays the first vanilla crafting recipe (shaped or shapeless) of the item into the nine grid
	 * slots, row by row; with none, a barrier goes in the centre.
	 */
	public static void mapRecipeIngredientsToSlots(ItemStack vanillaResult, ArrayList<Integer> slots, TUInterfaceScrolling face) {
		// Grid index row * 3 + col maps in order onto the given slots, so index 4 is the centre
		// slot 20 of the standard grid.
		ItemStack[] grid = new ItemStack[9];
		boolean found = false;
		// The first shaped or shapeless recipe is used; other kinds returned for the item are
		// passed over.
		for (Recipe recipe : Bukkit.getRecipesFor(vanillaResult)) {
			if (recipe instanceof ShapedRecipe) {
				ShapedRecipe shaped = (ShapedRecipe) recipe;
				Map<Character, RecipeChoice> choices = shaped.getChoiceMap();
				String[] shape = shaped.getShape();
				// Short shapes leave cells empty, e.g. a two-row shape ["AB","CD"] fills grid
				// indexes 0, 1, 3 and 4; longer rows or shapes are cut at 3.
				for (int row = 0; row < shape.length && row < 3; row++) {
					for (int col = 0; col < shape[row].length() && col < 3; col++) {
						RecipeChoice choice = choices.get(shape[row].charAt(col));
						// Shape characters without a choice, such as spaces, stay null and become
						// air below.
						if (choice != null) grid[row * 3 + col] = choice.getItemStack();
					}
				}
				found = true;
				break;
			}
			if (recipe instanceof ShapelessRecipe) {
				List<RecipeChoice> choices = ((ShapelessRecipe) recipe).getChoiceList();
				// Shapeless ingredients are filled in list order, up to nine.
				for (int i = 0; i < choices.size() && i < 9; i++) {
					grid[i] = choices.get(i).getItemStack();
				}
				found = true;
				break;
			}
		}
		if (!found) {
			// With no usable recipe, a barrier takes the centre cell and the rest stays air.
			grid[4] = TUItems.createItem(Material.BARRIER, ChatColor.YELLOW + "" + ChatColor.BOLD + "No Crafting Recipe", null);
		}
		for (int i = 0; i < slots.size() && i < 9; i++) {
			ItemStack stack = grid[i] == null ? new ItemStack(Material.AIR) : grid[i];
			TUIComponent comp = face.getComponent(slots.get(i));
			// Slots without a component get a new one; existing ones are updated in place.
			if (comp == null) {
				face.addComponent(new TUIComponent(slots.get(i), stack));
			} else {
				comp.setLinkedStack(stack);
				comp.createItemStack();
			}
		}
	}

	/**
	 * Scrolling recipe list of the viewer; it remembers the selected recipe for the slot-38 edit
	 * handler and can show a forced recipe first.
	 */
	static class RecipeViewer extends TUInterfaceScrolling {
		/**
		 * The recipe whose ingredients are shown; null until one is clicked or forced.
		 */
		MTRecipe selectedData = null;
		/**
		 * The recipe that index 0 held before the forced recipe took its place; it is drawn where
		 * the forced recipe would have been.
		 */
		public MTRecipe swapped;
		private final ArrayList<MTRecipe> recipes;
		private final MTRecipe forcedRecipe;
		private final NamespacedKey key;
		private final ArrayList<TUIComponent> recipeComps;
		private final boolean inEditMode;
		private final boolean canEdit;
		private final ItemStack oPane;

		public RecipeViewer(String name, int rows, MTRecipe forcedRecipe, ItemStack vanillaStack, ArrayList<MTRecipe> recipes, NamespacedKey key, ArrayList<TUIComponent> recipeComps, boolean inEditMode, boolean canEdit, ItemStack oPane) {
			super(name, rows);
			this.forcedRecipe = forcedRecipe;
			this.recipes = recipes;
			this.key = key;
			this.recipeComps = recipeComps;
			this.inEditMode = inEditMode;
			this.canEdit = canEdit;
			this.oPane = oPane;
			// The grid components and slot 38 are added only after this constructor returns, so
			// filling them is delayed one tick until they exist.
			if (forcedRecipe != null) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						populateRecipes(forcedRecipe);
						selectedData = forcedRecipe;
						getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(selectedData.getType(), canEdit, inEditMode));
						getComponent(38).createItemStack();
					}
				}, 1L);
			}

			// For an item without a plug-in recipe, the vanilla layout fills the grid and slot 38
			// shows the crafting table.
			if (vanillaStack != null) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						ArrayList<Integer> slots = new ArrayList<Integer>();
						slots.add(10);
						slots.add(11);
						slots.add(12);
						slots.add(19);
						slots.add(20);
						slots.add(21);
						slots.add(28);
						slots.add(29);
						slots.add(30);
						RecipeUtils.mapRecipeIngredientsToSlots(vanillaStack, slots, RecipeViewer.this);
						getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(MTRecipe.RecipeType.CRAFTING, canEdit, inEditMode));
						getComponent(38).createItemStack();
					}
				}, 1L);
			}

		}

		@Override
		public ItemStack defineScrolling(int index) {
			// Indexes past the end return null, leaving the slot empty.
			if (this.recipes.size() > index) {
				MTRecipe recipeToUse = this.recipes.get(index);
				// Show the forced recipe first, moving the recipe it displaces into its old place
				if (this.forcedRecipe != null) {
					// Example: list [A, B, F] with F forced: index 0 shows F and stores A, index 2
					// shows A; this needs index 0 drawn before the forced recipe's own index.
					if (index == 0) {
						this.swapped = recipeToUse;
						recipeToUse = this.forcedRecipe;
					} else if (recipeToUse.equals(this.forcedRecipe)) {
						recipeToUse = this.swapped;
					}
				}

				ItemStack deviceStack = recipeToUse.getResult();
				ItemMeta im = deviceStack.getItemMeta();
				// The id tag lets clicks and the highlight search identify the recipe.
				im.getPersistentDataContainer().set(this.key, PersistentDataType.STRING, recipeToUse.getRecipeID());
				deviceStack.setItemMeta(im);
				return deviceStack;
			} else {
				return null;
			}
		}

		final void populateRecipes(MTRecipe recipe) {
			// Clears all nine grid slots first, so a recipe with fewer ingredients leaves no items
			// from the previous one.
			for (TUIComponent comp : this.recipeComps) {
				comp.setLinkedStack(new ItemStack(Material.AIR));
				comp.createItemStack();
			}

			ArrayList<Integer> slots = new ArrayList<Integer>();
			slots.add(10);
			slots.add(11);
			slots.add(12);
			slots.add(19);
			slots.add(20);
			slots.add(21);
			slots.add(28);
			slots.add(29);
			slots.add(30);
			// Ingredients are taken from the front one per slot in row order; more than nine
			// leaves the rest unshown.
			ArrayList<ItemStack> ings = recipe.getIngredients();
			if (ings.size() > 0) {
				for (int slot : slots) {
					if (ings.size() == 0) {
						break;
					}

					TUIComponent comp = this.getComponent(slot);
					ItemStack ingStack = ings.get(0);
					// Outside edit mode a liquid marker is rewritten for reading, e.g.
					// "LIQUID:PETROL:20" becomes "Requires 20 petrol"; in edit mode the raw marker
					// stays visible.
					if (ingStack.getType().equals(Material.WATER_BUCKET) && !this.inEditMode && ingStack.getItemMeta().hasDisplayName() && ingStack.getItemMeta().getDisplayName().contains("LIQUID")) {
						String nameSTR = ChatColor.stripColor(ingStack.getItemMeta().getDisplayName());
						ItemMeta im = ingStack.getItemMeta();
						String liqType = nameSTR.split(":")[1].toLowerCase();
						String amount = nameSTR.split(":")[2];
						im.setDisplayName("" + ChatColor.AQUA + ChatColor.BOLD + "Requires " + amount + " " + liqType);
						// The explanation is wrapped at 45 characters per line.
						im.setLore(MineUtil.wrapText("You will need to supply a liquid connection (" + liqType + ") to the assembler for this recipe.", 45, ChatColor.GRAY));
						ingStack.setItemMeta(im);
					}

					comp.setLinkedStack(ingStack);
					comp.createItemStack();
					ings.remove(0);
				}
			} else {
				// A recipe with no ingredients shows a barrier in the centre slot 20, with lore
				// depending on edit rights and mode.
				TUIComponent comp = this.getComponent(20);
				if (this.canEdit && this.inEditMode) {
					comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", TUItems.basicLore(" " + MineUtil.colon("Left Click", "Add Recipe"))));
				} else if (this.canEdit) {
					comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", TUItems.basicLore("" + ChatColor.YELLOW + " Enable Edit Mode To Change")));
				} else {
					comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", null));
				}

				comp.createItemStack();
			}

			// Highlight the forced recipe in the scroll list
			if (this.forcedRecipe != null) {
				for (int slot : slots) {
					// List slot = grid slot + 4, e.g. 10 gives 14; the first item on the page
					// tagged with the forced id is made to glow.
					int invSlot = slot + 4;
					if (TUItems.isValid(this.getInv().getItem(invSlot))) {
						ItemStack stack = this.getInv().getItem(invSlot);
						if (stack.getItemMeta().getPersistentDataContainer().has(this.key) && stack.getItemMeta().getPersistentDataContainer().get(this.key, PersistentDataType.STRING).equals(this.forcedRecipe.getRecipeID())) {
							TUMaths.addGlow(this.getInv().getItem(invSlot));
							break;
						}
					}
				}
			}

		}

		@Override
		public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
			// The id tag is read back; an unknown or missing id gives null.
			MTRecipe clickedRecipe = RecipeUtils.getRecipe(item.getItemMeta().getPersistentDataContainer().get(this.key, PersistentDataType.STRING));
			// Only items without KNOCKBACK react; items with it leave the grid and selection as
			// they are.
			if (!item.getItemMeta().hasEnchant(Enchantment.KNOCKBACK)) {
				for (TUIComponent comp : this.recipeComps) {
					comp.setLinkedStack(new ItemStack(Material.AIR));
					comp.createItemStack();
				}

				if (clickedRecipe != null) {
					this.populateRecipes(clickedRecipe);
				}

				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
				this.setExempCancelSlots(new ArrayList());
				// The page is redrawn before the clicked slot is given its glow.
				this.updateScrolling();
				this.selectedData = clickedRecipe;
				TUMaths.addGlow(this.getInv().getItem(event.getSlot()));
				// After the first selection, the help item in slot 2 is replaced by a gold pane.
				this.getComponent(2).setLinkedStack(this.oPane);
				this.getComponent(2).createItemStack();
				// A click that resolves to no recipe leaves slot 38 showing its previous text.
				if (this.selectedData != null) {
					this.getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(this.selectedData.getType(), this.canEdit, this.inEditMode));
					this.getComponent(38).createItemStack();
				}
			}

		}
	}
}
