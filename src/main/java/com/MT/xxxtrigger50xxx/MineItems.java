/*
 * Builds a catalogue of named plug-in items, each a prototype stack tagged with its name in
 * persistent data, and hands out clones of them by name. The catalogue is built lazily on the
 * first lookup or registration, and registerItems then pushes each prototype into the item menu
 * once. Identification of a stack goes through its persistent data rather than its display name,
 * so renamed items keep their identity. Shared ChatColor prefixes used by menus and messages live
 * here too.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Planets.Planet;

import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * The catalogue of industrial items (plates, circuits, science packs, tools, ammunition...) and
 * the text styles used across the menus. An industrial item carries its name as a STRING under
 * the "mt-item" key; device items carry theirs under "mt-device".
 */
public class MineItems {

	public static String descColor = ChatColor.WHITE + "";
	public static String checkMark = ChatColor.GREEN + "" + ChatColor.BOLD + "\u2714";
	public static String xMark = ChatColor.RED + "" + ChatColor.BOLD + "\u2718";

	/**
	 * Name -> prototype, in catalogue order. Built on first use, after the plug-in is enabled.
	 */
	private static LinkedHashMap<String, ItemStack> items = null;
	/**
	 * Filled by add alongside items with the same keys, and read by registerItems to place each
	 * item in its menu category.
	 */
	private static LinkedHashMap<String, ItemMenu.Category> itemCategories = new LinkedHashMap<>();
	/**
	 * Guards registerItems so the menu receives each item only once, even if start-up registration
	 * runs again.
	 */
	private static boolean registered = false;

	// Text styles

	public static String getEnergyIcon() {
		return "\u26A1";
	}

	public static String whiteBold() {
		return ChatColor.WHITE + "" + ChatColor.BOLD;
	}

	public static String goldBold() {
		return ChatColor.GOLD + "" + ChatColor.BOLD;
	}

	public static String greenBold() {
		return ChatColor.GREEN + "" + ChatColor.BOLD;
	}

	public static String redBold() {
		return ChatColor.RED + "" + ChatColor.BOLD;
	}

	public static String uiTitle() {
		return ChatColor.DARK_GRAY + "" + ChatColor.BOLD;
	}

	public static String buttonTitle() {
		return goldBold();
	}

	// Keys

	private static NamespacedKey getItemKey() {
		// The key needs the plug-in instance, so nothing that builds or checks items may run
		// before onEnable has set it.
		return new NamespacedKey(MineMain.getPlugin(), "mt-item");
	}

	private static NamespacedKey getDeviceKey() {
		return new NamespacedKey(MineMain.getPlugin(), "mt-device");
	}

	// Catalogue

	private static void buildItems() {
		// Idempotent: the catalogue is built once and later calls return immediately.
		if (items != null) {
			return;
		}
		// Built into a local map and assigned at the end, so items stays null until the whole
		// catalogue exists.
		LinkedHashMap<String, ItemStack> built = new LinkedHashMap<>();
		// Materials and components
		add(built, "Iron Plate", Material.IRON_INGOT, ItemMenu.Category.MATERIALS, 9600);
		add(built, "Copper Plate", Material.COPPER_INGOT, ItemMenu.Category.MATERIALS, 9601);
		add(built, "Steel Plate", Material.NETHERITE_SCRAP, ItemMenu.Category.MATERIALS, 9602);
		add(built, "Iron Gear Wheel", Material.IRON_NUGGET, ItemMenu.Category.MATERIALS, 9603);
		add(built, "Copper Cable", Material.ORANGE_DYE, ItemMenu.Category.MATERIALS, 9604);
		add(built, "Plastic Bar", Material.WHITE_DYE, ItemMenu.Category.MATERIALS, 9605);
		add(built, "Electronic Circuit", Material.PRISMARINE_CRYSTALS, ItemMenu.Category.MATERIALS, 9606);
		add(built, "Advanced Circuit", Material.NETHER_BRICK, ItemMenu.Category.MATERIALS, 9607);
		add(built, "Processing Unit", Material.AMETHYST_SHARD, ItemMenu.Category.MATERIALS, 9608);
		add(built, "Engine Unit", Material.CLOCK, ItemMenu.Category.MATERIALS, 9609);
		add(built, "Electric Engine Unit", Material.ECHO_SHARD, ItemMenu.Category.MATERIALS, 9610);
		add(built, "Low Density Structure", Material.POPPED_CHORUS_FRUIT, ItemMenu.Category.MATERIALS, 9611);
		add(built, "Uranium Ore", Material.LIME_DYE, ItemMenu.Category.MATERIALS, 9612);
		// Science
		add(built, "Automation Science Pack", Material.RED_DYE, ItemMenu.Category.SCIENCE, 9620);
		add(built, "Logistic Science Pack", Material.GREEN_DYE, ItemMenu.Category.SCIENCE, 9621);
		add(built, "Chemical Science Pack", Material.LIGHT_BLUE_DYE, ItemMenu.Category.SCIENCE, 9622);
		add(built, "Utility Science Pack", Material.YELLOW_DYE, ItemMenu.Category.SCIENCE, 9623);
		// Logistics
		add(built, "Mover", Material.DROPPER, ItemMenu.Category.LOGISTICS, 9630);
		add(built, "Logistic Robot", Material.OBSERVER, ItemMenu.Category.LOGISTICS, 9631);
		// Tools and containers
		add(built, "Wire Tool", Material.LEAD, ItemMenu.Category.TOOLS, 9640);
		add(built, "Pipe Tool", Material.BLAZE_ROD, ItemMenu.Category.TOOLS, 9641);
		add(built, "Seismic Charge", Material.FIREWORK_STAR, ItemMenu.Category.TOOLS, 9642);
		add(built, "Exoskeleton", Material.IRON_CHESTPLATE, ItemMenu.Category.TOOLS, 9643);
		add(built, "Liquid Barrel", Material.BARREL, ItemMenu.Category.TOOLS, 9644);
		add(built, "Empty Gas Canister", Material.GRAY_DYE, ItemMenu.Category.TOOLS, 9645);
		add(built, "Oxygen Canister", Material.CYAN_DYE, ItemMenu.Category.TOOLS, 9646);
		add(built, "Hydrogen Canister", Material.MAGENTA_DYE, ItemMenu.Category.TOOLS, 9647);
		// Ammunition
		add(built, "Land Mine", Material.STONE_PRESSURE_PLATE, ItemMenu.Category.DEFENSE, 9650);
		add(built, "SAM Missile", Material.END_ROD, ItemMenu.Category.DEFENSE, 9651);
		add(built, "Railgun Round", Material.PRISMARINE_SHARD, ItemMenu.Category.DEFENSE, 9652);
		items = built;
	}

