/*
 * Receiving end for cargo ejectors: a passive inventory with a name the player can edit. Placed
 * pads are kept in a static set so ejectors can list them by placer and find them by name. The set
 * is filled in postCreate and emptied in onDeviceRemove. Clicking the info icon closes the
 * inventory and takes the new name from chat.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class CargoPad extends Device {

	private static final long serialVersionUID = -1911960147302680686L;
	
	private static String classSpacedNamed = "Cargo Pad";
	
	/**
	 * Registry of placed pads; pads made with a null location never join it.
	 */
	private static HashSet<CargoPad> pads = new HashSet<>();
	
	private String cargoName;
	
	public CargoPad(Location loc) {
		super(loc);
		
		setMaterial("TARGET");
		
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
		
		setupCargoUI();
		
		if(loc != null) {
			// Placed pads start with a random number from TUMaths.rollRange(0, 9999), so names can
			// repeat. The item-stack copies built with a null location get no name.
			setCargoName("Cargo Pad - " + TUMaths.rollRange(0, 9999));
		}
		
		updateDeviceHeadItem();
	}
	
	public void setupCargoUI() {
		
		ArrayList<Integer> slots = new ArrayList<>();
		
		for(int s = 9; s <= 26; s++) {
			slots.add(s);
		}
		
		// The same slots 9 to 26 are both input and output, matching the ejector's layout.
		setClickableSlots(slots);
		setOutputSlots(slots);
		setInputSlots(slots);
		
		for(int i = 0; i <= 8; i++) {
			this.getInventory().setItem(i, MainMenu.createGoldPane());
		}
		
		this.getInventory().setItem(4, this.createInfoIcon());
		
	}
	
	
	public void postCreate(boolean first) {
		if(getLocation() != null) {
			pads.add(this);
		}
	}
	
	/**
	 * Without this the static set would keep removed pads, and ejectors could still send to them
	 * by name.
	 */
	public void onDeviceRemove() {
		pads.remove(this);
	}
	
	public ArrayList<String > stackDescription() {
		ArrayList<String> lore = new ArrayList<>();

		lore.add("- Can recieve cargo from space ships and rockets.");
		return lore;
	}
	
	public void updateUI() {
		
		ItemStack stack = createInfoIcon();

		ArrayList<String> lore = new ArrayList<>();

		lore.add(MineUtil.colon(" Pad Name", cargoName));
		
		lore.add(" ");
		
		lore.add(ChatColor.YELLOW + "  -> Click to change name.");
		
		TUItems.addLore(stack,lore);
		
		getInventory().setItem(4, stack);
	}
	
	public void visualUpdate(boolean nearby) {
		visualIconUpdate(nearby, Material.CHEST, 1.0);

	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoPad.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoPad(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		RecipeUtils.addDefaultRecipe(new CargoPad(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	
	public void onUIClick(InventoryClickEvent click) {
		
		if(click.getSlot() == 4) {
			
			getLocation().getWorld().playSound(getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			
			Player player = (Player)click.getWhoClicked();
			
			player.closeInventory();
			
			// The pad is renamed with the next chat message of the player
			class chatInput extends ChatInput {

				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				/**
				 * Runs with the player's text: it renames the pad, refreshes the icon and reopens
				 * this pad's inventory.
				 */
				public void inputAction(String input) {
					
					setCargoName(input);
					updateUI();
					player.openInventory(inv);
				
				}
				
			}
			
			
			chatInput input = new chatInput("Enter the desired name in chat now!", false);
			
			input.start(player);
		}
		
	}
	
	
	/**
	 * Empty: the pad does nothing on its own, and ejectors write straight into its inventory.
	 */
	public void action() {

		
	}

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}
	
	/**
	 * Filters the registry by placer UUID into a new list whose order follows the HashSet and is
	 * not fixed.
	 */
	public static ArrayList<CargoPad> getPads(UUID placer) {
		
		ArrayList<CargoPad> placerPads = new ArrayList<CargoPad>();
		
		for(CargoPad pad: pads) {
			if(pad.getPlacerUUID().equals(placer)) {
				placerPads.add(pad);
			}
		}
		
		return placerPads;
	}
	
	/**
	 * Returns the first pad whose name equals padName, or null for a null name or no match. Names
	 * are not unique, so with duplicates the result depends on set order.
	 */
	public static CargoPad getPadByName(String padName) {
		
		if(padName == null) {
			return null;
		}
		
		for(CargoPad pad : pads) {
			if(padName.equals(pad.getCargoName())) {
				return pad;
			}
		}
		
		return null;
	}
	
}
