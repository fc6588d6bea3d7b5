// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Merchant {
	List<MerchantRecipe> getRecipes();

	void setRecipes(List<MerchantRecipe> recipes);

	MerchantRecipe getRecipe(int i) throws IndexOutOfBoundsException;

	void setRecipe(int i, MerchantRecipe recipe) throws IndexOutOfBoundsException;

	int getRecipeCount();

	boolean isTrading();

	HumanEntity getTrader();
}
