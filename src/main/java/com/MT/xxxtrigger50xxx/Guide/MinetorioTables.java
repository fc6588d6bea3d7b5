/*
 * Answers the crusher, sifter and resource zone questions from item strings kept in
 * TablesMenu.tables. populateDefaultTables writes the built-in entries through entry. Each lookup
 * parses the current strings with getEntries, reads options with getOptions and its typed helpers,
 * and hands out stripOptions copies. Crushing and sifting filter entries by the input's material
 * and roll among the matches. generateResourceZone adds biome, temperature and height bonuses to
 * each zone entry's chance, rolls, and saves a new ResourceZone. crushStack must run before
 * crushCount for the same input, as they share lastCrushEntry.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The sifter, crusher and resource zone tables. Every entry is an item stored in
 * TablesMenu.tables as a TUItems.createStackString string; its options are "key: value" lore
 * lines (the keys TablesMenu lists), so entries added or removed in the tables menu take effect
 * at once. The option lines are taken off the item that is handed out.
 */
public class MinetorioTables {

	/**
	 * Keys that stripOptions removes from handed-out items; an option key used in entries but
	 * missing here would stay visible on the result.
	 */
	private static final String[] OPTION_KEYS = {"Min", "Max", "Chance", "Default", "Material", "Amount Needed",
			"General Biome", "Temp Low Bonus", "Temp High Bonus", "Y Level Low Bonus", "Not Biome General",
			"Warmer Then", "Colder Then"};

