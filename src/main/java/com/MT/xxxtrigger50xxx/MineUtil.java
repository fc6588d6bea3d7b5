package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Static helpers shared by the devices and menus: text, menu parts, temporary entities and item
 * wear.
 */
public class MineUtil {

	/**
	 * Every player message starts with this, and RESET stops its gold bold from carrying into the
	 * text.
	 */
	private static String messagePrefix = ChatColor.GOLD + "" + ChatColor.BOLD + "[MT] " + ChatColor.RESET;

	/**
	 * Scoreboard tag carried by temporary entities, so any that survive a crash can be found and
	 * removed.
	 */
	public static String disposableTag = "MT-DISPOSABLE";

	// Text

	/**
	 * "label: value" with a gold label and a white value; stripped of colour it reads exactly
	 * "label: value".
	 */
	public static String colon(String label, String value) {
		return ChatColor.GOLD + label + ": " + ChatColor.WHITE + value;
	}

	/**
	 * Word-wraps text into lines of at most width characters (a longer word gets a line of its
	 * own). Each line starts with the colour, then indent spaces.
	 */
	public static ArrayList<String> wrapText(String text, int width, ChatColor color, int indent) {
		ArrayList<String> lines = new ArrayList<>();
		if (text == null) {
			return lines;
		}
		// A negative indent counts as none. With no colour the lines begin with the spaces alone.
		String start = (color == null ? "" : color.toString()) + " ".repeat(Math.max(0, indent));
		// Each newline starts a new line. An empty paragraph adds nothing, so blank lines in the
		// text are dropped.
		for (String paragraph : text.split("\n")) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				// Splitting on single spaces leaves empty words where spaces repeat. Skipping them
				// keeps runs of spaces from adding extra gaps.
				if (word.isEmpty()) {
					continue;
				}
				// The extra 1 is the joining space. With width 10, "aaaa" (4) + 1 + "bbbbbb" (6) =
				// 11 > 10, so "bbbbbb" starts a new line. A word longer than width still goes on
				// an empty line, so lines can exceed width.
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.add(start + line);
					line = new StringBuilder();
				}
				if (line.length() > 0) {
					line.append(" ");
				}
				line.append(word);
			}
			if (line.length() > 0) {
				lines.add(start + line);
			}
		}
		return lines;
	}

	public static ArrayList<String> wrapText(String text, int width, ChatColor color) {
		return wrapText(text, width, color, 0);
	}

	public static ArrayList<String> wrapText(String text, int width) {
		return wrapText(text, width, null, 0);
	}

	public static void sendMessage(Player player, String message) {
		player.sendMessage(messagePrefix + ChatColor.WHITE + message);
	}

	/**
	 * Players, other entities and the console are all command senders.
	 */
	public static void sendWarning(CommandSender sender, String message) {
		sender.sendMessage(messagePrefix + ChatColor.RED + message);
	}

	// Menu parts

	/**
	 * A fresh but equal stack on every call, since scrolling menus find their arrows by equals.
	 */
	public static ItemStack getLeftScollingStack() {
		ItemStack stack = TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Previous Page");
		return TUItems.setModelData(stack, 9503);
	}

	public static ItemStack getRightScrollingStack() {
		ItemStack stack = TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Next Page");
		return TUItems.setModelData(stack, 9504);
	}

	/**
	 * The page turn itself is done by TUInventory once the caller links this with setLeftComp;
	 * the component only adds the click sound.
	 */
	public static TUIComponent createLeftScroll(int slot) {
		return new TUIComponent(slot, getLeftScollingStack()) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			}
		};
	}

	/**
	 * The page buttons of a six-row scrolling menu, at 47 (left) and 51 (right).
	 */
	public static void addScrollButtons(TUInterfaceScrolling face) {
		TUIComponent leftScroll = createLeftScroll(47);
		TUIComponent rightScroll = createRightScroll(51);
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
		// Registering the components as the scroll buttons is what makes them turn pages;
		// addComponent alone only shows them.
		face.setLeftComp(leftScroll);
		face.setRightComp(rightScroll);
	}

	public static TUIComponent createRightScroll(int slot) {
		return new TUIComponent(slot, getRightScrollingStack()) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			}
		};
	}

	public static TUIComponent createInfoComponent(int slot, String text) {
		return createInfoComponent(slot, text, false);
	}

	/**
	 * Info bell with the text wrapped into its lore, styled like the main menu's info button.
	 * With glow set the bell is highlighted.
	 */
	public static TUIComponent createInfoComponent(int slot, String text, boolean glow) {
		ItemStack stack = TUItems.createItem(Material.BELL, MineItems.greenBold() + LocaleUtil.uiText("General_Info"));
		// 45 characters per lore line, each indented by one space.
		TUItems.addLore(stack, wrapText(text, 45, ChatColor.WHITE, 1));
		stack = TUItems.setModelData(stack, 9502);
		if (glow) {
			stack = TUMaths.addGlow(stack);
		}
		return new TUIComponent(slot, stack);
	}

	/**
	 * Return arrow in slot 49 that goes back to the main menu.
	 */
	public static TUIComponent createReturnArrow() {
		return new TUIComponent(49, MainMenu.createReturnArrow()) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				MainMenu.openGuideMenu(player, null);
			}
		};
	}

	public static ItemStack getCheckMarkStack() {
		ItemStack stack = TUItems.createItem(Material.GREEN_CONCRETE, MineItems.checkMark);
		return TUItems.setModelData(stack, 9520);
	}

	// Entities

	/**
	 * Not saved with its chunk, so it is gone after an unload or restart; the tag lets
	 * removeDisposableEntities clear any that were saved anyway.
	 */
	public static void setDisposableEntity(Entity entity) {
		// Only removes the entity from what is saved with its chunk. The tag below is still needed
		// for removeDisposableEntities.
		entity.setPersistent(false);
		entity.addScoreboardTag(disposableTag);
	}

	/**
	 * Removes every tagged temporary entity in the loaded worlds (start-up and shutdown).
	 */
	public static void removeDisposableEntities() {
		for (World world : Bukkit.getWorlds()) {
			// Only entities currently loaded are found, so tagged entities in unloaded chunks stay
			// until this runs again.
			for (Entity entity : world.getEntities()) {
				if (entity.getScoreboardTags().contains(disposableTag)) {
					entity.remove();
				}
			}
		}
	}

	/**
	 * Points from one location towards the other, step apart, starting at from. Empty when the
	 * worlds differ.
	 */
	public static ArrayList<Location> getLocationLine(Location from, Location to, double step) {
		ArrayList<Location> line = new ArrayList<>();
		// A positive step is required, since otherwise the loop below would never end.
		if (from.getWorld() == null || !from.getWorld().equals(to.getWorld()) || step <= 0) {
			return line;
		}
		double distance = from.distance(to);
		Vector dir = to.toVector().subtract(from.toVector());
		// When the two locations are equal, dir stays the zero vector, because normalizing it
		// would give NaN. The line is then just from.
		if (distance > 0) {
			dir.normalize().multiply(step);
		}
		Location point = from.clone();
		// The number of points is floor(distance / step) + 1. Distance 2.5 with step 1 gives
		// points at 0, 1 and 2, so to itself is included only when distance is a multiple of step.
		for (double d = 0; d <= distance; d += step) {
			line.add(point.clone());
			point.add(dir);
		}
		return line;
	}

	public static void spawnParticleLine(Location from, Location to, Particle particle, int count, double step) {
		for (Location loc : getLocationLine(from, to, step)) {
			loc.getWorld().spawnParticle(particle, loc, count);
		}
	}

	/**
	 * Entities within radius on every axis of the block's centre.
	 */
	public static Collection<Entity> getEntitiesInCubeRange(Location loc, double radius) {
		// loc is taken as a block corner, and +0.5 moves to its centre. The search is a box 2 ×
		// radius wide on each axis.
		Location center = loc.clone().add(0.5, 0.5, 0.5);
		return center.getWorld().getNearbyEntities(center, radius, radius, radius);
	}

	// Items

	/**
	 * Wears a tool by one use; pickaxes take the config "Pickaxe Damage Amount".
	 */
	public static void damageItemStack(ItemStack tool, Location loc, Inventory inv) {
		double amount = 1;
		if (tool != null && tool.getType().toString().endsWith("_PICKAXE")) {
			amount = MineMain.getPlugin().getConfig().getDouble("Pickaxe Damage Amount", 1.0);
		}
		damageItemStack(tool, loc, inv, amount);
	}

	/**
	 * Adds the damage (a fraction is a chance of one more point) and breaks the tool when its
	 * durability is spent. The inventory slot holding the tool is written back, or emptied when it
	 * breaks.
	 */
	public static void damageItemStack(ItemStack tool, Location loc, Inventory inv, double amount) {
		if (tool == null || !isTool(tool.getType())) {
			return;
		}
		ItemMeta meta = tool.getItemMeta();
		if (!(meta instanceof Damageable dmg) || meta.isUnbreakable()) {
			return;
		}
		// The fraction is the chance of one more point. 1.3 gives 1 point, or 2 with 30 % chance.
		// A negative or zero amount gives 0 points and changes nothing.
		int points = (int) amount;
		if (Math.random() < amount - points) {
			points++;
		}
		if (points <= 0) {
			return;
		}
		// The slot is found before the meta changes, while the tool still equals the stack held in
		// the inventory.
		int slot = findSlot(inv, tool);
		int damage = dmg.getDamage() + points;
		// With a maximum durability of 250, damage 249 + 1 = 250 breaks the tool.
		if (damage >= tool.getType().getMaxDurability()) {
			// Broken: one item of the stack is used up, any left over is fresh.
			dmg.setDamage(0);
			tool.setItemMeta(dmg);
			tool.setAmount(tool.getAmount() - 1);
			if (loc != null && loc.getWorld() != null) {
				loc.getWorld().playSound(loc, Sound.ENTITY_ITEM_BREAK, 1F, 1F);
			}
		} else {
			dmg.setDamage(damage);
			tool.setItemMeta(dmg);
		}
		if (slot != -1) {
			// The stack is written back so the inventory holds the changed tool. It is emptied
			// when the last item broke.
			inv.setItem(slot, tool.getAmount() > 0 ? tool : null);
		}
	}

	private static int findSlot(Inventory inv, ItemStack stack) {
		if (inv == null) {
			return -1;
		}
		ItemStack[] contents = inv.getContents();
		for (int i = 0; i < contents.length; i++) {
			// An identical object is preferred. Only then is the first equal stack taken, which
			// may be another, equal copy.
			if (contents[i] == stack) {
				return i;
			}
		}
		for (int i = 0; i < contents.length; i++) {
			if (stack.equals(contents[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Anything that wears down: tools, weapons and armour.
	 */
	public static boolean isTool(Material mat) {
		return mat.getMaxDurability() > 0;
	}

	/**
	 * How many of an item a mover fills into a target: crafters and auto devices take
	 * max/8 + 1 (as MoverOutput.addStack does), everything else a full stack.
	 */
	public static int getMoverMaxStackSize(Material mat, MoverIOCenter.DeviceIOType type) {
		int max = mat.getMaxStackSize();
		if (type != null && (type.equals(MoverIOCenter.DeviceIOType.CRAFTER) || type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE))) {
			// 64 gives 9, 16 gives 3, 1 gives 1.
			return max / 8 + 1;
		}
		return max;
	}

	/**
	 * Vanilla furnace burn time in whole seconds; 0 for anything that is not fuel.
	 */
	public static int burnSeconds(Material mat) {
		String name = mat.toString();
		// The names are matched as strings, so a name the running server has no material for
		// simply never matches.
		switch (name) {
		case "LAVA_BUCKET":
			return 1000;
		case "COAL_BLOCK":
			return 800;
		case "DRIED_KELP_BLOCK":
			return 200;
		case "BLAZE_ROD":
			return 120;
		case "COAL":
		case "CHARCOAL":
			return 80;
		case "CRAFTING_TABLE":
		case "CHEST":
		case "TRAPPED_CHEST":
		case "BARREL":
		case "BOOKSHELF":
		case "CHISELED_BOOKSHELF":
		case "LECTERN":
		case "JUKEBOX":
		case "NOTE_BLOCK":
		case "LADDER":
		case "DAYLIGHT_DETECTOR":
		case "COMPOSTER":
		case "CARTOGRAPHY_TABLE":
		case "FLETCHING_TABLE":
		case "SMITHING_TABLE":
		case "LOOM":
		case "BOW":
		case "CROSSBOW":
		case "FISHING_ROD":
		case "MANGROVE_ROOTS":
			return 15;
		case "STICK":
		case "BOWL":
		case "DEAD_BUSH":
		case "AZALEA":
		case "FLOWERING_AZALEA":
			return 5;
		case "BAMBOO":
		case "SCAFFOLDING":
			return 2;
		}
		// The order matters. Boats and rafts (e.g. BAMBOO_RAFT, OAK_BOAT) and WOODEN_ tools must
		// be caught before the wood suffix checks below, which would rate them differently or not
		// at all.
		if (name.endsWith("_BOAT") || name.endsWith("_RAFT")) return 60;
		if (name.endsWith("_BANNER")) return 15;
		if (name.endsWith("_WOOL") || name.endsWith("_SAPLING")) return 5;
		if (name.endsWith("_CARPET")) return 3;
		if (name.startsWith("WOODEN_")) return 10;
		if (isFuelWood(name)) {
			if (name.endsWith("_SLAB")) return 7;
			// HANGING_SIGN names also end in _SIGN. _FENCE does not match _FENCE_GATE, which is
			// listed separately.
			if (name.endsWith("_DOOR") || name.endsWith("_SIGN")) return 10;
			if (name.endsWith("_BUTTON")) return 5;
			if (name.endsWith("_LOG") || name.endsWith("_WOOD") || name.endsWith("_PLANKS") || name.endsWith("_STAIRS")
					|| name.endsWith("_FENCE") || name.endsWith("_FENCE_GATE") || name.endsWith("_PRESSURE_PLATE")
					|| name.endsWith("_TRAPDOOR") || name.endsWith("_BLOCK") || name.endsWith("_MOSAIC")) return 15;
		}
		return 0;
	}

	/**
	 * Overworld wood burns; the nether woods (crimson, warped) do not.
	 */
	private static boolean isFuelWood(String name) {
		// STRIPPED_OAK_LOG is checked as OAK_LOG.
		String wood = name.startsWith("STRIPPED_") ? name.substring("STRIPPED_".length()) : name;
		// startsWith("OAK_") does not match DARK_OAK_ or PALE_OAK_, so each is listed. CRIMSON_
		// and WARPED_ fall through to false, giving 0.
		for (String type : new String[] { "OAK_", "SPRUCE_", "BIRCH_", "JUNGLE_", "ACACIA_", "DARK_OAK_", "MANGROVE_", "CHERRY_", "BAMBOO_", "PALE_OAK_" }) {
			if (wood.startsWith(type)) {
				return true;
			}
		}
		return false;
	}
}
