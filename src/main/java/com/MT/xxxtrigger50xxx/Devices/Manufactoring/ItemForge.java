/*
 * Turns whatever item sits in slot 22 into a single copy placed in an output slot (15–17) on each
 * action, without consuming the template or drawing grid power. updateUI builds a 3-row inventory
 * once, then repaints the decorative panes and an info item showing timers and the current fail
 * reason. action checks power, grid presence and grid power before calling produceCraft.
 * produceCraft records its outcome only as a fail-reason string, which updateUI later displays.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/* Used for debugging items
 * Can see a target craft 
 * Will automatically output a target craft after a certain time if the output slot is available
 */
public class ItemForge extends Device {

	private static final long serialVersionUID = -3929401797254451215L;

	public ItemForge(Location loc) {
		super(loc);
		setMaterial("CRAFTING_TABLE");
		deviceName = "Item Forge";
		setActionTimer(1);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(0);
		setActionPower(0);
		addTag("Debug Item");
		// Slots 15–17 are the output slots; slot 22 is added only to the clickable list, so the
		// player can place the target item there.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(15);
		slots.add(16);
		slots.add(17);
		setOutputSlots(slots);
		ArrayList<Integer> clickableSlots = new ArrayList<Integer>();
		clickableSlots.addAll(slots);
		clickableSlots.add(22);
		setClickableSlots(clickableSlots);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor + "- Creates the target item from nothing.");
		return lore;
	}

	@Override
	public void updateUI() {
		// The inventory is created once and reused, so later calls only overwrite the slots set
		// below.
		if(this.inv == null){
			this.inv = TUInventory.createInventory(ChatColor.GOLD+""+ChatColor.BOLD+"Item Forge", 3, "Item Forge");
		}
		Inventory inv = this.inv;
		ItemStack pane = MainMenu.createWhitePane();
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold()+"Device Info", new ArrayList<String>());
		infoStack = TUItems.setModelData(infoStack, 9525);
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GOLD + " Produce Time: " + ChatColor.WHITE + getActionTimer() + "s");
		lore.add(ChatColor.GOLD + " Time Left: " + ChatColor.WHITE + getCurrentTimer() + "s");

		// "None" means no failure; produceCraft sets it after a successful output, which hides
		// this red line.
		if(!getFailReason().equals("None")){
			lore.add(ChatColor.RED + " - " + getFailReason());
		}
		TUItems.addLore(infoStack, lore);
		inv.setItem(4, infoStack);

	}

	@Override
	public void action() {
		if(isPowered()){
			if(getGrid() != null){
				// Compares against a fixed 5 rather than getActionPower(), which is 0 here; no
				// power is consumed afterwards.
				if (getGrid().hasPower(5)) {
					produceCraft();
				}else{
					setFailReason("Not Enough Power");
				}
			}
		}
	}

	/**
	 * Returns a one-item clone, so changes to it never touch the player's stack in slot 22;
	 * returns null when that slot holds no valid item.
	 */
	public ItemStack getTargetCraft() {
		if (TUItems.isValid(getInventory().getItem(22))) {
			ItemStack target = getInventory().getItem(22).clone();
			target.setAmount(1);
			return target;
		}
		return null;
	}

	public String produceCraft() {
		ItemStack targetCraft = getTargetCraft();
		if (targetCraft != null) {
			if(getOutputSlot() != -1){
				ItemStack result = targetCraft.clone();
				result.setAmount(1);
				// setItem replaces the chosen slot's contents with one item rather than adding to
				// an existing stack.
				getInventory().setItem(getOutputSlot(), result);
				getLocation().getWorld().playSound(getLocation()
						, Sound.BLOCK_BEACON_ACTIVATE, 0.2F, 1.0F);
				setFailReason("None");
				logItem(result, 1);
			}else{
				setFailReason("No output space");
			}
		}else{
			setFailReason("No Target Craft Found");
		}
		// Every path returns "Failed", success included, so callers can only learn the outcome
		// from the fail reason.
		return "Failed";
	}

	@Override
	public int getGridScore() {
		return 5;
	}
}