	/**
	 * Refills all three tables with the built-in entries.
	 */
	public static void populateDefaultTables() {
		ArrayList<String> sifter = new ArrayList<String>();
		// Entries for one material are rolled together in siftStack, so SAND can yield iron
		// nuggets (15), gold nuggets (5) or clay (10), each rolled separately.
		sifter.add(entry(new ItemStack(Material.IRON_NUGGET), "Min", "1", "Max", "3", "Chance", "15", "Material", "SAND"));
		sifter.add(entry(new ItemStack(Material.GOLD_NUGGET), "Min", "1", "Max", "2", "Chance", "5", "Material", "SAND"));
		sifter.add(entry(new ItemStack(Material.CLAY_BALL), "Min", "1", "Max", "2", "Chance", "10", "Material", "SAND"));
		sifter.add(entry(new ItemStack(Material.FLINT), "Min", "1", "Max", "1", "Chance", "10", "Material", "DIRT"));
		sifter.add(entry(new ItemStack(Material.WHEAT_SEEDS), "Min", "1", "Max", "2", "Chance", "15", "Material", "DIRT"));
		sifter.add(entry(new ItemStack(Material.BONE_MEAL), "Min", "1", "Max", "2", "Chance", "10", "Material", "DIRT"));
		sifter.add(entry(new ItemStack(Material.QUARTZ), "Min", "1", "Max", "2", "Chance", "15", "Material", "SOUL_SAND"));
		sifter.add(entry(new ItemStack(Material.GLOWSTONE_DUST), "Min", "1", "Max", "2", "Chance", "10", "Material", "SOUL_SAND"));
		sifter.add(entry(new ItemStack(Material.NETHER_WART), "Min", "1", "Max", "1", "Chance", "3", "Material", "SOUL_SAND"));
		sifter.add(entry(new ItemStack(Material.BONE), "Min", "1", "Max", "2", "Chance", "15", "Material", "SOUL_SOIL"));
		sifter.add(entry(new ItemStack(Material.GOLD_NUGGET), "Min", "1", "Max", "3", "Chance", "10", "Material", "SOUL_SOIL"));
		sifter.add(entry(new ItemStack(Material.BLAZE_POWDER), "Min", "1", "Max", "1", "Chance", "3", "Material", "SOUL_SOIL"));

		ArrayList<String> crusher = new ArrayList<String>();
		for (String stone : new String[] {"COBBLESTONE", "DIORITE", "ANDESITE", "GRANITE", "TUFF"}) {
			crusher.add(entry(new ItemStack(Material.GRAVEL), "Amount Needed", "1", "Material", stone));
		}
		crusher.add(entry(new ItemStack(Material.SAND), "Amount Needed", "1", "Material", "GRAVEL"));
		crusher.add(entry(new ItemStack(Material.FLINT), "Amount Needed", "1", "Material", "GRAVEL"));
		// The stack amount of 2 survives stripOptions, so crushing one deepslate gives two
		// cobblestone.
		crusher.add(entry(new ItemStack(Material.COBBLESTONE, 2), "Amount Needed", "1", "Material", "DEEPSLATE"));
		crusher.add(entry(new ItemStack(Material.COBBLESTONE, 2), "Amount Needed", "1", "Material", "COBBLED_DEEPSLATE"));
		for (String log : new String[] {"OAK_LOG", "SPRUCE_LOG", "BIRCH_LOG", "JUNGLE_LOG", "ACACIA_LOG", "DARK_OAK_LOG", "MANGROVE_LOG", "CHERRY_LOG"}) {
			crusher.add(entry(new ItemStack(Material.CHARCOAL), "Amount Needed", "1", "Material", log));
		}
		// Eight sticks make one charcoal: crushCount reads this Amount Needed as the input used
		// per result.
		crusher.add(entry(new ItemStack(Material.CHARCOAL), "Amount Needed", "8", "Material", "STICK"));
		crusher.add(entry(new ItemStack(Material.CHARCOAL), "Amount Needed", "1", "Material", "BONE_BLOCK"));

		ArrayList<String> zones = new ArrayList<String>();
		// Min and Max bound the stored resource amount; "CAVE/10" is a biome-text/bonus pair and
		// "0.25/2" a temperature-threshold/bonus pair, both read in generateResourceZone.
		zones.add(entry(new ItemStack(Material.RAW_IRON), "Min", "2000", "Max", "8000", "Chance", "1",
				"General Biome", "CAVE/10", "Temp Low Bonus", "0.25/2"));
		// Repeating a key adds another option line; getOptions returns both, so each biome bonus
		// is checked.
		zones.add(entry(new ItemStack(Material.RAW_COPPER), "Min", "2000", "Max", "8000", "Chance", "3",
				"General Biome", "SAVANNA/10", "General Biome", "PLAINS/10"));
		zones.add(entry(new ItemStack(Material.RAW_GOLD), "Min", "1000", "Max", "4000", "Chance", "0",
				"Y Level Low Bonus", "-32/1"));
		zones.add(entry(new ItemStack(Material.REDSTONE), "Min", "1000", "Max", "4000", "Chance", "0",
				"General Biome", "LUSH/10"));
		zones.add(entry(new ItemStack(Material.COAL), "Min", "2000", "Max", "8000", "Chance", "1",
				"General Biome", "SWAMP/10", "General Biome", "FOREST/2"));
		ItemStack uranium = MineItems.getIndustrialItem("Uranium Ore");
		// Uranium gets an entry only when the industrial item is found.
		if (uranium != null) {
			zones.add(entry(uranium, "Min", "500", "Max", "2000", "Chance", "0",
					"Temp Low Bonus", "0.0/10", "Not Biome General", "OCEAN"));
		}
		ItemStack oil = TUItems.createItem(Material.BLACK_DYE, ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Oil");
		String oilEntry = entry(oil, "Min", "20000", "Max", "80000", "Chance", "0",
				"General Biome", "DESERT/10", "General Biome", "BADLANDS/10", "General Biome", "DEEP/10",
				"Temp High Bonus", "1.0/2", "Warmer Then", "0.0");
		// The oil entry is parsed back into an item so the IS OIL line can be added before it is
		// stored again; that line, not the item, marks the zone as oil.
		ItemStack oilStack = TUItems.createStackFromString(oilEntry);
		TUItems.addLore(oilStack, ChatColor.WHITE + "IS OIL");
		zones.add(TUItems.createStackString(oilStack));

		// Replaces any earlier contents of these three tables.
		TablesMenu.tables.put(TablesMenu.Category.SIFTER, sifter);
		TablesMenu.tables.put(TablesMenu.Category.CRUSHER, crusher);
		TablesMenu.tables.put(TablesMenu.Category.RESOURCE_ZONE, zones);
	}

	/**
	 * An entry string: the item with "key: value" option lines (pairs of arguments) added.
	 */
	private static String entry(ItemStack stack, String... options) {
		ItemStack item = stack.clone();
		ArrayList<String> lore = new ArrayList<String>();
		// Arguments are read as key/value pairs; a trailing key without a value is dropped.
		for (int i = 0; i + 1 < options.length; i += 2) {
			lore.add(MineUtil.colon(options[i], options[i + 1]));
		}
		TUItems.addLore(item, lore);
		return TUItems.createStackString(item);
	}

	private static ArrayList<ItemStack> getEntries(TablesMenu.Category cat) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		ArrayList<String> strings = TablesMenu.tables.get(cat);
		if (strings == null) return stacks;
		// Strings are parsed on every call; looping over a copy keeps the loop apart from changes
		// to the stored list, and strings that give no item are skipped.
		for (String str : new ArrayList<String>(strings)) {
			ItemStack stack = TUItems.createStackFromString(str);
			if (stack != null) stacks.add(stack);
		}
		return stacks;
	}

