// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe with a shape of up to 3 rows of 3 characters, each mapped to an ingredient. */
public class ShapedRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack output;
	private String[] rows;
	private Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();
	private String group = "";

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.output = new ItemStack(result);
	}

	public ShapedRecipe shape(String... shape) {
		if (shape == null || shape.length < 1 || shape.length > 3) {
			throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + (shape == null ? 0 : shape.length));
		}
		Map<Character, RecipeChoice> newIngredients = new LinkedHashMap<>();
		for (String row : shape) {
			// Rows of differing lengths are accepted here; Bukkit requires every row to be the
			// same length, so that the recipe is rectangular.
			if (row.isEmpty() || row.length() > 3) {
				throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row.length());
			}
			for (char c : row.toCharArray()) {
				if (c != ' ') {
					newIngredients.put(c, ingredients.get(c));
				}
			}
		}
		this.rows = shape.clone();
		this.ingredients = newIngredients;
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient));
	}

	public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
		if (!ingredients.containsKey(key)) {
			throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
		}
		ingredients.put(key, ingredient);
		return this;
	}

	public Map<Character, RecipeChoice> getChoiceMap() {
		Map<Character, RecipeChoice> result = new HashMap<>();
		for (Map.Entry<Character, RecipeChoice> entry : ingredients.entrySet()) {
			result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
		}
		return result;
	}

	public String[] getShape() {
		return rows == null ? new String[0] : rows.clone();
	}

	@Override
	public ItemStack getResult() {
		return output.clone();
	}

	public NamespacedKey getKey() {
		return key;
	}
}
