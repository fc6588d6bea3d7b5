/*
 * Handles every /mt sub-command, first checking the first argument against ADMIN_COMMANDS and
 * refusing admins-only words to senders without operator status or mh.admin. A first switch serves
 * the sub-commands that work from the console as well, such as config reload, recipe resets,
 * pollution and nest clean-up, device counts and give. Anything it does not match falls through to
 * a second switch that needs a Player and serves menus and location- or inventory-based admin
 * tools. The private helpers parse numbers, look up items by name, hand stacks to players and
 * build liquid markers, resource zones and copied recipes.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Lift;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.Guide.TablesMenu;
import com.MT.xxxtrigger50xxx.Pollution.BiterNest;
import com.MT.xxxtrigger50xxx.Pollution.PollutionMap;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The /mt command: every sub-command CommandTabCompleter suggests. Admin sub-commands need
 * operator status or the mh.admin permission.
 */
public class MTCommand implements CommandExecutor{

	/**
	 * Usage lines printed in yellow by the commands sub-command, and only to admins;
	 * ADMIN_COMMANDS below is what actually gates access.
	 */
	private static final String[] ADMIN_USAGES = {"create craftl <liquid> <amount>", "create rz <type> <amount> <radius>", "remove rz",
			"set disssapation <#>", "config", "bedrock <#>", "removepoll", "killnests", "nest", "tables", "device count", "reload config",
			"default recipes", "default tables", "wipe recipes", "reset recipes", "give <player> <item> [amount]",
			"give <player> techcard <technology>"};

	private static final String[] PLAYER_USAGES = {"recipes", "items", "guide", "commands", "menu", "map", "sharing",
			"copy recipe hand <Crafting-Table|Basic-Assembler|Advanced-Assembler>", "needs", "craft"};

	/**
	 * The permission gate works on the lowercased first word only; a first word not listed here,
	 * such as copy, is open to every sender.
	 */
	private static final ArrayList<String> ADMIN_COMMANDS = new ArrayList<String>(Arrays.asList("create", "remove", "set", "config", "bedrock",
			"removepoll", "killnests", "nest", "tables", "device", "reload", "default", "wipe", "reset", "give"));

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Without this check args[0] below would throw on a bare /mt.
		if(args.length == 0) {
			MineUtil.sendWarning(sender, "Usage: /" + label + " <sub-command>, see /" + label + " commands");
			return true;
		}
		String sub = args[0].toLowerCase();
		// Any sender that is an operator or holds mh.admin counts as an admin, both for the gate
		// and for the admin half of the commands list.
		boolean isOP = sender.isOp() || sender.hasPermission("mh.admin");
		if(ADMIN_COMMANDS.contains(sub) && !isOP) {
			MineUtil.sendWarning(sender, "You do not have permission to use this command.");
			return true;
		}