	/**
	 * Every value of the option lines with this key, in lore order.
	 */
	private static ArrayList<String> getOptions(ItemStack stack, String key) {
		ArrayList<String> values = new ArrayList<String>();
		// Lines are compared with colours stripped and split at the first ": "; the key must be
		// non-empty and is matched ignoring case. "General Biome: SAVANNA/10" gives key "General
		// Biome" and value "SAVANNA/10".
		if (!stack.hasItemMeta() || !stack.getItemMeta().hasLore()) return values;
		for (String line : stack.getItemMeta().getLore()) {
			String plain = ChatColor.stripColor(line).trim();
			int split = plain.indexOf(": ");
			if (split > 0 && plain.substring(0, split).trim().equalsIgnoreCase(key)) {
				values.add(plain.substring(split + 2).trim());
			}
		}
		return values;
	}

	private static String getOption(ItemStack stack, String key) {
		ArrayList<String> values = getOptions(stack, key);
		if (values.isEmpty()) return null;
		// Only the first line with the key counts for single-valued options.
		return values.get(0);
	}

	private static boolean hasPlainLine(ItemStack stack, String text) {
		if (!stack.hasItemMeta() || !stack.getItemMeta().hasLore()) return false;
		for (String line : stack.getItemMeta().getLore()) {
			if (ChatColor.stripColor(line).trim().equalsIgnoreCase(text)) return true;
		}
		return false;
	}

	private static int getIntOption(ItemStack stack, String key, int def) {
		try {
			String value = getOption(stack, key);
			// A value that is not a whole number, such as "2.5" or "abc", falls back to the
			// default.
			if (value != null) return Integer.parseInt(value);
		} catch (NumberFormatException e) {}
		return def;
	}

	private static double getDoubleOption(ItemStack stack, String key, double def) {
		try {
			String value = getOption(stack, key);
			if (value != null) return Double.parseDouble(value);
		} catch (NumberFormatException e) {}
		return def;
	}

