// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe with up to 9 ingredients in any arrangement. */
public class ShapelessRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack output;
	private final List<RecipeChoice> ingredients = new ArrayList<>();
	private String group = "";

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.output = new ItemStack(result);
	}

	public ShapelessRecipe addIngredient(Material ingredient) {
		return addIngredient(1, ingredient);
	}

	public ShapelessRecipe addIngredient(int count, Material ingredient) {
		// The total is not checked up front, so an overflowing count adds some ingredients before
		// throwing; Bukkit checks the total first and adds none.
		for (int i = 0; i < count; i++) {
			addIngredient(new RecipeChoice.MaterialChoice(ingredient));
		}
		return this;
	}

	public ShapelessRecipe addIngredient(RecipeChoice ingredient) {
		if (ingredients.size() >= 9) {
			throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
		}
		ingredients.add(ingredient.clone());
		return this;
	}

	public List<RecipeChoice> getChoiceList() {
		List<RecipeChoice> result = new ArrayList<>();
		for (RecipeChoice choice : ingredients) {
			result.add(choice.clone());
		}
		return result;
	}

	@Override
	public ItemStack getResult() {
		return output.clone();
	}

	public NamespacedKey getKey() {
		return key;
	}
}
