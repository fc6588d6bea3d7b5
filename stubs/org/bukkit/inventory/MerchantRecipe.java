// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** A trade: up to two ingredients for a result, usable maxUses times. */
public class MerchantRecipe implements Recipe {
	private final ItemStack result;
	private final List<ItemStack> ingredients = new ArrayList<>();
	private int uses;
	private int maxUses;
	private boolean experienceReward;

	public MerchantRecipe(ItemStack result, int maxUses) {
		this(result, 0, maxUses, false);
	}

	public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
		this.result = result;
		this.uses = uses;
		this.maxUses = maxUses;
		this.experienceReward = experienceReward;
	}

	@Override
	public ItemStack getResult() {
		return result;
	}

	public void addIngredient(ItemStack item) {
		if (ingredients.size() >= 2) {
			throw new IllegalArgumentException("MerchantRecipe can only have 2 ingredients");
		}
		ingredients.add(item.clone());
	}

	public void setIngredients(List<ItemStack> ingredients) {
		this.ingredients.clear();
		for (ItemStack item : ingredients) {
			addIngredient(item);
		}
	}
}
