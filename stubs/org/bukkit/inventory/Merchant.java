// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
	void setRecipes(List<MerchantRecipe> recipes);

	int getRecipeCount();
}
