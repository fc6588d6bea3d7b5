// Stand-in for the Bukkit API: the vanilla recipes the in-memory server knows.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;

/**
 * Vanilla furnace, blast furnace, smoker and crafting recipes as data: smelting of ores, raw metals,
 * sand, stone, clay, logs and food, and crafting of common blocks, tools and items. Each smelting
 * recipe has a single input material, so getInput() names it exactly.
 */
public final class VanillaRecipes {
	private static final String[] ORES = {
			"IRON_ORE IRON_INGOT 0.7", "DEEPSLATE_IRON_ORE IRON_INGOT 0.7", "RAW_IRON IRON_INGOT 0.7",
			"COPPER_ORE COPPER_INGOT 0.7", "DEEPSLATE_COPPER_ORE COPPER_INGOT 0.7", "RAW_COPPER COPPER_INGOT 0.7",
			"GOLD_ORE GOLD_INGOT 1.0", "DEEPSLATE_GOLD_ORE GOLD_INGOT 1.0", "NETHER_GOLD_ORE GOLD_INGOT 1.0", "RAW_GOLD GOLD_INGOT 1.0",
			"COAL_ORE COAL 0.1", "DEEPSLATE_COAL_ORE COAL 0.1", "REDSTONE_ORE REDSTONE 0.7", "DEEPSLATE_REDSTONE_ORE REDSTONE 0.7",
			"LAPIS_ORE LAPIS_LAZULI 0.2", "DEEPSLATE_LAPIS_ORE LAPIS_LAZULI 0.2", "DIAMOND_ORE DIAMOND 1.0",
			"DEEPSLATE_DIAMOND_ORE DIAMOND 1.0", "EMERALD_ORE EMERALD 1.0", "DEEPSLATE_EMERALD_ORE EMERALD 1.0",
			"NETHER_QUARTZ_ORE QUARTZ 0.2", "ANCIENT_DEBRIS NETHERITE_SCRAP 2.0" };
	private static final String[] FOOD = {
			"BEEF COOKED_BEEF 0.35", "PORKCHOP COOKED_PORKCHOP 0.35", "CHICKEN COOKED_CHICKEN 0.35", "MUTTON COOKED_MUTTON 0.35",
			"RABBIT COOKED_RABBIT 0.35", "COD COOKED_COD 0.35", "SALMON COOKED_SALMON 0.35", "POTATO BAKED_POTATO 0.35",
			"KELP DRIED_KELP 0.1" };
	private static final String[] OTHER_SMELTING = {
			"SAND GLASS 0.1", "RED_SAND GLASS 0.1", "COBBLESTONE STONE 0.1", "STONE SMOOTH_STONE 0.1", "COBBLED_DEEPSLATE DEEPSLATE 0.1",
			"STONE_BRICKS CRACKED_STONE_BRICKS 0.1", "SANDSTONE SMOOTH_SANDSTONE 0.1", "RED_SANDSTONE SMOOTH_RED_SANDSTONE 0.1",
			"QUARTZ_BLOCK SMOOTH_QUARTZ 0.1", "BASALT SMOOTH_BASALT 0.1", "CLAY_BALL BRICK 0.3", "CLAY TERRACOTTA 0.35",
			"NETHERRACK NETHER_BRICK 0.1", "CACTUS GREEN_DYE 1.0", "WET_SPONGE SPONGE 0.15", "CHORUS_FRUIT POPPED_CHORUS_FRUIT 0.1" };
	private static final String[] COLOURS = { "WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
			"LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK" };
	private static final String[] WOODS = { "OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK", "MANGROVE", "CHERRY", "PALE_OAK" };

	private VanillaRecipes() {
	}

	/** A fresh list of every recipe (smelting first, then crafting). */
	public static List<Recipe> all() {
		List<Recipe> recipes = new ArrayList<>();
		addSmelting(recipes);
		addCrafting(recipes);
		return recipes;
	}

