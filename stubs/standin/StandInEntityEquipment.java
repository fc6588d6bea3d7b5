// Stand-in for the Bukkit API: the in-memory server's entity equipment.
package standin;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * What a mob wears and holds (kept here), or, for a player, a view of the player's inventory.
 * Empty slots read as AIR stacks, as in Bukkit.
 */
public class StandInEntityEquipment implements EntityEquipment {
	private final Entity holder;
	private final PlayerInventory inventory;
	private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

	public StandInEntityEquipment(Entity holder) {
		this(holder, null);
	}

	public StandInEntityEquipment(Entity holder, PlayerInventory inventory) {
		this.holder = holder;
		this.inventory = inventory;
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		if (inventory != null) {
			inventory.setItem(slot, item);
		} else if (item == null || item.getType().isAir()) {
			items.remove(slot);
		} else {
			items.put(slot, item.clone());
		}
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		if (inventory != null) {
			return inventory.getItem(slot);
		}
		// A mob's stored stack is returned itself, so changing its amount changes what the mob
		// holds, whereas a real server's EntityEquipment hands out a copy.
		ItemStack item = items.get(slot);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return getItem(EquipmentSlot.HAND);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(EquipmentSlot.HAND, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return getItem(EquipmentSlot.OFF_HAND);
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(EquipmentSlot.OFF_HAND, item);
	}

	@Override
	public void setHelmet(ItemStack helmet) {
		setItem(EquipmentSlot.HEAD, helmet);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(EquipmentSlot.CHEST);
	}

	@Override
	public void setChestplate(ItemStack chestplate) {
		setItem(EquipmentSlot.CHEST, chestplate);
	}

	@Override
	public void clear() {
		for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HAND, EquipmentSlot.OFF_HAND, EquipmentSlot.FEET,
				EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD }) {
			setItem(slot, null);
		}
	}
}