		// Sub-commands that need no location or inventory; anything unmatched breaks out to the
		// player-only switch below.
		switch(sub) {
			case "commands":
				send(sender, MineItems.goldBold() + "Commands:");
				for(String usage : PLAYER_USAGES) {
					sender.sendMessage(ChatColor.WHITE + " /" + label + " " + usage);
				}
				if(isOP) {
					for(String usage : ADMIN_USAGES) {
						sender.sendMessage(ChatColor.YELLOW + " /" + label + " " + usage);
					}
				}
				return true;
			case "device":
				// Exactly two words are accepted, so both "device" and "device count extra" print
				// the usage line.
				if(args.length != 2 || !args[1].equalsIgnoreCase("count")) return usage(sender, label, "device count");
				deviceCount(sender);
				return true;
			case "reload":
				if(args.length != 2 || !args[1].equalsIgnoreCase("config")) return usage(sender, label, "reload config");
				// Into the object the plug-in already has, so the config editor reads the same config.
				try {
					MineMain.getPlugin().getConfig().load(new File(MineMain.getPlugin().getDataFolder(), "config.yml"));
				}catch(IOException | InvalidConfigurationException e) {
					MineUtil.sendWarning(sender, "The config could not be read: " + e.getMessage());
					return true;
				}
				MineMain.initConfig();
				Lift.loadLiftConfig(MineMain.getPlugin());
				send(sender, "The config has been reloaded.");
				return true;
			case "default":
				if(args.length == 2 && args[1].equalsIgnoreCase("recipes")) {
					// The reply reports the growth of allRecipes, so recipes already present are
					// not counted: with 40 recipes before and 43 after it says "Added 3".
					int before = MTRecipe.allRecipes.size();
					MineMain.registerRecipes();
					send(sender, "Added " + (MTRecipe.allRecipes.size() - before) + " missing default recipes." + populateNote());
					return true;
				}
				if(args.length == 2 && args[1].equalsIgnoreCase("tables")) {
					MinetorioTables.populateDefaultTables();
					send(sender, "The sifter, crusher and resource zone tables have been reset to their defaults.");
					return true;
				}
				return usage(sender, label, "default <recipes|tables>");
			case "wipe":
				if(args.length != 2 || !args[1].equalsIgnoreCase("recipes")) return usage(sender, label, "wipe recipes");
				int wiped = 0;
				// Iterating over a snapshot keeps the loop independent of any change
				// removeRecipeData makes to allRecipes.
				for(MTRecipe recipe : new ArrayList<MTRecipe>(MTRecipe.allRecipes.values())) {
					recipe.removeRecipeData();
					wiped++;
				}
				send(sender, "Deleted all " + wiped + " recipes. Use /" + label + " default recipes to add the default ones again.");
				return true;
			case "reset":
				if(args.length != 2 || !args[1].equalsIgnoreCase("recipes")) return usage(sender, label, "reset recipes");
				// Default recipes go back to how they were registered; recipes made with copy recipe stay.
				int reset = 0;
				for(MTRecipe recipe : new ArrayList<MTRecipe>(MTRecipe.allRecipes.values())) {
					if(recipe.isDefaultRecipe()) {
						recipe.removeRecipeData();
						reset++;
					}
				}
				// Re-registers the defaults removed above; the note warns when Populate Default
				// Recipes is off in the config.
				MineMain.registerRecipes();
				send(sender, "Reset " + reset + " default recipes." + populateNote());
				return true;
			case "set":
				if(args.length != 3 || !args[1].equalsIgnoreCase("disssapation")) return usage(sender, label, "set disssapation <#>");
				Double multiplier = parseDouble(args[2]);
				// Rejects non-numeric and negative multipliers; zero is accepted.
				if(multiplier == null || multiplier < 0) return usage(sender, label, "set disssapation <#>");
				MineMain.getPlugin().getConfig().set("Dissapation Multiplier", multiplier);
				// The value is written to disk and then read back by initConfig so the static
				// fields reflect it at once.
				MineMain.getPlugin().saveConfig();
				MineMain.initConfig();
				send(sender, MineUtil.colon("Dissapation Multiplier", "" + multiplier));
				return true;
			case "bedrock":
				if(args.length != 2) return usage(sender, label, "bedrock <#>");
				Integer depth = parseInt(args[1]);
				if(depth == null || depth < 0) return usage(sender, label, "bedrock <#>");
				// Sets "Max Auto Miner Depth", the config entry shown with a bedrock icon; like the
				// config editor, this setting is only offered in the premium version.
				if(MineMain.isFree) {
					MineUtil.sendWarning(sender, "The Max Auto Miner Depth setting is only available in the premium version.");
					return true;
				}
				MineMain.getPlugin().getConfig().set("Max Auto Miner Depth", depth);
				MineMain.getPlugin().saveConfig();
				MineMain.initConfig();
				send(sender, MineUtil.colon("Max Auto Miner Depth", "" + depth));
				return true;
			case "removepoll":
				// Every super chunk is set to zero pollution, and the count reports how many were
				// visited, not how many were polluted.
				int chunks = 0;
				for(SuperChunk sc : SuperChunk.getAllSuperChunks()) {
					sc.setPollution(0);
					chunks++;
				}
				send(sender, "Removed the pollution of " + chunks + " super chunks.");
				return true;
			case "killnests":
				// Collecting both sources in a LinkedHashSet means a nest listed in both is
				// removed once and counted once.
				LinkedHashSet<Device> nests = new LinkedHashSet<Device>(Device.getDevices("Biter Nest"));
				nests.addAll(BiterNest.allNests);
				for(Device nest : nests) {
					nest.removeDevice(false);
				}
				send(sender, "Removed " + nests.size() + " biter nests.");
				return true;
			case "give":
				give(sender, label, args);
				return true;
			default:
				break;
		}

