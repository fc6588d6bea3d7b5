// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A furnace recipe. */
public class FurnaceRecipe extends CookingRecipe<FurnaceRecipe> {
	public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		super(key, result, source, experience, cookingTime);
	}
}