	private static void addSmelting(List<Recipe> recipes) {
		for (String line : ORES) {
			String[] p = line.split(" ");
			recipes.add(new FurnaceRecipe(key(p[1], p[0], "smelting"), stack(p[1], 1), Material.valueOf(p[0]), Float.parseFloat(p[2]), 200));
			recipes.add(new BlastingRecipe(key(p[1], p[0], "blasting"), stack(p[1], 1), Material.valueOf(p[0]), Float.parseFloat(p[2]), 100));
		}
		for (String line : FOOD) {
			String[] p = line.split(" ");
			recipes.add(new FurnaceRecipe(key(p[1], p[0], "smelting"), stack(p[1], 1), Material.valueOf(p[0]), Float.parseFloat(p[2]), 200));
			recipes.add(new SmokingRecipe(key(p[1], p[0], "smoking"), stack(p[1], 1), Material.valueOf(p[0]), Float.parseFloat(p[2]), 100));
		}
		for (String line : OTHER_SMELTING) {
			String[] p = line.split(" ");
			recipes.add(new FurnaceRecipe(key(p[1], p[0], "smelting"), stack(p[1], 1), Material.valueOf(p[0]), Float.parseFloat(p[2]), 200));
		}
		for (String colour : COLOURS) {
			String glazed = colour + "_GLAZED_TERRACOTTA";
			recipes.add(new FurnaceRecipe(key(glazed, null, null), stack(glazed, 1), Material.valueOf(colour + "_TERRACOTTA"), 0.1f, 200));
		}
		// One charcoal recipe per log, keyed like charcoal_from_smelting_oak_log, where vanilla
		// has a single recipe keyed charcoal that takes the logs_that_burn tag.
		for (Material log : Tag.LOGS_THAT_BURN.getValues()) {
			recipes.add(new FurnaceRecipe(key("CHARCOAL", log.name(), "smelting"), stack("CHARCOAL", 1), log, 0.15f, 200));
		}
	}