		// Reaching this point from the console with any remaining sub-command, including admin
		// ones such as nest or create, ends here.
		if(!(sender instanceof Player)) {
			MineUtil.sendWarning(sender, "Only players can use this command.");
			return true;
		}
		Player p = (Player) sender;
		switch(sub) {
			case "recipes":
				RecipeUtils.openRecipeViewer(p, MTRecipe.RecipeType.NONE, "Main Menu", null, false);
				return true;
			case "items":
				ItemMenu.openItemMenu(p);
				return true;
			case "guide":
				GuideMenu.openGuideMenu(p, false);
				return true;
			case "menu":
				MainMenu.openGuideMenu(p, "Last");
				return true;
			case "map":
				PollutionMap.openPollutionMap(p);
				return true;
			case "sharing":
				PlayerData.openFactorySharing(p);
				return true;
			case "needs":
				// Each line of the player's grocery list is sent unformatted; an empty list gets a
				// single message instead.
				ArrayList<String> lines = PlayerData.getOrCreate(p).getGroceryList();
				if(lines.isEmpty()) {
					MineUtil.sendMessage(p, "No recipe is missing ingredients.");
				}
				for(String line : lines) {
					p.sendMessage(line);
				}
				return true;
			case "craft":
				// A portable crafting table.
				p.openWorkbench(null, true);
				return true;
			case "config":
				ConfigEditor.openConfigEditor(p);
				return true;
			case "tables":
				TablesMenu.openTablesMenu(p);
				return true;
			case "nest":
				// A nest is only placed on a block with no device, at the player's own location.
				if(Device.isDevice(p.getLocation())) {
					MineUtil.sendWarning(p, "There is already a device here.");
					return true;
				}
				new BiterNest(p.getLocation(), true);
				MineUtil.sendMessage(p, "A biter nest has been created.");
				return true;
			case "create":
				if(args.length == 4 && args[1].equalsIgnoreCase("craftl")) {
					createCraftLiquid(p, label, args);
					return true;
				}
				if(args.length == 5 && args[1].equalsIgnoreCase("rz")) {
					createResourceZone(p, label, args);
					return true;
				}
				return usage(sender, label, "create craftl <liquid> <amount> | create rz <type> <amount> <radius>");
			case "remove":
				if(args.length != 2 || !args[1].equalsIgnoreCase("rz")) return usage(sender, label, "remove rz");
				// Only a zone near the player's location is removed; its type is read before
				// removal so the reply can still name it.
				ResourceZone zone = ResourceZone.getNearResourceZone(p.getLocation());
				if(zone == null) {
					MineUtil.sendWarning(p, "You are not in a resource zone.");
					return true;
				}
				String type = zone.getResourceType();
				zone.removeResourceZone();
				MineUtil.sendMessage(p, "Removed the " + type + " resource zone.");
				return true;
			case "copy":
				copyRecipe(p, label, args);
				return true;
			default:
				MineUtil.sendWarning(sender, "Unknown sub-command, see /" + label + " commands");
				return true;
		}
	}

	/**
	 * Always returns true so callers can return its result directly and Bukkit does not print the
	 * plugin.yml usage text.
	 */
	private static boolean usage(CommandSender sender, String label, String usage) {
		MineUtil.sendWarning(sender, "Usage: /" + label + " " + usage);
		return true;
	}

	/**
	 * Players get the plug-in's message formatting from MineUtil; other senders such as the
	 * console get the raw text.
	 */
	private static void send(CommandSender sender, String message) {
		if(sender instanceof Player) {
			MineUtil.sendMessage((Player) sender, message);
		}else {
			sender.sendMessage(message);
		}
	}

	private static String populateNote() {
		// The second argument makes a missing key count as on, so the note only appears when the
		// config explicitly disables it.
		if(!MineMain.getPlugin().getConfig().getBoolean("Populate Default Recipes", true)) {
			return " Populate Default Recipes is off in the config, so no default recipes are added.";
		}
		return "";
	}

	/**
	 * Returns null instead of throwing, so callers treat any unparseable text like a missing
	 * value.
	 */
	private static Integer parseInt(String text) {
		try {
			return Integer.valueOf(text);
		}catch(NumberFormatException e) {
			return null;
		}
	}

	private static Double parseDouble(String text) {
		try {
			return Double.valueOf(text);
		}catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A TreeMap lists device names alphabetically; devices with a null name are grouped under
	 * "Unknown".
	 */
	private static void deviceCount(CommandSender sender) {
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
		int total = 0;
		for(Device device : Device.getDevices()) {
			String name = device.getName() == null ? "Unknown" : device.getName();
			counts.put(name, counts.getOrDefault(name, 0) + 1);
			total++;
		}
		send(sender, MineUtil.colon("Devices", "" + total));
		for(String name : counts.keySet()) {
			sender.sendMessage(MineUtil.colon(" " + name, "" + counts.get(name)));
		}
		// Movers are counted from their own list and are not part of the device total above.
		sender.sendMessage(MineUtil.colon(" Movers", "" + Mover.getMovers().size()));
	}

	/**
	 * give <player> <item words...> [amount] and give <player> techcard <tech words...>.
	 */
	private static void give(CommandSender sender, String label, String[] args) {
		// Needs at least a player and one more word.
		if(args.length < 3) {
			usage(sender, label, "give <player> <item> [amount] | give <player> techcard <technology>");
			return;
		}
		// Only online players can receive items; an offline or unknown name stops here.
		Player target = Bukkit.getPlayer(args[1]);
		if(target == null) {
			MineUtil.sendWarning(sender, "No online player is named " + args[1] + ".");
			return;
		}
		if(args[2].equalsIgnoreCase("techcard")) {
			if(args.length < 4) {
				usage(sender, label, "give <player> techcard <technology>");
				return;
			}
			// The technology name is every word after techcard, so a name with spaces needs no
			// quoting.
			String tech = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
			ItemStack card = TechTree.getTechCard(tech);
			if(card == null) {
				MineUtil.sendWarning(sender, "Unknown technology: " + tech);
				return;
			}
			giveStack(target, card);
			send(sender, "Gave " + target.getName() + " a tech card for " + tech + ".");
			return;
		}

		int amount = 1;
		String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
		ItemStack stack = null;
		// With four or more words the last may be an amount: for give <player> Iron Plate 32 it
		// parses 32 and looks up "Iron Plate"; if that finds nothing, the whole text including the
		// number is tried as a name below.
		Integer lastNumber = args.length > 3 ? parseInt(args[args.length - 1]) : null;
		if(lastNumber != null) {
			// The last word is the amount, unless only the whole text names an item.
			stack = findItem(String.join(" ", Arrays.copyOfRange(args, 2, args.length - 1)));
			if(stack != null) {
				amount = lastNumber;
				name = String.join(" ", Arrays.copyOfRange(args, 2, args.length - 1));
			}
		}
		if(stack == null) {
			stack = findItem(name);
		}
		if(stack == null) {
			MineUtil.sendWarning(sender, "Unknown item: " + name);
			return;
		}
		// Checked only after a name resolved, so an unknown item is reported before a bad amount
		// such as 0 or a negative number.
		if(amount <= 0) {
			usage(sender, label, "give <player> <item> [amount]");
			return;
		}
		stack.setAmount(amount);
		giveStack(target, stack);
		// The reply uses the item's colour-stripped display name rather than the typed words when
		// the stack has one.
		if(stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			name = ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		send(sender, "Gave " + target.getName() + " " + amount + "x " + name + ".");
	}

	/**
	 * A registered item whose colour-stripped display name matches, ignoring case, else the
	 * industrial item of that name; null when neither exists.
	 */
	private static ItemStack findItem(String name) {
		// Display names of menu items take priority over industrial names; the match ignores
		// colour codes and case, and a clone is returned so the menu's stack is never changed.
		for(ItemStack possible : ItemMenu.getAllItems()) {
			if(possible.hasItemMeta() && possible.getItemMeta().hasDisplayName()
					&& ChatColor.stripColor(possible.getItemMeta().getDisplayName()).equalsIgnoreCase(name)) {
				return possible.clone();
			}
		}
		return MineItems.getIndustrialItem(name);
	}

	private static void giveStack(Player player, ItemStack stack) {
		// addItem returns whatever did not fit; each leftover stack is dropped at the player's
		// feet, so a full inventory loses nothing.
		for(ItemStack left : player.getInventory().addItem(stack).values()) {
			player.getWorld().dropItemNaturally(player.getLocation(), left);
		}
	}

	/**
	 * create craftl <liquid> <amount>: the liquid marker MTRecipe reads from recipe ingredients.
	 */
	private static void createCraftLiquid(Player p, String label, String[] args) {
		Device.LiquidType liquid = null;
		// The liquid name is matched against the enum names ignoring case, so oil and OIL both
		// select OIL.
		for(Device.LiquidType type : Device.LiquidType.values()) {
			if(type.toString().equalsIgnoreCase(args[2])) liquid = type;
		}
		Integer amount = parseInt(args[3]);
		if(liquid == null || amount == null || amount <= 0) {
			usage(p, label, "create craftl <liquid> <amount>");
			return;
		}
		ItemStack bucket = new ItemStack(Material.WATER_BUCKET);
		ItemMeta im = bucket.getItemMeta();
		// The display name encodes liquid and amount, e.g. "LIQUID:OIL:500" for create craftl oil
		// 500.
		im.setDisplayName("LIQUID:" + liquid.toString() + ":" + amount);
		bucket.setItemMeta(im);
		giveStack(p, bucket);
		MineUtil.sendMessage(p, "Put this bucket in a recipe to make it need " + amount + " " + liquid + ".");
	}

	/**
	 * create rz <type> <amount> <radius>: a resource zone centred on the player. The type is
	 * "hand" (the held item), URANIUM, OIL or a material name.
	 */
	private static void createResourceZone(Player p, String label, String[] args) {
		Integer amount = parseInt(args[3]);
		Integer radius = parseInt(args[4]);
		// Both amount and radius must be positive whole numbers.
		if(amount == null || radius == null || amount <= 0 || radius <= 0) {
			usage(p, label, "create rz <type> <amount> <radius>");
			return;
		}
		// Uppercasing makes hand, oil and uranium case-insensitive and matches the Material names.
		String type = args[2].toUpperCase();
		ItemStack resource = null;
		if(type.equals("HAND")) {
			ItemStack held = p.getInventory().getItemInMainHand();
			// With hand, an invalid held item leaves resource null and falls to the unknown-type
			// warning.
			if(TUItems.isValid(held)) resource = held.clone();
		}else if(type.equals("URANIUM")) {
			resource = MineItems.getIndustrialItem("Uranium Ore");
		}else if(type.equals("OIL")) {
			resource = TUItems.createItem(Material.BLACK_DYE, ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Oil");
		}else {
			// Air is refused so a zone always has a real resource item.
			Material mat = Material.matchMaterial(type);
			if(mat != null && !mat.isAir()) resource = new ItemStack(mat);
		}
		if(resource == null) {
			MineUtil.sendWarning(p, "Unknown resource type: " + args[2] + " (hold an item to use hand)");
			return;
		}
		// Only one item serves as the resource prototype; the stored quantity lives in the zone
		// instead.
		resource.setAmount(1);
		ResourceZone zone = new ResourceZone(p.getLocation(), resource);
		// Amount, size and liquid are all set before save so the saved zone carries them.
		zone.setStoredResource(amount);
		zone.changeZoneSize(radius);
		if(type.equals("OIL")) zone.setStoredLiquid(Device.LiquidType.OIL);
		zone.save();
		MineUtil.sendMessage(p, "Created a resource zone of " + zone.getResourceType() + " holding " + amount + " with a radius of " + radius + ".");
	}

	/**
	 * copy recipe hand <device>: a recipe whose result is the held item and whose ingredients are
	 * the other items in the hotbar. Making it again for the same item and device replaces the
	 * ingredients. Crafting-Table is the Crude Assembler, the assembler built from one.
	 */
	private static void copyRecipe(Player p, String label, String[] args) {
		String usage = "copy recipe hand <Crafting-Table|Basic-Assembler|Advanced-Assembler>";
		// The full form needs exactly four words: copy, recipe, hand and the device name.
		if(args.length != 4 || !args[1].equalsIgnoreCase("recipe") || !args[2].equalsIgnoreCase("hand")) {
			usage(p, label, usage);
			return;
		}
		MTRecipe.RecipeType type;
		switch(args[3].toLowerCase()) {
			case "crafting-table": type = MTRecipe.RecipeType.CRUDE; break;
			case "basic-assembler": type = MTRecipe.RecipeType.BASIC; break;
			case "advanced-assembler": type = MTRecipe.RecipeType.ADVANCED; break;
			default:
				usage(p, label, usage);
				return;
		}
		PlayerInventory inv = p.getInventory();
		ItemStack result = inv.getItemInMainHand();
		if(!TUItems.isValid(result)) {
			MineUtil.sendWarning(p, "Hold the item the recipe makes.");
			return;
		}
		ArrayList<ItemStack> ingredients = new ArrayList<ItemStack>();
		// Ingredients are hotbar slots 0 to 8, skipping the held slot that holds the result and
		// any empty slot.
		for(int slot = 0; slot < 9; slot++) {
			ItemStack stack = inv.getItem(slot);
			if(slot != inv.getHeldItemSlot() && TUItems.isValid(stack)) {
				ingredients.add(stack.clone());
			}
		}
		if(ingredients.isEmpty()) {
			MineUtil.sendWarning(p, "Put the ingredients in your hotbar.");
			return;
		}
		String name = result.getType().toString();
		if(result.hasItemMeta() && result.getItemMeta().hasDisplayName()) {
			name = ChatColor.stripColor(result.getItemMeta().getDisplayName());
		}
		// The ID is the colour-stripped display name, or the material name when there is none,
		// trimmed, uppercased, spaces turned into underscores, then "_" and the type: "Iron Gear
		// Wheel" becomes IRON_GEAR_WHEEL_ plus the type text.
		String recipeID = name.trim().toUpperCase().replace(" ", "_") + "_" + type.toString();
		MTRecipe existing = MTRecipe.allRecipes.get(recipeID);
		// An existing recipe under this ID only gets its ingredients replaced; its result and
		// premium flag stay as they were.
		if(existing != null) {
			existing.setIngredients(ingredients);
			MineUtil.sendMessage(p, "Updated the recipe " + recipeID + " with " + ingredients.size() + " ingredients.");
			return;
		}
		// A result that has a premium recipe stays premium in its copies.
		boolean premium = false;
		// Any premium recipe whose result is similar to the held item marks the copy premium;
		// isSimilar ignores stack amount.
		for(MTRecipe recipe : MTRecipe.allRecipes.values()) {
			if(recipe.isPremiumRecipe() && recipe.getResult().isSimilar(result)) premium = true;
		}
		// The new MTRecipe is not stored here; the reply assumes construction registers it under
		// recipeID.
		new MTRecipe(result.clone(), ingredients, type, premium, recipeID);
		MineUtil.sendMessage(p, "Created the recipe " + recipeID + " with " + ingredients.size() + " ingredients.");
	}
}
