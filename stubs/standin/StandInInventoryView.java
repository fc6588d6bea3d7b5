// Stand-in for the Bukkit API: the in-memory server's open inventory window.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A top inventory over the viewer's inventory. Raw slots 0..top size-1 are the top inventory;
 * the next 27 are the player's slots 9-35 and the last 9 the hotbar 0-8 (as in the game).
 * The cursor is the viewer's item on cursor.
 */
public class StandInInventoryView implements InventoryView {
	private final Inventory top;
	private final Inventory bottom;
	private final HumanEntity player;
	private final String originalTitle;
	private String title;

	public StandInInventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
		this.top = top;
		this.bottom = bottom;
		this.player = player;
		this.originalTitle = title;
		this.title = title;
	}

	@Override
	public Inventory getTopInventory() {
		return top;
	}

	@Override
	public Inventory getBottomInventory() {
		return bottom;
	}

	@Override
	public HumanEntity getPlayer() {
		return player;
	}

	@Override
	public InventoryType getType() {
		return top.getType();
	}

	@Override
	public void setItem(int slot, ItemStack item) {
		Inventory inventory = getInventory(slot);
		if (inventory != null) {
			inventory.setItem(convertSlot(slot), item);
		}
	}

	@Override
	public ItemStack getItem(int slot) {
		Inventory inventory = getInventory(slot);
		return inventory == null ? null : inventory.getItem(convertSlot(slot));
	}

	@Override
	public ItemStack getCursor() {
		return player.getItemOnCursor();
	}

	/** The inventory a raw slot belongs to (null outside the window). */
	@Override
	public Inventory getInventory(int rawSlot) {
		// Any negative or too-large raw slot gives null in this stub, unlike Bukkit, which gives
		// null only for OUTSIDE and -1 and throws for other out-of-range slots.
		if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
			return null;
		}
		return rawSlot < top.getSize() ? top : bottom;
	}

	/** The slot index inside the inventory a raw slot belongs to. */
	@Override
	public int convertSlot(int rawSlot) {
		if (rawSlot < top.getSize()) {
			return rawSlot;
		}
		int slot = rawSlot - top.getSize();
		if (bottom instanceof PlayerInventory) {
			return slot < 27 ? slot + 9 : slot - 27;
		}
		return slot;
	}

	@Override
	public void close() {
		player.closeInventory();
	}

	@Override
	public int countSlots() {
		return top.getSize() + (bottom instanceof PlayerInventory ? 36 : bottom.getSize());
	}

	@Override
	public String getTitle() {
		return title;
	}
}
