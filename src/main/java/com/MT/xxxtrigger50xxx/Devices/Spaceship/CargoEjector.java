/*
 * Sends full item stacks to a cargo pad chosen by name. In the UI the owner cycles through the
 * pads they placed by clicking the info icon, and only the pad's name is stored in linkedPad. Each
 * action then looks the pad up by that name, picks the first input stack that has reached its
 * mover stack size and moves all of it into a free slot of the pad.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class CargoEjector extends Device {

	private static final long serialVersionUID = -1911960147302680686L;
	
	private static String classSpacedNamed = "Cargo Ejector";
	
	/**
	 * Name of the target pad, or null for none. Lookups go by name, so renaming the pad breaks the
	 * link.
	 */
	private String linkedPad;
	
	public CargoEjector(Location loc) {
		super(loc);
		
		setMaterial("TARGET");
		
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		
		setIdlePower(0);
		setActionPower(5);
		setUseUI(true);
		
		setupCargoUI();
		
		
		updateDeviceHeadItem();
	}
	
	/**
	 * Slots 9 to 26 (18 slots) serve as both input and output; the top row 0 to 8 is filled with
	 * panes, and slot 4 carries the info icon.
	 */
	public void setupCargoUI() {
		
		ArrayList<Integer> slots = new ArrayList<>();
		
		for(int s = 9; s <= 26; s++) {
			slots.add(s);
		}
		
		setClickableSlots(slots);
		setInputSlots(slots);
		setOutputSlots(slots);
		
		for(int i = 0; i <= 8; i++) {
			this.getInventory().setItem(i, MainMenu.createGoldPane());
		}
		
		this.getInventory().setItem(4, this.createInfoIcon());
		
	}
	
	
	public ArrayList<String > stackDescription() {
		ArrayList<String> lore = new ArrayList<>();

		lore.add("- Can recieve cargo from space ships and rockets.");
		return lore;
	}
	
	public void updateUI() {
		
		ItemStack stack = createInfoIcon();

		ArrayList<String> lore = new ArrayList<>();
		
		lore.add(" ");
		
		lore.add(" " + MineItems.whiteBold() + "Selectable Targets");
		
		// The first entry, None, stands for no link and gets the >> marker when linkedPad is null.
		if(linkedPad == null) {
			lore.add(ChatColor.WHITE + "  >> " + "None");
		}
		else {
			lore.add(ChatColor.WHITE + "  " + "None");
		}
		
		boolean foundLinkedPad = false;
		
		// Only pads placed by this device's placer are listed.
		ArrayList<CargoPad> pads = CargoPad.getPads(getPlacerUUID());

		for(CargoPad pad : pads) {
			
			if(linkedPad == null) {
				
				lore.add(ChatColor.WHITE + "  " + pad.getCargoName());
				
			}
			else {
				
				if(pad.getCargoName().equals(linkedPad)) {
					
					foundLinkedPad = true;
					
					lore.add(ChatColor.WHITE + "  " + ">> " + pad.getCargoName());
				}
				else {
					
					lore.add(ChatColor.WHITE + "  " + pad.getCargoName());
				}
				
			}

		}
		
		// A link whose name matches none of the placer's pads is shown in red as missing.
		if(linkedPad != null && !foundLinkedPad) {
			lore.add(ChatColor.RED + "  " + ">> " + linkedPad + " (Missing Pad)");
		}
		
		if(pads.size() > 0) {
			lore.add(" ");
			lore.add(ChatColor.YELLOW + "  -> Click to change target");
		}
		
		TUItems.addLore(stack,lore);
		
		getInventory().setItem(4, stack);
	}
	
	public void visualUpdate(boolean nearby) {
		
		visualIconUpdate(nearby, Material.FIREWORK_ROCKET, 1.0);

	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoEjector.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoEjector(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Mover"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new CargoEjector(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	public void onUIClick(InventoryClickEvent click) {
		
		
		
		if(click.isLeftClick() && click.getSlot() == 4) {
			
			// Advances from the current pad to the next entry in the placer's list; a null result
			// clears the link.
			CargoPad next = RocketSilo.getNextEntry(CargoPad.getPads(getPlacerUUID()), CargoPad.getPadByName(linkedPad));
			
			if(next != null) {
				
				linkedPad = next.getCargoName();
			}
			else {
				linkedPad = null;
			}
			
			
			getLocation().getWorld().playSound(getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			
			updateUI();
		}
		
		
	}
	
	public void action() {
		
		if(linkedPad == null) {
			setFailReason("No linked pad");
			return;
		}
		
		// The lookup searches every registered pad, not only the placer's, and with duplicate
		// names the match depends on set iteration order.
		CargoPad target = CargoPad.getPadByName(linkedPad);
		
		if(linkedPad != null && target == null) {
			setFailReason("Target pad is missing");
			return;
		}
		
		// A return of -1 from getOutputSlot is treated as a full pad.
		if(target.getOutputSlot() == -1) {
			this.setFailReason("Target pad is full!");
			return;
		}
		
		ArrayList<ItemStack> stacks = this.getInputItems();
		
		if(stacks.size() == 0) {
			setFailReason("Nothing to eject");
			return;
		}
		
		ItemStack moveStack = null;
		
		// Only stacks at their full mover size move: with a limit of 64, stacks of 32 and 64 send
		// the 64. lastSize ends as the limit of the last stack checked, which the wait message
		// reports.
		int lastSize = 64;
		for(ItemStack i : stacks) {
			
			lastSize = MineUtil.getMoverMaxStackSize(i.getType(), MoverIOCenter.DeviceIOType.STANDARD);
			
			if(i.getAmount() >= lastSize) {
				moveStack = i;
				break;
			}
			
		}

		if(moveStack == null) {
			this.setFailReason("Waiting for stack of " + lastSize);
			return;
		}
		
		// The clone is taken before zeroing, so the pad receives the full amount while the source
		// slot empties.
		ItemStack sendStack = moveStack.clone();
		
		moveStack.setAmount(0);
		
		target.getInventory().setItem(target.getOutputSlot(), sendStack);
		
		if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 6))
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_VAULT_EJECT_ITEM, 1, 0.8f);
		
		if(MinetorioListener.isPlayerNearbyOPT(target.getLocation(), 6))
			target.getLocation().getWorld().playSound(target.getLocation(), Sound.BLOCK_VAULT_INSERT_ITEM, 1, 0.8f);
		
	}
	
	
}
