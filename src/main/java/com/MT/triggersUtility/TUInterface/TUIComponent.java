/*
 * Binds one item stack to one inventory slot and draws it into the inventory of the TUInterface it
 * belongs to. setTuface stores that owner and at once writes the stack into the slot, or air when
 * there is no stack; TUInterface.addComponent calls it. The click and update hooks have empty
 * bodies, so subclasses supply the behavior.
 */
package com.MT.triggersUtility.TUInterface;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class TUIComponent {

	private ItemStack linkedStack;
	private TUInterface tuface;
	private int slot;
	private String tag;
	private boolean forceCancel = false;

	/**
	 * No owner is set yet, so nothing is drawn until the component is attached.
	 */
	public TUIComponent(int slot, ItemStack linkStack) {
		setLinkedStack(linkStack);
		setSlot(slot);
	}

	public void onLeftClick(Player player) {

	}

	public void onLeftClickFull(Player player, InventoryClickEvent event) {

	}

	public void onShiftLeftClick(Player player) {

	}

	public void onRightClick(Player player) {

	}

	public void onShiftRightClick(Player player) {

	}

	public void onMiddleClick(Player player) {

	}

	public void onUpdate() {

	}

	public void scrollingUpdate() {

	}

	public ItemStack getLinkedStack() {
		return linkedStack;
	}

	/**
	 * Changing the stack or the slot does not redraw; call createItemStack afterwards to show the
	 * change.
	 */
	public void setLinkedStack(ItemStack linkedStack) {
		this.linkedStack = linkedStack;
	}

	public TUInterface getTuface() {
		return tuface;
	}

	public void setTuface(TUInterface tuface) {
		this.tuface = tuface;
		createItemStack();
	}

	/**
	 * Does nothing while detached or when the owner has no inventory, which is why setTuface(null)
	 * leaves the slot as it is.
	 */
	public void createItemStack() {
		if (tuface != null && tuface.getInv() != null) {
			if (linkedStack != null) {
				tuface.getInv().setItem(slot, linkedStack);
			} else {
				tuface.getInv().setItem(slot, new ItemStack(Material.AIR));
			}
		}

	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public boolean isForceCancel() {
		return forceCancel;
	}

	public void setForceCancel(boolean forceCancel) {
		this.forceCancel = forceCancel;
	}

	@Override
	public String toString() {
		return "TUIComponent [slot=" + slot + ",linkedStack=" + linkedStack + ", forceCancel=" + forceCancel
				+ "]";
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