	/**
	 * The entry item without its option lines, as handed out.
	 */
	private static ItemStack stripOptions(ItemStack stack) {
		ItemStack result = stack.clone();
		if (!result.hasItemMeta() || !result.getItemMeta().hasLore()) return result;
		ItemMeta im = result.getItemMeta();
		List<String> kept = new ArrayList<String>();
		for (String line : im.getLore()) {
			String plain = ChatColor.stripColor(line).trim();
			// The IS OIL and --OPTIONS-- marker lines are dropped too, besides every line whose
			// key is in OPTION_KEYS.
			boolean option = plain.equalsIgnoreCase("IS OIL") || plain.equals("--OPTIONS--");
			int split = plain.indexOf(": ");
			if (split > 0) {
				String key = plain.substring(0, split).trim();
				for (String optionKey : OPTION_KEYS) {
					if (optionKey.equalsIgnoreCase(key)) option = true;
				}
			}
			if (!option) kept.add(line);
		}
		// Setting null when nothing is left removes the lore, so a plain entry comes out with no
		// empty lore.
		im.setLore(kept.isEmpty() ? null : kept);
		result.setItemMeta(im);
		return result;
	}

	private static boolean matchesMaterial(ItemStack entry, ItemStack input) {
		if (input == null) return false;
		for (String mat : getOptions(entry, "Material")) {
			// Compares with the input's material name ignoring case; an entry may list several
			// Material lines, and a match on any of them counts.
			if (mat.equalsIgnoreCase(input.getType().toString())) return true;
		}
		return false;
	}

	private static ArrayList<ItemStack> getMatching(TablesMenu.Category cat, ItemStack input) {
		ArrayList<ItemStack> matching = new ArrayList<ItemStack>();
		for (ItemStack entry : getEntries(cat)) {
			if (matchesMaterial(entry, input)) matching.add(entry);
		}
		return matching;
	}

	// Crushing

	/**
	 * Crusher.action calls crushStack and then crushCount for the same input, so the entry picked
	 * by crushStack is remembered for crushCount.
	 */
	private static ItemStack lastCrushEntry = null;
	/**
	 * Paired with lastCrushEntry: the remembered entry is reused only when the next input has this
	 * same material.
	 */
	private static Material lastCrushMaterial = null;

	public static boolean isCrushable(ItemStack input) {
		return !getMatching(TablesMenu.Category.CRUSHER, input).isEmpty();
	}

	/**
	 * The result of crushing the input; when several entries match, one is picked at random.
	 * Null when nothing matches.
	 */
	public static ItemStack crushStack(ItemStack input) {
		ArrayList<ItemStack> matching = getMatching(TablesMenu.Category.CRUSHER, input);
		if (matching.isEmpty()) return null;
		// Picks a random index among the matching entries, for example SAND or FLINT for GRAVEL,
		// and records the pick before returning.
		ItemStack entry = matching.get(TUMaths.rollRange(0, matching.size() - 1));
		lastCrushEntry = entry;
		lastCrushMaterial = input.getType();
		// The returned stack keeps the entry item's amount, so the result count comes from the
		// entry itself.
		return stripOptions(entry);
	}

	/**
	 * Input items used up per crushed result ("Amount Needed", at least 1).
	 */
	public static int crushCount(ItemStack input) {
		ItemStack entry = null;
		// Reuses the entry crushStack picked when the material agrees, so the input count fits the
		// result just rolled; otherwise it uses the first match, and with no match it returns 1.
		if (lastCrushEntry != null && input != null && input.getType().equals(lastCrushMaterial)) {
			entry = lastCrushEntry;
		} else {
			ArrayList<ItemStack> matching = getMatching(TablesMenu.Category.CRUSHER, input);
			if (matching.isEmpty()) return 1;
			entry = matching.get(0);
		}
		int amount = getIntOption(entry, "Amount Needed", 1);
		// Zero, negative or unparsable values all end up as 1.
		if (amount < 1) amount = 1;
		return amount;
	}

	// Sifting

	public static boolean isSiftable(ItemStack input) {
		return !getMatching(TablesMenu.Category.SIFTER, input).isEmpty();
	}

