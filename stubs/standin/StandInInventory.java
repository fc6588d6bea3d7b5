// Stand-in for the Bukkit API: the in-memory server's inventory.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A real inventory of slots. As in Bukkit, setItem stores a copy, getItem returns the live stack in
 * the slot (changing its amount changes the slot; amount 0 empties it), and empty slots read as
 * null. The add/remove/contains/first searches look at the storage slots only.
 */
public class StandInInventory implements Inventory {
	private final InventoryHolder holder;
	private final InventoryType type;
	private final ItemStack[] slots;
	private final List<HumanEntity> viewers = new ArrayList<>();
	private String title;
	private int maxStackSize = 99;

	public StandInInventory(InventoryHolder holder, int size, String title) {
		this(holder, InventoryType.CHEST, size, title);
	}

	public StandInInventory(InventoryHolder holder, InventoryType type, String title) {
		this(holder, type, type.getDefaultSize(), title);
	}

	protected StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
		if (type == InventoryType.CHEST && (size < 9 || size > 54 || size % 9 != 0)) {
			throw new IllegalArgumentException("Chest inventory size has to be a multiple of 9, between 9 and 54 slots (got " + size + ")");
		}
		this.holder = holder;
		this.type = type;
		this.slots = new ItemStack[size];
		this.title = title == null ? type.getDefaultTitle() : title;
	}

	/** The title shown when this inventory is opened. */
	public String getTitle() {
		return title;
	}

	/** How many leading slots addItem and the searches use (all of them here). */
	protected int getStorageSize() {
		return slots.length;
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	@Override
	public int getMaxStackSize() {
		return maxStackSize;
	}

	@Override
	public ItemStack getItem(int index) {
		ItemStack stack = slots[index];
		if (stack != null && (stack.getType().isAir() || stack.getAmount() <= 0)) {
			slots[index] = null;
			return null;
		}
		return stack;
	}

	@Override
	public void setItem(int index, ItemStack item) {
		slots[index] = (item == null || item.getType().isAir() || item.getAmount() <= 0) ? null : item.clone();
	}

	private int maxFor(ItemStack item) {
		return Math.min(item.getMaxStackSize(), getMaxStackSize());
	}

	private int firstPartial(ItemStack item) {
		for (int i = 0; i < getStorageSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack != null && stack.getAmount() < maxFor(stack) && stack.isSimilar(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Fills similar stacks first, then empty slots; what does not fit is returned by argument index. */
	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			if (item == null) {
				throw new IllegalArgumentException("Item cannot be null");
			}
			while (true) {
				int partial = firstPartial(item);
				if (partial == -1) {
					int free = firstEmpty();
					if (free == -1) {
						leftover.put(i, item);
						break;
					}
					int max = maxFor(item);
					if (item.getAmount() > max) {
						ItemStack part = item.clone();
						part.setAmount(max);
						setItem(free, part);
						item.setAmount(item.getAmount() - max);
					} else {
						setItem(free, item);
						break;
					}
				} else {
					ItemStack partialItem = getItem(partial);
					int total = item.getAmount() + partialItem.getAmount();
					int max = maxFor(partialItem);
					if (total <= max) {
						partialItem.setAmount(total);
						break;
					}
					partialItem.setAmount(max);
					item.setAmount(total - max);
				}
			}
		}
		return leftover;
	}

	@Override
	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[slots.length];
		for (int i = 0; i < slots.length; i++) {
			contents[i] = getItem(i);
		}
		return contents;
	}

	@Override
	public void setContents(ItemStack[] items) {
		if (items.length > slots.length) {
			throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + slots.length + " or less");
		}
		for (int i = 0; i < slots.length; i++) {
			setItem(i, i < items.length ? items[i] : null);
		}
	}

	@Override
	public ItemStack[] getStorageContents() {
		return Arrays.copyOf(getContents(), getStorageSize());
	}

	/** The similar stacks add up to at least amount. */
	@Override
	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) {
			return false;
		}
		if (amount <= 0) {
			return true;
		}
		for (ItemStack stack : getStorageContents()) {
			if (item.isSimilar(stack) && (amount -= stack.getAmount()) <= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int first(Material material) {
		ItemStack[] contents = getStorageContents();
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null && contents[i].getType() == material) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int firstEmpty() {
		for (int i = 0; i < getStorageSize(); i++) {
			if (getItem(i) == null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (getItem(i) != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void clear() {
		Arrays.fill(slots, null);
	}

	/** The live list of players viewing this inventory (the server adds and removes them). */
	@Override
	public List<HumanEntity> getViewers() {
		return viewers;
	}

	@Override
	public InventoryType getType() {
		return type;
	}

	@Override
	public InventoryHolder getHolder() {
		return holder;
	}

	@Override
	public ListIterator<ItemStack> iterator() {
		return iterator(0);
	}

	/** Iterates over a snapshot of the slots; set(...) writes back into the slot. */
	@Override
	public ListIterator<ItemStack> iterator(int index) {
		ListIterator<ItemStack> snapshot = Arrays.asList(getContents()).listIterator(index < 0 ? slots.length + index : index);
		return new ListIterator<ItemStack>() {
			private int last = -1;

			public boolean hasNext() {
				return snapshot.hasNext();
			}

			public ItemStack next() {
				last = snapshot.nextIndex();
				return snapshot.next();
			}

			public boolean hasPrevious() {
				return snapshot.hasPrevious();
			}

			public ItemStack previous() {
				last = snapshot.previousIndex();
				return snapshot.previous();
			}

			public int nextIndex() {
				return snapshot.nextIndex();
			}

			public int previousIndex() {
				return snapshot.previousIndex();
			}

			public void remove() {
				throw new UnsupportedOperationException("Can't change the size of an inventory!");
			}

			public void set(ItemStack item) {
				snapshot.set(item);
				setItem(last, item);
			}

			public void add(ItemStack item) {
				throw new UnsupportedOperationException("Can't change the size of an inventory!");
			}
		};
	}

	@Override
	public Location getLocation() {
		if (holder instanceof BlockInventoryHolder block) {
			return block.getBlock().getLocation();
		}
		if (holder instanceof Entity entity) {
			return entity.getLocation();
		}
		return null;
	}

	@Override
	public String toString() {
		return "StandInInventory{" + type + ", " + slots.length + " slots, \"" + title + "\"}";
	}
}
