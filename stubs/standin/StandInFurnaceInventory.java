// Stand-in for the Bukkit API: the in-memory server's furnace inventory.
package standin;

import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;

/** A furnace's (or blast furnace's or smoker's) slots: 0 smelting, 1 fuel, 2 result. */
public class StandInFurnaceInventory extends StandInInventory implements FurnaceInventory {
	/** type is FURNACE, BLAST_FURNACE or SMOKER. */
	public StandInFurnaceInventory(Furnace holder, InventoryType type) {
		super(holder, type, 3, type.getDefaultTitle());
	}

	@Override
	public ItemStack getResult() {
		return getItem(2);
	}

	@Override
	public ItemStack getFuel() {
		return getItem(1);
	}

	@Override
	public ItemStack getSmelting() {
		return getItem(0);
	}

	@Override
	public void setFuel(ItemStack stack) {
		setItem(1, stack);
	}

	@Override
	public void setResult(ItemStack stack) {
		setItem(2, stack);
	}

	@Override
	public void setSmelting(ItemStack stack) {
		setItem(0, stack);
	}

	@Override
	public Furnace getHolder() {
		return (Furnace) super.getHolder();
	}
}