	private static void addCrafting(List<Recipe> recipes) {
		for (String wood : WOODS) {
			String planks = wood + "_PLANKS";
			// Only log, wood and stripped log make planks here, one recipe each. Vanilla has a
			// single planks recipe per wood type that takes that wood's log tag, so stripped wood
			// and stems also make planks there but not here.
			for (String log : new String[] { wood + "_LOG", wood + "_WOOD", "STRIPPED_" + wood + "_LOG" }) {
				if (Material.getMaterial(log) != null) {
					recipes.add(new ShapelessRecipe(key(planks, log, null), stack(planks, 4)).addIngredient(Material.valueOf(log)));
				}
			}
			recipes.add(shaped(wood + "_SLAB", 6, "PPP", 'P', planks));
			recipes.add(shaped(wood + "_STAIRS", 4, "P  /PP /PPP", 'P', planks));
			recipes.add(shaped(wood + "_FENCE", 3, "PSP/PSP", 'P', planks, 'S', "STICK"));
			recipes.add(shaped(wood + "_DOOR", 3, "PP/PP/PP", 'P', planks));
			recipes.add(shaped(wood + "_TRAPDOOR", 2, "PPP/PPP", 'P', planks));
			recipes.add(shaped(wood + "_PRESSURE_PLATE", 1, "PP", 'P', planks));
			recipes.add(new ShapelessRecipe(key(wood + "_BUTTON", null, null), stack(wood + "_BUTTON", 1)).addIngredient(Material.valueOf(planks)));
		}
		RecipeChoice planks = new RecipeChoice.MaterialChoice(new ArrayList<>(Tag.PLANKS.getValues()));
		RecipeChoice coals = new RecipeChoice.MaterialChoice(Material.COAL, Material.CHARCOAL);
		RecipeChoice stones = new RecipeChoice.MaterialChoice(Material.COBBLESTONE, Material.BLACKSTONE, Material.COBBLED_DEEPSLATE);
		recipes.add(shaped("STICK", 4, "P/P", 'P', planks));
		recipes.add(shaped("CRAFTING_TABLE", 1, "PP/PP", 'P', planks));
		recipes.add(shaped("CHEST", 1, "PPP/P P/PPP", 'P', planks));
		List<Material> slabs = new ArrayList<>();
		for (String wood : WOODS) {
			slabs.add(Material.valueOf(wood + "_SLAB"));
		}
		recipes.add(shaped("BARREL", 1, "PSP/P P/PSP", 'P', planks, 'S', new RecipeChoice.MaterialChoice(slabs)));
		recipes.add(shaped("BOWL", 4, "P P/ P ", 'P', planks));
		recipes.add(shaped("LADDER", 3, "S S/SSS/S S", 'S', "STICK"));
		recipes.add(shaped("TORCH", 4, "C/S", 'C', coals, 'S', "STICK"));
		recipes.add(shaped("FURNACE", 1, "CCC/C C/CCC", 'C', stones));
		recipes.add(shaped("STONE_BRICKS", 4, "SS/SS", 'S', "STONE"));
		recipes.add(shaped("STONE_SLAB", 6, "SSS", 'S', "STONE"));
		recipes.add(shaped("SMOOTH_STONE_SLAB", 6, "SSS", 'S', "SMOOTH_STONE"));
		recipes.add(shaped("COBBLESTONE_SLAB", 6, "SSS", 'S', "COBBLESTONE"));
		recipes.add(shaped("COBBLESTONE_WALL", 6, "SSS/SSS", 'S', "COBBLESTONE"));
		recipes.add(shaped("BRICKS", 1, "BB/BB", 'B', "BRICK"));
		recipes.add(shaped("GLASS_PANE", 16, "GGG/GGG", 'G', "GLASS"));
		recipes.add(shaped("IRON_BARS", 16, "III/III", 'I', "IRON_INGOT"));
		recipes.add(shaped("BUCKET", 1, "I I/ I ", 'I', "IRON_INGOT"));
		recipes.add(shaped("SHEARS", 1, " I/I ", 'I', "IRON_INGOT"));
		recipes.add(shaped("HOPPER", 1, "I I/ICI/ I ", 'I', "IRON_INGOT", 'C', "CHEST"));
		recipes.add(shaped("RAIL", 16, "I I/ISI/I I", 'I', "IRON_INGOT", 'S', "STICK"));
		recipes.add(shaped("MINECART", 1, "I I/III", 'I', "IRON_INGOT"));
		recipes.add(shaped("COMPASS", 1, " I /IRI/ I ", 'I', "IRON_INGOT", 'R', "REDSTONE"));
		recipes.add(shaped("CLOCK", 1, " G /GRG/ G ", 'G', "GOLD_INGOT", 'R', "REDSTONE"));
		recipes.add(shaped("REDSTONE_TORCH", 1, "R/S", 'R', "REDSTONE", 'S', "STICK"));
		recipes.add(shaped("LEVER", 1, "S/C", 'S', "STICK", 'C', "COBBLESTONE"));
		recipes.add(shaped("REPEATER", 1, "TRT/SSS", 'T', "REDSTONE_TORCH", 'R', "REDSTONE", 'S', "STONE"));
		recipes.add(shaped("PISTON", 1, "PPP/CIC/CRC", 'P', planks, 'C', stones, 'I', "IRON_INGOT", 'R', "REDSTONE"));
		recipes.add(shaped("DISPENSER", 1, "CCC/CBC/CRC", 'C', "COBBLESTONE", 'B', "BOW", 'R', "REDSTONE"));
		recipes.add(shaped("DROPPER", 1, "CCC/C C/CRC", 'C', "COBBLESTONE", 'R', "REDSTONE"));
		recipes.add(shaped("OBSERVER", 1, "CCC/RRQ/CCC", 'C', "COBBLESTONE", 'R', "REDSTONE", 'Q', "QUARTZ"));
		recipes.add(shaped("REDSTONE_LAMP", 1, " R /RGR/ R ", 'R', "REDSTONE", 'G', "GLOWSTONE"));
		recipes.add(shaped("BLAST_FURNACE", 1, "III/IFI/SSS", 'I', "IRON_INGOT", 'F', "FURNACE", 'S', "SMOOTH_STONE"));
		recipes.add(shaped("SMOKER", 1, " L /LFL/ L ", 'L', new RecipeChoice.MaterialChoice(new ArrayList<>(Tag.LOGS.getValues())),
				'F', "FURNACE"));
		recipes.add(shaped("TNT", 1, "GSG/SGS/GSG", 'G', "GUNPOWDER", 'S', "SAND"));
		recipes.add(shaped("BREAD", 1, "WWW", 'W', "WHEAT"));
		recipes.add(shaped("PAPER", 3, "SSS", 'S', "SUGAR_CANE"));
		recipes.add(shaped("WHITE_WOOL", 1, "SS/SS", 'S', "STRING"));
		recipes.add(new ShapelessRecipe(key("BOOK", null, null), stack("BOOK", 1)).addIngredient(3, Material.PAPER).addIngredient(Material.LEATHER));
		recipes.add(new ShapelessRecipe(key("FLINT_AND_STEEL", null, null), stack("FLINT_AND_STEEL", 1)).addIngredient(Material.IRON_INGOT)
				.addIngredient(Material.FLINT));
		recipes.add(new ShapelessRecipe(key("BONE_MEAL", null, null), stack("BONE_MEAL", 3)).addIngredient(Material.BONE));
		for (String colour : COLOURS) {
			recipes.add(shaped(colour + "_CARPET", 3, "WW", 'W', colour + "_WOOL"));
		}
		String[][] storage = { { "IRON_INGOT", "IRON_BLOCK", "IRON_NUGGET" }, { "GOLD_INGOT", "GOLD_BLOCK", "GOLD_NUGGET" },
				{ "COPPER_INGOT", "COPPER_BLOCK", null }, { "COAL", "COAL_BLOCK", null }, { "REDSTONE", "REDSTONE_BLOCK", null },
				{ "LAPIS_LAZULI", "LAPIS_BLOCK", null }, { "DIAMOND", "DIAMOND_BLOCK", null }, { "EMERALD", "EMERALD_BLOCK", null },
				{ "NETHERITE_INGOT", "NETHERITE_BLOCK", null }, { "RAW_IRON", "RAW_IRON_BLOCK", null },
				{ "RAW_COPPER", "RAW_COPPER_BLOCK", null }, { "RAW_GOLD", "RAW_GOLD_BLOCK", null } };
		for (String[] s : storage) {
			recipes.add(shaped(s[1], 1, "XXX/XXX/XXX", 'X', s[0]));
			recipes.add(new ShapelessRecipe(key(s[0], s[1], null), stack(s[0], 9)).addIngredient(Material.valueOf(s[1])));
			if (s[2] != null) {
				// The ingot-from-nuggets recipe gets a key such as iron_ingot_from_iron_nugget;
				// vanilla names it iron_ingot_from_nuggets.
				recipes.add(new ShapedRecipe(key(s[0], s[2], null), stack(s[0], 1)).shape("XXX", "XXX", "XXX")
						.setIngredient('X', Material.valueOf(s[2])));
				recipes.add(new ShapelessRecipe(key(s[2], null, null), stack(s[2], 9)).addIngredient(Material.valueOf(s[0])));
			}
		}
		String[][] tiers = { { "WOODEN", null }, { "STONE", null }, { "IRON", "IRON_INGOT" }, { "GOLDEN", "GOLD_INGOT" },
				{ "DIAMOND", "DIAMOND" } };
		for (String[] tier : tiers) {
			Object head = tier[0].equals("WOODEN") ? planks : tier[0].equals("STONE") ? stones : tier[1];
			recipes.add(shaped(tier[0] + "_PICKAXE", 1, "XXX/ S / S ", 'X', head, 'S', "STICK"));
			recipes.add(shaped(tier[0] + "_AXE", 1, "XX/XS/ S", 'X', head, 'S', "STICK"));
			recipes.add(shaped(tier[0] + "_SHOVEL", 1, "X/S/S", 'X', head, 'S', "STICK"));
			recipes.add(shaped(tier[0] + "_HOE", 1, "XX/ S/ S", 'X', head, 'S', "STICK"));
			recipes.add(shaped(tier[0] + "_SWORD", 1, "X/X/S", 'X', head, 'S', "STICK"));
		}
	}

	/**
	 * A shaped recipe from "row/row/row" and pairs of symbol and ingredient (a material name or a
	 * RecipeChoice).
	 */
	private static ShapedRecipe shaped(String result, int amount, String shape, Object... ingredients) {
		ShapedRecipe recipe = new ShapedRecipe(key(result, null, null), stack(result, amount));
		recipe.shape(shape.split("/"));
		for (int i = 0; i < ingredients.length; i += 2) {
			char symbol = (Character) ingredients[i];
			Object ingredient = ingredients[i + 1];
			if (ingredient instanceof RecipeChoice choice) {
				recipe.setIngredient(symbol, choice);
			} else {
				recipe.setIngredient(symbol, Material.valueOf((String) ingredient));
			}
		}
		return recipe;
	}

	private static ItemStack stack(String material, int amount) {
		return new ItemStack(Material.valueOf(material), amount);
	}

	/** minecraft:result, or result_from_[method_]input as vanilla names its alternative recipes. */
	private static NamespacedKey key(String result, String input, String method) {
		String name = result;
		if (input != null) {
			name += "_from_" + (method == null ? "" : method + "_") + input;
		}
		return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
	}
}
