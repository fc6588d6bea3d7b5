/*
 * Holds the fixed technology tree and the helpers that read it. A static block fills an
 * insertion-ordered map once with each Tech, and the lab, its menu and the item checks all look
 * technologies up here. Lookups scan the map by name without regard to case, and getNeededTech
 * goes the other way, from an item's internal name to the technology that unlocks it. Tech cards
 * carry a technology's name under the "mt-tech" key, and useTechCard turns one back into an unlock
 * in the player's data.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The technologies. Each one costs a number of research units, where one unit is one of each of
 * its science packs, needs its prerequisites first and unlocks items by their internal name (the
 * upper-case, space separated form MTRecipe.getResultsInternalName gives, e.g. "BASIC ASSEMBLER").
 */
public class TechTree {

	/**
	 * A technology's fixed data; its getters hand out copies, so callers cannot change the tree.
	 */
	public static class Tech {
		private final String name;
		private final int units;
		private final ArrayList<String> packs;
		private final ArrayList<String> prerequisites;
		private final ArrayList<String> unlocks;
		private final Material icon;

		/**
		 * Package-private, so only add() here builds technologies; the arrays are copied into new
		 * lists.
		 */
		Tech(String name, Material icon, int units, String[] packs, String[] prerequisites, String[] unlocks) {
			this.name = name;
			this.icon = icon;
			this.units = units;
			this.packs = new ArrayList<String>(Arrays.asList(packs));
			this.prerequisites = new ArrayList<String>(Arrays.asList(prerequisites));
			this.unlocks = new ArrayList<String>(Arrays.asList(unlocks));
		}

		public String getName() {return name;}
		public Material getIcon() {return icon;}
		public ArrayList<String> getPacks() {return new ArrayList<String>(packs);}
		public ArrayList<String> getPrerequisites() {return new ArrayList<String>(prerequisites);}
		public ArrayList<String> getUnlocks() {return new ArrayList<String>(unlocks);}

		/**
		 * Research units after the "Technology Price Scale" config; never below 1.
		 */
		public int getUnits() {
			// Read from the plugin config on every call, then rounded up. For example, 75 units at
			// scale 1.5 gives 112.5, which rounds up to 113; 10 units at scale 0.01 gives 0.1,
			// which rounds up to 1; a scale of 0 or below gives 1 through the clamp.
			double scale = MineMain.getPlugin().getConfig().getDouble("Technology Price Scale", 1.0);
			int scaled = (int) Math.ceil(units * scale);
			if (scaled < 1) scaled = 1;
			return scaled;
		}

		/**
		 * True when the player data holds every prerequisite.
		 */
		public boolean isAvailable(PlayerData pd) {
			// A technology with no prerequisites is available even for null player data; with any
			// prerequisite, null data makes it unavailable.
			for (String pre : prerequisites) {
				if (pd == null || !pd.hasTech(pre)) return false;
			}
			return true;
		}
	}

	/**
	 * These names are looked up with MineItems.getIndustrialItem by the lab, so they must match
	 * the item names exactly.
	 */
	private static final String AUTO = "Automation Science Pack";
	private static final String LOGI = "Logistic Science Pack";
	private static final String CHEM = "Chemical Science Pack";
	private static final String UTIL = "Utility Science Pack";

	/**
	 * The insertion order here is the order the research menu lists technologies in; keys are the
	 * exact names.
	 */
	private static LinkedHashMap<String, Tech> techs = new LinkedHashMap<String, Tech>();

	static {
		// Prerequisite entries must be names of technologies added here. Unlock entries must
		// already be upper case with spaces, because getNeededTech compares them exactly. Flint
		// Powder and Logistic Robot Speed unlock no item in this list.
		add("Automation", Material.CRAFTING_TABLE, 10, new String[] {AUTO}, new String[] {},
				new String[] {"BASIC ASSEMBLER", "AUTO CRAFTER", "AUTO TIMER", "CRUSHER", "SIFTER"});
		add("Flint Powder", Material.GUNPOWDER, 10, new String[] {AUTO}, new String[] {},
				new String[] {});
		add("Turrets", Material.BOW, 15, new String[] {AUTO}, new String[] {},
				new String[] {"BOW TURRET", "MINE LAYER", "FLOOD LIGHT"});
		add("Farming Automation", Material.WHEAT, 20, new String[] {AUTO}, new String[] {"Automation"},
				new String[] {"AUTO BREAKER", "AUTO BREEDER", "AUTO MILKER", "AUTO SHEARER", "AUTO DUSTER"});
		add("Logistics", Material.HOPPER, 20, new String[] {AUTO}, new String[] {"Automation"},
				new String[] {"ELEVATOR", "ITEM TELEPORTER", "INCINERATOR", "CHUNK LOADER"});
		add("Electric Energy Distribution", Material.LIGHTNING_ROD, 30, new String[] {AUTO, LOGI}, new String[] {"Logistics"},
				new String[] {"POWER PYLON MK2", "POWER SUBSTATION", "POWER BREAKER", "OVERDRIVER"});
		add("Advanced Material Processing", Material.BLAST_FURNACE, 30, new String[] {AUTO, LOGI}, new String[] {"Automation"},
				new String[] {"ELECTRIC FURNACE", "ELECTRIC BLAST FURNACE", "ELECTRIC SMOKER", "INFUSER"});
		add("Advanced Assembly", Material.SMITHING_TABLE, 40, new String[] {AUTO, LOGI}, new String[] {"Automation", "Logistics"},
				new String[] {"ADVANCED ASSEMBLER"});
		add("Oil Technology", Material.BLACK_DYE, 50, new String[] {AUTO, LOGI}, new String[] {"Advanced Material Processing"},
				new String[] {"PUMP", "OIL REFINERY", "PETROLEUM ENGINE", "BARREL PUMP", "LIQUID SILO", "DEEP DRILL", "PLASTIC BAR"});
		add("Laser Turrets", Material.END_ROD, 50, new String[] {AUTO, LOGI}, new String[] {"Turrets"},
				new String[] {"LASER TURRET", "MOB BLOCKER"});
		add("Logistic Robotics", Material.BEEHIVE, 75, new String[] {AUTO, LOGI, CHEM}, new String[] {"Logistics", "Oil Technology"},
				new String[] {"ROBOPORT", "PROVIDER CHEST", "REQUESTER CHEST", "LOGISTIC ROBOT"});
		add("Logistic Robot Speed", Material.FEATHER, 100, new String[] {AUTO, LOGI, CHEM}, new String[] {"Logistic Robotics"},
				new String[] {});
		add("Teleportation", Material.ENDER_PEARL, 100, new String[] {AUTO, LOGI, CHEM}, new String[] {"Logistics", "Electric Energy Distribution"},
				new String[] {"HUMAN TELEPORTER"});
		add("Military Defense", Material.TNT, 100, new String[] {AUTO, LOGI, CHEM}, new String[] {"Laser Turrets"},
				new String[] {"RAIL GUN", "SAM SITE"});
		add("Experience Synthesis", Material.EXPERIENCE_BOTTLE, 100, new String[] {AUTO, LOGI, CHEM}, new String[] {"Advanced Assembly"},
				new String[] {"EXPERIENCE SYNTHESIZER"});
		add("Space Flight", Material.FIREWORK_ROCKET, 200, new String[] {AUTO, LOGI, CHEM, UTIL}, new String[] {"Logistic Robotics", "Teleportation"},
				new String[] {"THRUSTER", "ATMOSPHERIC CONTROLLER", "CARGO PAD", "CARGO EJECTOR", "TRADE BEACON"});
	}

