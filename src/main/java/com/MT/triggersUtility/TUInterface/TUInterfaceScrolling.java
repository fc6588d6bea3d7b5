/*
 * Extends TUInterface with a paged area: a list of inventory slots filled from defineScrolling,
 * which subclasses override to return the item for an absolute index, or null for none.
 * setScrollingSlots must run before any paging, since it sets both the slot list and the page
 * size. Paging only moves to a page that holds at least one item. Each scroll redraws the area and
 * then calls onUpdate on every component.
 */
package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// An interface that scrolls.
public class TUInterfaceScrolling extends TUInterface {

	public TUInterfaceScrolling(String name, int rows) {
		super(name, rows);
	}

	private int page = 0;
	private ArrayList<Integer> scrollingSlots;
	private int pageSize = 0;

	private TUIComponent leftComp;
	private TUIComponent rightComp;
	private TUIComponent leftRightComp;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		if (page < 0) {
			page = 0;
		}
		// A request for an empty page, including page 0, leaves the current page as it was.
		if (canScroll(page)) {
			this.page = page;
		}
	}

	public ArrayList<Integer> getScrollingSlots() {
		return scrollingSlots;
	}

	public void setScrollingSlots(ArrayList<Integer> scrollingSlots) {
		this.scrollingSlots = scrollingSlots;
		pageSize = scrollingSlots.size();
	}

	// Define the scrollable items.
	public ItemStack defineScrolling(int slot) {
		return null;
	}

	// Define the scrolling action clicks.
	public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {

	}

	// Define the scrolling menu clicks.
	public void scrollingMenuClick(Player player, ItemStack item, InventoryClickEvent event) {

	}

	// Updates the scrolling items.
	public void updateScrolling() {
		Inventory inv = getInv();
		// With 7 scrolling slots on page 2, indices 14 to 20 fill the slots in list order; a null
		// item clears its slot to air.
		int pageOffset = page * pageSize;

		for (int i = 0; i < scrollingSlots.size(); i++) {
			ItemStack stack = defineScrolling(i + pageOffset);
			if (stack != null) {
				inv.setItem(scrollingSlots.get(i), stack);
			} else {
				inv.setItem(scrollingSlots.get(i), new ItemStack(Material.AIR));
			}
		}
		for (TUIComponent comp : getComponents())
			comp.onUpdate();
	}

	// Is it possible to scroll with this page?
	public boolean canScroll(int pageTest) {
		// Counts the items the page would show; one non-null item is enough to allow it.
		int pageOffset = pageTest * pageSize;
		int setItems = 0;
		for (int i = 0; i < scrollingSlots.size(); i++) {
			ItemStack stack = defineScrolling(i + pageOffset);
			if (stack != null) {
				setItems++;
			}
		}

		if (setItems > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void scrollLeft() {
		setPage(getPage() - 1);
		// Redraws even when setPage kept the page unchanged.
		updateScrolling();
	}

	public void scrollRight() {
		setPage(getPage() + 1);
		updateScrolling();
	}

	public TUIComponent getLeftComp() {
		return leftComp;
	}

	public void setLeftComp(TUIComponent leftComp) {
		this.leftComp = leftComp;
	}

	public TUIComponent getRightComp() {
		return rightComp;
	}

	public void setRightComp(TUIComponent rightComp) {
		this.rightComp = rightComp;
	}

	public TUIComponent getLeftRightComp() {
		return leftRightComp;
	}

	public void setLeftRightComp(TUIComponent leftRightComp) {
		this.leftRightComp = leftRightComp;
	}
}
