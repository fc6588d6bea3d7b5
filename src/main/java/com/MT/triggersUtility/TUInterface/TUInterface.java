/*
 * Wraps a Bukkit inventory as a menu of TUIComponent objects keyed by slot, plus a list of string
 * tags and click-cancel settings. The constructor builds the inventory through TUInventory and
 * registers this object in TUInventory.storedInterfaces under that inventory, and openInterface
 * registers it again on each open. Adding a component attaches it, which draws its stack; removing
 * one clears its slot to air. The click and close hooks have empty bodies for subclasses to fill.
 */
package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TUInterface {
	private Inventory inv;
	// Should we stop clicking?
	private boolean cancelClick = true;

	/**
	 * Keyed by each component's slot, so adding a second component at the same slot replaces the
	 * first one in the map.
	 */
	public HashMap<Integer, TUIComponent> components = new HashMap<>();

	private String name;

	private Location linkedLocation = null;

	public Location getLinkedLocation() {
		return linkedLocation;
	}

	public void setLinkedLocation(Location linkedLocation) {
		this.linkedLocation = linkedLocation;
	}

	public TUInterface(String name, int rows) {
		// The stored name has color codes stripped, while createInventory receives the name as
		// given.
		setInv(TUInventory.createInventory(name, rows, "Interface:" + ChatColor.stripColor(name)));
		TUInventory.storedInterfaces.put(getInv(), this);
		this.name = ChatColor.stripColor(name);
	}

	public String getInterfaceName() {
		return name;
	}

	public Inventory getInv() {
		return inv;
	}

	public void setInv(Inventory inv) {
		this.inv = inv;
	}

	public void playerInventoryClick(Player player, ItemStack item, InventoryClickEvent event) {

	}

	public void onClose(Player player, InventoryCloseEvent event) {

	}

	/**
	 * Returns a copy, so callers may add or remove components while iterating over it.
	 */
	public ArrayList<TUIComponent> getComponents() {
		return new ArrayList<>(components.values());
	}

	public TUIComponent getComponent(int slot) {
		for (TUIComponent comp : getComponents()) {
			if (comp.getSlot() == slot) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Matches each linked stack with ItemStack.equals and returns the first hit in map order, or
	 * null when none matches.
	 */
	public TUIComponent getComponent(ItemStack stack) {
		for (TUIComponent comp : getComponents()) {
			if (comp.getLinkedStack().equals(stack)) {
				return comp;
			}
		}
		return null;
	}

	public void addComponent(TUIComponent comp) {
		comp.setTuface(this);
		components.put(comp.getSlot(), comp);
	}

	/**
	 * Clears the slot first, then detaches; with no owner, createItemStack does nothing, so the
	 * slot stays empty.
	 */
	public void removeComponent(TUIComponent comp) {
		getInv().setItem(comp.getSlot(), new ItemStack(Material.AIR));
		components.remove(comp.getSlot());
		comp.setTuface(null);
	}

	public void removeComponent(int slot) {
		TUIComponent comp = getComponent(slot);
		if (comp != null) {
			removeComponent(comp);
		}
	}

	public void openInterface(Player player) {
		openInterface(player, true);
	}

	public void openInterface(Player player, boolean openSound) {
		player.openInventory(getInv());
		TUInventory.storedInterfaces.put(getInv(), this);
	}

	public boolean isCancelClick() {
		return cancelClick;
	}

	public void setCancelClick(boolean cancelClick) {
		this.cancelClick = cancelClick;
	}

	@Override
	public String toString() {
		return "TUInterface [inv=" + inv + ", cancelClick=" + cancelClick + ", components=" + components + ", name="
				+ name + "]";
	}

	// Inventory tags.
	public ArrayList<String> tags = new ArrayList<>();

	public void addTag(String tag) {
		if (!hasTag(tag)) {
			tags.add(tag);
		}
	}

	/**
	 * Removes every tag that contains the given text anywhere, unlike hasTag, which needs an exact
	 * match.
	 */
	public void removeTag(String tag) {
		for (String tag2 : new ArrayList<>(tags)) {
			if (tag2.contains(tag)) {
				tags.remove(tag2);
			}
		}

	}

	public boolean hasTag(String tag) {
		if (tags.contains(tag)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first tag that contains the text, or null.
	 */
	public String getTag(String tagContains) {
		for (String tag : new ArrayList<>(tags)) {
			if (tag.contains(tagContains)) {
				return tag;
			}
		}
		return null;
	}

	// Slots exempt from click cancelling.
	private ArrayList<Integer> exempCancelSlots = new ArrayList<>();

	/**
	 * Returns the live list, so changes made through it take effect at once.
	 */
	public ArrayList<Integer> getExempCancelSlots() {
		return exempCancelSlots;
	}

	public void setExempCancelSlots(ArrayList<Integer> exempCancelSlots) {
		this.exempCancelSlots = exempCancelSlots;
	}

	public boolean isExemptFromCancelClick(int slot) {
		if (exempCancelSlots.contains(slot)) {
			return true;
		}
		return false;
	}
}
