// Stand-in for the Bukkit API: the in-memory server's merchant.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

/** A trader with a title and a list of trades; the server sets the trading player. */
public class StandInMerchant implements Merchant {
	private final String title;
	private final List<MerchantRecipe> recipes = new ArrayList<>();
	private HumanEntity trader;

	public StandInMerchant(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setRecipes(List<MerchantRecipe> recipes) {
		this.recipes.clear();
		this.recipes.addAll(recipes);
	}

	@Override
	public int getRecipeCount() {
		return recipes.size();
	}

	/** Set by the server when a player opens (or closes, with null) this merchant. */
	public void setTrader(HumanEntity trader) {
		this.trader = trader;
	}
}
