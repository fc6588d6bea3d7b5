// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A furnace-like recipe: one input cooked into a result over cookingTime ticks. */
public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe {
	private final NamespacedKey key;
	private final ItemStack output;
	private RecipeChoice ingredient;
	private float experience;
	private int cookingTime;
	private String group = "";

	public CookingRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		this(key, result, new RecipeChoice.MaterialChoice(source), experience, cookingTime);
	}

	public CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
		this.key = key;
		this.output = new ItemStack(result);
		this.ingredient = input;
		this.experience = experience;
		this.cookingTime = cookingTime;
	}

	/** The input as a single item (the first choice). */
	public ItemStack getInput() {
		return ingredient.getItemStack();
	}

	public RecipeChoice getInputChoice() {
		return ingredient.clone();
	}

	@Override
	public ItemStack getResult() {
		return output.clone();
	}

	public int getCookingTime() {
		return cookingTime;
	}

	public NamespacedKey getKey() {
		return key;
	}
}
