/*
 * JUnit tests of the /mt command, driven through ServerTest's run(), which takes console-like
 * lines and returns the printed output that the assertions search. Several tests remove operator
 * status, so an after-each step gives it back. Helpers map inventory slots to the raw slots a
 * click uses and read item slots out of a printed window. Menu tests rely on MainMenu.lastMenu
 * being cleared so /mt menu opens the main menu.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.Guide.TablesMenu;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;

/**
 * The /mt command, its tab completion and the menus it opens, as the player uses them.
 */
public class CommandTest extends ServerTest {

	@AfterEach
	void operatorAgain() {
		// The window is closed first, then operator status is restored for tests that ran "deop
		// Player".
		run("close", "op Player");
	}

	/** Empties the player's inventory so the hotbar holds only what a test gives. */
	private static void emptyInventory() {
		server.getPlayer().getInventory().clear();
	}

	/** The raw slot of the first stack of this material in the player's inventory while a window of topSize is open. */
	private static int rawSlot(Material material, int topSize) {
		// In a window whose top inventory has topSize slots, the player's main rows (inventory
		// slots 9 to 35) follow straight after it, and the hotbar (0 to 8) comes after those. With
		// topSize 54, hotbar slot 0 maps to 81 and inventory slot 9 maps to 54.
		int slot = server.getPlayer().getInventory().first(material);
		return slot < 9 ? topSize + 27 + slot : topSize + slot - 9;
	}

	/** The slot a printed window shows the named item in. */
	private static int slotOf(String printed, String name) {
		// Matches printed lines such as "  12: KNOWLEDGE_BOOK x 1 "Guide"". The name is quoted so
		// it is taken literally, and a missing item fails the test with the whole printout.
		Matcher m = Pattern.compile("(?m)^  (\\d+): \\S+ x \\d+ \"" + Pattern.quote(name) + "\"$").matcher(printed);
		assertTrue(m.find(), name + " not shown in " + printed);
		return Integer.parseInt(m.group(1));
	}

	@Test
	void menuButtonsOpenTheirScreensAndReturn() {
		// Cleared so that /mt menu opens Main Menu and not the menu the player last used.
		MainMenu.lastMenu.remove(server.getPlayer().getUniqueId());
		assertTrue(run("/mt menu").contains("[inventory opened] Main Menu"));
		// Each row gives the button's slot, the title of the window it opens, and the slot of that
		// window's return button (53 for the config editor, 49 for the rest).
		String[][] buttons = { { "12", "Guide", "49" }, { "24", "Items", "49" }, { "14", "Recipes", "49" }, { "20", "Research", "49" },
				{ "22", "Factory Sharing", "49" }, { "4", "Config Editor", "53" } };
		for (String[] button : buttons) {
			assertTrue(run("click " + button[0]).contains("[inventory opened] " + button[1]), button[1]);
			assertTrue(run("click " + button[2]).contains("[inventory opened] Main Menu"), button[1] + " return");
		}
		// The config button is for operators only.
		run("close", "deop Player");
		MainMenu.lastMenu.remove(server.getPlayer().getUniqueId());
		String menu = run("/mt menu");
		assertTrue(menu.contains("12: KNOWLEDGE_BOOK x 1 \"Guide\""));
		assertFalse(menu.contains("\"Config\""));
	}

	@Test
	void guideEntriesStayCheckedAfterRestartAndExamplesOpen() {
		run("/mt guide", "click 1");
		// The entry at slot 18 shows as green concrete once it has been clicked, and the check
		// after restart() shows this is stored across restarts.
		assertTrue(run("click 18").contains("18: GREEN_CONCRETE x 1 \"Your First Power\""));
		restart();
		assertTrue(run("/mt guide", "click 1").contains("18: GREEN_CONCRETE x 1 \"Your First Power\""));
		run("click 7");
		assertTrue(run("click 18").contains("[inventory opened] Chest Sorting"));
	}

	@Test
	void itemsSearchAndRecipeViewer() {
		run("/mt items");
		// Slot 8 asks for a chat search; the next line, "pylon", is the query, and it must list
		// Power Pylon Mk2 but not Solar Panel.
		assertTrue(run("click 8").contains("Enter what you want to lookup in chat now"));
		String found = run("pylon");
		assertTrue(found.contains("\"Power Pylon Mk2\""));
		assertFalse(found.contains("\"Solar Panel\""));
		assertTrue(run("/mt recipes").contains("[inventory opened] Recipes"));
	}

