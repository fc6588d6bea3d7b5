// Stand-in for the Bukkit API: the in-memory server's player inventory.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 the rest of the storage, 36 boots, 37 leggings,
 * 38 chestplate, 39 helmet, 40 off hand. The held slot is a hotbar index.
 */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
	private static final int BOOTS = 36;
	private static final int LEGGINGS = 37;
	private static final int CHESTPLATE = 38;
	private static final int HELMET = 39;
	private static final int OFF_HAND = 40;

	private int heldItemSlot;

	public StandInPlayerInventory(HumanEntity owner) {
		super(owner, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
	}

	@Override
	protected int getStorageSize() {
		return 36;
	}

	@Override
	public HumanEntity getHolder() {
		return (HumanEntity) super.getHolder();
	}

	@Override
	public void setHelmet(ItemStack helmet) {
		setItem(HELMET, helmet);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(CHESTPLATE);
	}

	@Override
	public void setChestplate(ItemStack chestplate) {
		setItem(CHESTPLATE, chestplate);
	}

	private int slotOf(EquipmentSlot slot) {
		switch (slot) {
			case HAND: return heldItemSlot;
			case OFF_HAND: return OFF_HAND;
			case FEET: return BOOTS;
			case LEGS: return LEGGINGS;
			case CHEST: return CHESTPLATE;
			case HEAD: return HELMET;
			default: throw new IllegalArgumentException("Players have no " + slot + " slot");
		}
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		setItem(slotOf(slot), item);
	}

	/** The item in that slot; an empty slot gives an AIR stack, as in Bukkit. */
	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		ItemStack item = getItem(slotOf(slot));
		return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return getItem(EquipmentSlot.HAND);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(heldItemSlot, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return getItem(EquipmentSlot.OFF_HAND);
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(OFF_HAND, item);
	}

	@Override
	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	@Override
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		}
		this.heldItemSlot = slot;
	}
}