	private static void add(LinkedHashMap<String, ItemStack> built, String name, Material mat, ItemMenu.Category category, int modelData) {
		// The visible name is yellow, but lookups and checks use the plain name stored in
		// persistent data below.
		ItemStack stack = TUItems.createItem(mat, ChatColor.YELLOW + name);
		stack = TUItems.setModelData(stack, modelData);
		ItemMeta meta = stack.getItemMeta();
		// The uncoloured name is stored as the item's identity under the mt-item key.
		meta.getPersistentDataContainer().set(getItemKey(), PersistentDataType.STRING, name);
		stack.setItemMeta(meta);
		built.put(name, stack);
		itemCategories.put(name, category);
	}

	/**
	 * Adds every industrial item to the item menu; called once at start-up.
	 */
	public static void registerItems() {
		buildItems();
		// buildItems runs before the flag check so the catalogue exists even when registration is
		// skipped.
		if (registered) {
			return;
		}
		registered = true;
		for (String name : items.keySet()) {
			// The menu gets a clone so its stack and the prototype never share changes.
			ItemMenu.registerDeviceStack(name, itemCategories.get(name), items.get(name).clone(), false);
		}
	}

	/**
	 * A copy of the named item (amount 1), or null for an unknown name. The name is matched
	 * exactly first, then ignoring case.
	 */
	public static ItemStack getIndustrialItem(String name) {
		return getIndustrialItem(name, 1);
	}

	public static ItemStack getIndustrialItem(String name, int amount) {
		buildItems();
		ItemStack stack = items.get(name);
		// Exact lookup first; only on a miss does a linear scan compare names ignoring case, so
		// "iron plate" still finds Iron Plate, and a null name skips the scan.
		if (stack == null && name != null) {
			for (String key : items.keySet()) {
				if (key.equalsIgnoreCase(name)) {
					stack = items.get(key);
					break;
				}
			}
		}
		if (stack == null) {
			return null;
		}
		// Callers always get a clone with the requested amount, leaving the prototype untouched.
		stack = stack.clone();
		stack.setAmount(amount);
		return stack;
	}

	/**
	 * The "mt-item" name of a stack, or null when it is not an industrial item.
	 */
	private static String getIndustrialName(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return null;
		}
		// Returns null for stacks without meta or without the mt-item entry.
		return stack.getItemMeta().getPersistentDataContainer().get(getItemKey(), PersistentDataType.STRING);
	}

	public static boolean isIndustrialItem(ItemStack stack, String name) {
		String itemName = getIndustrialName(stack);
		// The comparison is case-sensitive against the stored plain name, e.g. "Iron Plate" but
		// not "iron plate".
		return itemName != null && itemName.equals(name);
	}

	/**
	 * Any plug-in item: an industrial item or a device item.
	 */
	public static boolean isMinetorioItem(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return false;
		}
		PersistentDataContainer pdc = stack.getItemMeta().getPersistentDataContainer();
		// A stack counts if it has either key with a STRING value, whatever the stored name is.
		return pdc.has(getItemKey(), PersistentDataType.STRING) || pdc.has(getDeviceKey(), PersistentDataType.STRING);
	}

	/**
	 * A filled canister of that gas.
	 */
	public static ItemStack getGasCanister(Planet.Gas gas) {
		// Only OXYGEN maps to the oxygen canister; every other gas yields the hydrogen canister.
		if (gas.equals(Planet.Gas.OXYGEN)) {
			return getIndustrialItem("Oxygen Canister");
		}
		return getIndustrialItem("Hydrogen Canister");
	}
}