	@Test
	void reloadConfigRereadsTheFileIntoTheConfigTheEditorToggles() throws Exception {
		File file = new File(MineMain.getPlugin().getDataFolder(), "config.yml");
		// Edits config.yml on disk so that reload has a new value to read: Close Distance 21 must
		// reach MineMain.closeDistance.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceAll("(?m)^Close Distance: .*$", "Close Distance: 21"));
		run("/mt config", "close");
		assertTrue(run("/mt reload config").contains("The config has been reloaded."));
		assertEquals(21, MineMain.closeDistance);
		boolean debug = MineMain.debugMode;
		run("/mt config");
		for (int click = 1; click <= 3; click++) {
			// Each click flips Debug Mode. Starting from false, the expected values are true,
			// false, true, and each one must also be written to the file.
			boolean now = debug ^ (click % 2 == 1);
			assertTrue(run("click 10").contains("\"Debug Mode: " + now + "\""), "click " + click);
			assertEquals(now, YamlConfiguration.loadConfiguration(file).getBoolean("Debug Mode"));
		}
	}

	@Test
	void tablesEditAndDefaultCommands() {
		emptyInventory();
		run("/give Player DIAMOND 1", "/mt tables", "click 4");
		// Size of the CRUSHER table before the edit; the diamond click adds one entry, and the two
		// shift-right clicks on slot 19 must leave it one below the starting size.
		int crusher = TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size();
		run("click 18");
		String added = run("click " + rawSlot(Material.DIAMOND, 54));
		assertTrue(added.contains("Item has been added to the CRUSHER table!"), added);
		assertEquals(crusher + 1, TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size());
		run("click 19 shiftright", "click 19 shiftright");
		assertEquals(crusher - 1, TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size());
		run("close", "/mt default tables");
		assertEquals(crusher, TablesMenu.tables.get(TablesMenu.Category.CRUSHER).size());

		int recipes = MTRecipe.allRecipes.size();
		long defaults = MTRecipe.allRecipes.values().stream().filter(MTRecipe::isDefaultRecipe).count();
		// The wipe message counts every recipe, while the restore counts only the default ones.
		assertTrue(run("/mt wipe recipes").contains("Deleted all " + recipes + " recipes."));
		assertTrue(MTRecipe.allRecipes.isEmpty());
		assertTrue(run("/mt default recipes").contains("Added " + defaults + " missing default recipes."));

		// An edited default recipe goes back to its registered ingredients; a copied recipe stays.
		MTRecipe plate = MTRecipe.allRecipes.get("default_IRON_PLATE_CRUDE");
		plate.setIngredients(new ArrayList<ItemStack>(Arrays.asList(new ItemStack(Material.DIRT, 3))));
		emptyInventory();
		// The emerald in slot 0 is the held result and the dirt is the other hotbar stack. The
		// later copy checks show that the other hotbar stacks become the ingredients.
		run("/give Player EMERALD 1", "/give Player DIRT 1", "hold 0", "/mt copy recipe hand Crafting-Table");
		run("/mt reset recipes");
		assertEquals(Material.IRON_INGOT, MTRecipe.allRecipes.get("default_IRON_PLATE_CRUDE").getIngredients().get(0).getType());
		assertNotNull(MTRecipe.allRecipes.get("EMERALD_CRUDE"));
	}

	@Test
	void deviceCountAndCommandList() {
		run("/mt give Player Solar Panel 1", "place 30 64 30");
		assertTrue(run("/mt device count").contains("Solar Panel: 1"));
		String list = run("/mt commands");
		assertTrue(list.contains("/mt copy recipe hand <Crafting-Table|Basic-Assembler|Advanced-Assembler>"));
		assertTrue(list.contains("/mt wipe recipes"));
	}

	@Test
	void sharingWithAnotherPlayer() {
		emptyInventory();
		run("join Bob", "/mt give Player Solar Panel 1", "hold 0", "place 34 64 34");
		Player bob = server.getPlayerExact("Bob");
		assertFalse(bobUses(bob, 34, 34), "Bob may not use a factory not shared with him");
		run("/mt sharing");
		assertTrue(run("click 18").contains("You now share your factory with Bob."));
		assertTrue(PlayerData.getOrCreate(server.getPlayer()).isSharingWith(bob.getUniqueId()));
		assertTrue(bobUses(bob, 34, 34), "once shared, Bob opens the device");
		bob.closeInventory();
	}

