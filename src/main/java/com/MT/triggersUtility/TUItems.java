package com.MT.triggersUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static item helpers: building named stacks, editing lore and model data, turning stacks into
 * strings and back, and sorting items by the furnace kind that can take them.
 */
public class TUItems {

	public static ItemStack createItem(Material material, String displayName)
	{
		return createItem(material, displayName, null);
	}

	/**
	 * A null lore leaves the stack without lore.
	 */
	public static ItemStack createItem(Material material, String displayName, ArrayList<String> lore)
	{
		ItemStack stack = new ItemStack(material);
		ItemMeta meta = stack.getItemMeta();
		// Air has no meta, so such a stack comes back without a name.
		if(meta != null)
		{
			meta.setDisplayName(displayName);
			if(lore != null)
				meta.setLore(new ArrayList<String>(lore));
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * Changes the stack in place and returns that same stack.
	 */
	public static ItemStack setModelData(ItemStack stack, int customModelData)
	{
		ItemMeta meta = stack.getItemMeta();
		if(meta != null)
		{
			meta.setCustomModelData(customModelData);
			// getItemMeta returns a copy, so the change only takes effect once it is written back
			// with setItemMeta.
			stack.setItemMeta(meta);
		}
		return stack;
	}

	public static ArrayList<String> basicLore(String... lines)
	{
		// A new modifiable list, because Arrays.asList on its own is fixed-size.
		return new ArrayList<String>(Arrays.asList(lines));
	}

	/**
	 * Appends one line below any lore the stack already has, in place.
	 */
	public static ItemStack addLore(ItemStack stack, String line)
	{
		return addLore(stack, basicLore(line));
	}

	public static ItemStack addLore(ItemStack stack, ArrayList<String> lines)
	{
		ItemMeta meta = stack.getItemMeta();
		if(meta != null)
		{
			// Built as a new list, because the stored lore is replaced through setLore rather than
			// edited in place.
			List<String> lore = new ArrayList<String>();
			if(meta.hasLore())
				lore.addAll(meta.getLore());
			lore.addAll(lines);
			meta.setLore(lore);
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * Removes every lore line whose text without colours contains the given text.
	 */
	public static void removeLoreNoColor(ItemStack stack, String text)
	{
		ItemMeta meta = stack.getItemMeta();
		if(meta == null || !meta.hasLore())
			return;
		List<String> lore = new ArrayList<String>(meta.getLore());
		// Colour codes are stripped before matching, so the text to find must be given without
		// colours.
		lore.removeIf(line -> ChatColor.stripColor(line).contains(text));
		meta.setLore(lore);
		stack.setItemMeta(meta);
	}

	public static boolean hasLoreLineNoColor(ItemStack stack, String text)
	{
		return getLoreLineNoColor(stack, text) != null;
	}

	/**
	 * Returns the first whole lore line (with its colours) whose text without colours contains the
	 * given text, or null.
	 */
	public static String getLoreLineNoColor(ItemStack stack, String text)
	{
		// Without item meta there is no lore to read.
		if(stack == null || !stack.hasItemMeta())
			return null;
		ItemMeta meta = stack.getItemMeta();
		if(!meta.hasLore())
			return null;
		for(String line : meta.getLore())
		{
			if(ChatColor.stripColor(line).contains(text))
				return line;
		}
		return null;
	}

	/**
	 * The same stack always gives the same string, so strings can be compared to compare stacks.
	 */
	public static String createStackString(ItemStack stack)
	{
		YamlConfiguration config = new YamlConfiguration();
		// Stored under the key "i", which createStackFromString reads back.
		config.set("i", stack);
		return config.saveToString();
	}

	public static ItemStack createStackFromString(String data)
	{
		return createStackFromString(data, true);
	}

	/**
	 * Reads a string made by createStackString. Text that cannot be read gives null; reportErrors
	 * says whether that is also written to the console.
	 */
	public static ItemStack createStackFromString(String data, boolean reportErrors)
	{
		if(data == null)
			return null;
		YamlConfiguration config = new YamlConfiguration();
		try {
			// Invalid YAML throws here. Text that parses but holds no item under "i" makes
			// getItemStack return null instead.
			config.loadFromString(data);
		} catch (InvalidConfigurationException e) {
			if(reportErrors)
				TUMaths.dm("Could not read an item from its saved text: " + e.getMessage(), ChatColor.RED);
			return null;
		}
		return config.getItemStack("i");
	}

	public static boolean isValid(ItemStack stack)
	{
		return stack != null && !stack.getType().equals(Material.AIR);
	}

	/**
	 * Anything that burns in a furnace's fuel slot.
	 */
	public static boolean isFuelSource(ItemStack stack)
	{
		return isValid(stack) && stack.getType().isFuel();
	}

	/**
	 * Accepted by a blast furnace (ores, raw metals, metal tools).
	 */
	public static boolean isSmeltable(ItemStack stack)
	{
		return hasCookingRecipe(stack, BlastingRecipe.class);
	}

	/**
	 * Accepted by a plain furnace.
	 */
	public static boolean isCookable(ItemStack stack)
	{
		return hasCookingRecipe(stack, FurnaceRecipe.class);
	}

	/**
	 * Accepted by a plain furnace but by neither a blast furnace nor a smoker (sand, logs, clay...).
	 */
	public static boolean isFurnaceSpecific(ItemStack stack)
	{
		// Smoker recipes are checked here on their own, because isSmeltable covers only the blast
		// furnace.
		return isCookable(stack) && !isSmeltable(stack) && !hasCookingRecipe(stack, SmokingRecipe.class);
	}

	/**
	 * Raw food: accepted by a smoker.
	 */
	public static boolean isRaw(Material material)
	{
		// A stack of one is built, because hasCookingRecipe takes a stack.
		return material != null && !material.isAir() && hasCookingRecipe(new ItemStack(material), SmokingRecipe.class);
	}

	private static boolean hasCookingRecipe(ItemStack stack, Class<? extends Recipe> kind)
	{
		if(!isValid(stack))
			return false;
		// Walks every recipe on the server on each call, so the cost grows with the number of
		// recipes.
		Iterator<Recipe> recipes = Bukkit.recipeIterator();
		while(recipes.hasNext())
		{
			Recipe recipe = recipes.next();
			// Every kind passed in by this class is a CookingRecipe subclass, which is what makes
			// the cast hold. The input choice is then tested against the whole stack.
			if(kind.isInstance(recipe) && ((CookingRecipe<?>) recipe).getInputChoice().test(stack))
				return true;
		}
		return false;
	}

}