	/**
	 * Rolls every entry for the input's material by its "Chance" (percent); one of the hits is
	 * picked at random and given a "Min"-"Max" amount. With no hit, a "Default: true" entry is
	 * used, else AIR (nothing found, the input is still used). Null when nothing matches.
	 */
	public static ItemStack siftStack(ItemStack input) {
		ArrayList<ItemStack> matching = getMatching(TablesMenu.Category.SIFTER, input);
		if (matching.isEmpty()) return null;
		ArrayList<ItemStack> hits = new ArrayList<ItemStack>();
		ItemStack defaultEntry = null;
		for (ItemStack entry : matching) {
			String def = getOption(entry, "Default");
			// Only the first Default entry is kept as the fallback; a Default entry without a
			// Chance line is never rolled.
			if (def != null && def.equalsIgnoreCase("true")) {
				if (defaultEntry == null) defaultEntry = entry;
				if (getOption(entry, "Chance") == null) continue;
			}
			double chance = getDoubleOption(entry, "Chance", 0);
			// A roll from 0 to 100 that is at or below the chance is a hit: Chance 15 hits when
			// the roll is 15 or less, and a chance of 0 or below never hits.
			if (chance > 0 && TUMaths.rollRange(0.0, 100.0) <= chance) hits.add(entry);
		}
		ItemStack chosen = null;
		if (!hits.isEmpty()) {
			chosen = hits.get(TUMaths.rollRange(0, hits.size() - 1));
		} else if (defaultEntry != null) {
			chosen = defaultEntry;
		}
		if (chosen == null) return new ItemStack(Material.AIR);
		ItemStack result = stripOptions(chosen);
		// Min defaults to the entry item's own amount and Max to Min; Min 1 and Max 3 give 1 to 3
		// items, and a result under 1 is raised to 1.
		int min = getIntOption(chosen, "Min", result.getAmount());
		int max = getIntOption(chosen, "Max", min);
		if (max < min) max = min;
		int amount = TUMaths.rollRange(min, max);
		if (amount < 1) amount = 1;
		result.setAmount(amount);
		return result;
	}

	// Resource zones