	/** Bob right-clicks the block; true when a window opened for him. */
	private static boolean bobUses(Player bob, int x, int z) {
		// Lets the server run 20 ticks before Bob's right-click event is fired directly.
		server.tick(20);
		Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, null,
				Bukkit.getWorld("world").getBlockAt(x, 64, z), BlockFace.UP, EquipmentSlot.HAND));
		// A 27-slot top inventory is taken as the device's window having opened for Bob.
		return bob.getOpenInventory().getTopInventory().getSize() == 27;
	}

	@Test
	void needsListsWhatTheAssemblerLacks() {
		emptyInventory();
		run("/mt give Player Crude Assembler 1", "hold 0", "place 32 64 30", "/mt give Player Iron Plate 1");
		String select = run("use 32 64 30", "click 22");
		// Selects the Iron Gear Wheel in the assembler's selection window, at whatever slot the
		// printout shows, then clicks slot 4 and closes.
		run("click " + slotOf(select, "Iron Gear Wheel"), "click 4", "close");
		String needs = run("/mt needs");
		assertTrue(needs.contains("Still needed for Iron Gear Wheel: Crude Assembler"), needs);
		assertTrue(needs.contains("- 2x Iron Plate"), needs);
	}

	@Test
	void copyRecipeHandIsAPlayerSubCommand() {
		emptyInventory();
		run("/give Player DIAMOND 1", "/give Player STICK 2", "hold 0", "deop Player");
		// The name joins the held result with the table type, and only the one stick counts as an
		// ingredient.
		assertTrue(run("/mt copy recipe hand Basic-Assembler").contains("Created the recipe DIAMOND_BASIC with 1 ingredients."));
		MTRecipe recipe = MTRecipe.allRecipes.get("DIAMOND_BASIC");
		assertEquals(MTRecipe.RecipeType.BASIC, recipe.getType());
		assertEquals(Material.STICK, recipe.getIngredients().get(0).getType());
		assertTrue(run("/mt copy recipe hand Oven").contains("Usage: /mt copy recipe hand"));
		assertFalse(recipe.isPremiumRecipe());
		// A result with a premium recipe stays premium when copied; the Research Lab's recipe is premium too.
		run("op Player", "/mt give Player Chunk Loader 1", "hold 2", "deop Player");
		assertTrue(run("/mt copy recipe hand Basic-Assembler").contains("Created the recipe CHUNK_LOADER_BASIC"));
		assertTrue(MTRecipe.allRecipes.get("CHUNK_LOADER_BASIC").isPremiumRecipe());
		assertTrue(MTRecipe.allRecipes.get("default_RESEARCH_LAB_CRUDE").isPremiumRecipe());
		// Copied again without the liquid marker, the recipe no longer needs the liquid.
		emptyInventory();
		// The emerald, the liquid marker and the stick sit in hotbar slots 0, 1 and 2. Clearing
		// slot 1 and copying again turns the same recipe into one without a liquid.
		run("op Player", "/give Player EMERALD 1", "/mt create craftl WATER 100", "/give Player STICK 1", "hold 0");
		run("/mt copy recipe hand Basic-Assembler");
		assertEquals(100, MTRecipe.allRecipes.get("EMERALD_BASIC").getLiquidAmount());
		server.getPlayer().getInventory().setItem(1, null);
		assertTrue(run("/mt copy recipe hand Basic-Assembler").contains("Updated the recipe EMERALD_BASIC with 1 ingredients."));
		assertNull(MTRecipe.allRecipes.get("EMERALD_BASIC").getRecipeLiquid());
	}

	@Test
	void tabCompletionOffersAdminSubCommandsOnlyToOperators() {
		String op = run("tab /mt");
		assertTrue(op.contains("config") && op.contains("wipe") && op.contains("copy"), op);
		assertTrue(run("tab /mt copy recipe hand").contains("Crafting-Table, Basic-Assembler, Advanced-Assembler"));
		run("deop Player");
		String player = run("tab /mt");
		assertTrue(player.contains("recipes") && player.contains("copy") && player.contains("sharing"), player);
		// After deop, the completions include player sub-commands such as copy and sharing, and
		// none of config, wipe or give.
		assertFalse(player.contains("config") || player.contains("wipe") || player.contains("give"), player);
	}

	@Test
	void nonOperatorIsRefusedAdminSubCommands() {
		run("deop Player");
		int recipes = MTRecipe.allRecipes.size();
		for (String command : new String[] { "/mt config", "/mt wipe recipes", "/mt give Player Iron Plate 5", "/mt tables" }) {
			assertTrue(run(command).contains("You do not have permission to use this command."), command);
		}
		// The refused /mt wipe recipes must leave every recipe in place.
		assertEquals(recipes, MTRecipe.allRecipes.size());
		assertTrue(run("/mt guide").contains("[inventory opened] Guide"));
	}

	@Test
	void wrongArgumentsGetUsageAndGiveReadsNamesWithAmounts() {
		assertTrue(run("/mt").contains("Usage: /mt <sub-command>"));
		assertTrue(run("/mt foo").contains("Unknown sub-command"));
		assertTrue(run("/mt create rz RAW_IRON many 8").contains("Usage: /mt create rz <type> <amount> <radius>"));
		assertTrue(run("/mt set disssapation x").contains("Usage: /mt set disssapation <#>"));
		assertTrue(run("/mt give Nobody Iron Plate").contains("No online player is named Nobody."));
		assertTrue(run("/mt give Player Nothing Real").contains("Unknown item: Nothing Real"));
		emptyInventory();
		// The inventory was emptied just before, so the five plates must land in slot 0.
		assertTrue(run("/mt give Player Iron Plate 5").contains("Gave Player 5x Iron Plate."));
		assertEquals(5, server.getPlayer().getInventory().getItem(0).getAmount());
	}
}