	private static void add(String name, Material icon, int units, String[] packs, String[] prerequisites, String[] unlocks) {
		// A second add with the same name replaces the first entry in the map.
		techs.put(name, new Tech(name, icon, units, packs, prerequisites, unlocks));
	}

	public static Collection<String> getAllTechs() {
		// A copy, so callers cannot change the map's keys.
		return new ArrayList<String>(techs.keySet());
	}

	/**
	 * The technology by name, case-insensitive; null when there is none.
	 */
	public static Tech getTech(String name) {
		// A linear scan over every technology, comparing names without case; null or an unknown
		// name gives null.
		if (name == null) return null;
		for (Tech tech : techs.values()) {
			if (tech.getName().equalsIgnoreCase(name)) return tech;
		}
		return null;
	}

	/**
	 * The technology that unlocks the item with this internal name ("STEEL GEAR" form; underscores
	 * are read as spaces), or null when no technology is needed.
	 */
	public static String getNeededTech(String internalName) {
		if (internalName == null) return null;
		// Only case and underscores are normalized: "basic_assembler" becomes "BASIC ASSEMBLER",
		// which gives "Automation". If two technologies listed the same item, the first in
		// insertion order would win.
		String upper = internalName.toUpperCase().replace("_", " ");
		for (Tech tech : techs.values()) {
			if (tech.unlocks.contains(upper)) return tech.getName();
		}
		return null;
	}

	private static NamespacedKey techKey() {
		return new NamespacedKey(MineMain.getPlugin(), "mt-tech");
	}

	/**
	 * A card that unlocks the technology when used; null for an unknown technology.
	 */
	public static ItemStack getTechCard(String techName) {
		Tech tech = getTech(techName);
		if (tech == null) return null;
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Technology", tech.getName()));
		lore.add(ChatColor.GRAY + " Right click to unlock this technology.");
		ItemStack card = TUItems.createItem(Material.PAPER, MineItems.goldBold() + "Tech Card: " + tech.getName(), lore);
		ItemMeta im = card.getItemMeta();
		// Two markers: "Tech Card" under "mt-item", and the technology's name under the same
		// "mt-tech" key the research menu uses.
		im.getPersistentDataContainer().set(new NamespacedKey(MineMain.getPlugin(), "mt-item"), PersistentDataType.STRING, "Tech Card");
		im.getPersistentDataContainer().set(techKey(), PersistentDataType.STRING, tech.getName());
		card.setItemMeta(im);
		return card;
	}

	/**
	 * Redeems a tech card held by the player: unlocks its technology and uses up one card.
	 * Returns false when the stack is not a tech card.
	 */
	public static boolean useTechCard(Player player, ItemStack stack) {
		// Returns false only when the stack is not a card for a known technology. It returns true
		// for a valid card even when nothing is unlocked (no player data, or the technology is
		// already known), and in those cases the card is not used up.
		if (stack == null || !stack.hasItemMeta()) return false;
		String techName = stack.getItemMeta().getPersistentDataContainer().get(techKey(), PersistentDataType.STRING);
		if (techName == null) return false;
		Tech tech = getTech(techName);
		if (tech == null) return false;
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		if (pd == null) return true;
		if (pd.hasTech(tech.getName())) {
			MineUtil.sendMessage(player, "You already know " + tech.getName() + ".");
			return true;
		}
		// The card is used up only after a real unlock, one from the stack.
		pd.addTech(tech.getName());
		stack.setAmount(stack.getAmount() - 1);
		player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
		MineUtil.sendMessage(player, "Technology unlocked: " + tech.getName());
		return true;
	}
}