	/**
	 * Rolls the resource zone table for a freshly scanned location and creates the zone that hit,
	 * or returns null. The chance of an entry is its "Chance" plus its bonuses that apply; entries
	 * with no chance option at all use ResourceZone.determineOil / determineMineral instead.
	 */
	@SuppressWarnings("deprecation")
	public static ResourceZone generateResourceZone(Location loc) {
		if (loc == null) return null;
		if (!MineMain.getPlugin().getConfig().getBoolean("Resource Zone Creation", true)) return null;
		// No zone is made when creation is off in the config or when hasNearResourceZone reports a
		// zone nearby.
		if (ResourceZone.hasNearResourceZone(loc)) return null;

		double temp = loc.getBlock().getTemperature();
		// The biome's enum name is matched as text, so "CAVE" or "DEEP" matches any biome whose
		// name contains it.
		String biome = loc.getBlock().getBiome().toString();

		ArrayList<ItemStack> hits = new ArrayList<ItemStack>();
		for (ItemStack entry : getEntries(TablesMenu.Category.RESOURCE_ZONE)) {
			boolean isOil = hasPlainLine(entry, "IS OIL");
			// Oil entries report the oil liquid name and the others their item name, so either
			// kind can be switched off through MineMain.disabledResourceChunks.
			String type = isOil ? Device.LiquidType.OIL.toString() : resourceName(stripOptions(entry));
			if (MineMain.disabledResourceChunks.contains(type)) continue;

			// Any of these keys makes the entry table-driven; an entry with none of them, for
			// example only Min and Max, falls back to the ResourceZone checks.
			boolean hasChanceOption = getOption(entry, "Chance") != null || !getOptions(entry, "General Biome").isEmpty()
					|| getOption(entry, "Temp Low Bonus") != null || getOption(entry, "Temp High Bonus") != null
					|| getOption(entry, "Y Level Low Bonus") != null;
			if (!hasChanceOption) {
				boolean hit = isOil ? ResourceZone.determineOil(loc, loc.getChunk()) : ResourceZone.determineMineral(loc, loc.getChunk(), type);
				if (hit) hits.add(entry);
				continue;
			}

			// Exclusions come before any chance. A Not Biome General text found in the biome name
			// drops the entry, and so does a temperature not strictly above Warmer Then or not
			// strictly below Colder Then. Oil's Warmer Then 0.0 rules out any spot at 0.0 or
			// colder.
			boolean excluded = false;
			for (String notBiome : getOptions(entry, "Not Biome General")) {
				if (biome.contains(notBiome.toUpperCase())) excluded = true;
			}
			String warmer = getOption(entry, "Warmer Then");
			if (warmer != null && !(temp > getDoubleOption(entry, "Warmer Then", 0))) excluded = true;
			String colder = getOption(entry, "Colder Then");
			if (colder != null && !(temp < getDoubleOption(entry, "Colder Then", 0))) excluded = true;
			if (excluded) continue;

			// Bonuses add to the base Chance. Raw iron in a biome whose name contains CAVE at
			// temperature 0.2 gets 1 + 10 (CAVE/10) + 2 (0.2 <= 0.25) = 13.
			double chance = getDoubleOption(entry, "Chance", 0);
			for (String value : getOptions(entry, "General Biome")) {
				String[] parts = value.split("/");
				if (parts.length == 2 && biome.contains(parts[0].trim().toUpperCase())) chance += parseDouble(parts[1]);
			}
			for (String value : getOptions(entry, "Temp Low Bonus")) {
				String[] parts = value.split("/");
				if (parts.length == 2 && temp <= parseDouble(parts[0])) chance += parseDouble(parts[1]);
			}
			for (String value : getOptions(entry, "Temp High Bonus")) {
				String[] parts = value.split("/");
				if (parts.length == 2 && temp >= parseDouble(parts[0])) chance += parseDouble(parts[1]);
			}
			for (String value : getOptions(entry, "Y Level Low Bonus")) {
				String[] parts = value.split("/");
				if (parts.length == 2 && loc.getY() <= parseDouble(parts[0])) chance += parseDouble(parts[1]);
			}
			// The roll runs from 1 to 100, so a total of 13 hits on a roll of 13 or less; several
			// entries can hit, and one of them is picked below.
			if (chance > 0 && TUMaths.rollRange(1.0, 100.0) <= chance) hits.add(entry);
		}
		if (hits.isEmpty()) return null;

		ItemStack chosen = hits.get(TUMaths.rollRange(0, hits.size() - 1));
		ItemStack resource = stripOptions(chosen);
		resource.setAmount(1);
		// Min defaults to 1000 and Max to Min. The config multiplier scales the amount only when
		// above 0, so 4000 with 1.5 becomes 6000, and the amount is kept at 1 or more.
		int min = getIntOption(chosen, "Min", 1000);
		int max = getIntOption(chosen, "Max", min);
		if (max < min) max = min;
		int amount = TUMaths.rollRange(min, max);
		double multiplier = MineMain.getPlugin().getConfig().getDouble("Resource Chunk Multiplier", 1.0);
		if (multiplier > 0) amount = (int) (amount * multiplier);
		if (amount < 1) amount = 1;

		ResourceZone zone = new ResourceZone(loc, resource);
		zone.setStoredResource(amount);
		// The IS OIL marker also sets the zone's stored liquid to oil, and the zone is saved
		// before it is returned.
		if (hasPlainLine(chosen, "IS OIL")) zone.setStoredLiquid(Device.LiquidType.OIL);
		zone.save();
		return zone;
	}

	/**
	 * Bad text counts as 0, so a broken bonus adds nothing and a broken threshold is compared as
	 * 0.
	 */
	private static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The name the resource zone reports for the item (ResourceZone.getResourceType): the plain
	 * display name, or the material name.
	 */
	private static String resourceName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		return stack.getType().toString();
	}
}
