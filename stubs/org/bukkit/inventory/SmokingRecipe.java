// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A smoker recipe. */
public class SmokingRecipe extends CookingRecipe<SmokingRecipe> {
	public SmokingRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		super(key, result, source, experience, cookingTime);
	}
}
