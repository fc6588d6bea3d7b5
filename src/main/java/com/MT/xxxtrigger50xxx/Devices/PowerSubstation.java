/*
 * Defines a pylon whose grid range the player sets through chat; the action cost rises with the
 * chosen range. updateUI shows one "Grid Information" item in slot 13 with the configured range
 * and the grid's last-cycle totals. Clicking that slot closes the screen and starts a ChatInput
 * prompt. Its callback clamps the range, sets the new range and action cost, and removes from the
 * grid the devices attached through this substation. It then refreshes and reopens the screen.
 * addDevice registers the device class, its menu stack and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerSubstation extends PowerPylon {
	/**
	 * Power Pylons connect devices together wirelessly and distributes power
	 */

	private static final long serialVersionUID = -3911232797254451315L;
	
	/**
	 * Serves as both the device's display name and the key under which addDevice registers the
	 * class.
	 */
	private static String classSpacedNamed = "Power Substation";

	public PowerSubstation(Location loc) {
		super(loc);
		setMaterial("OBSERVER");
		deviceName = classSpacedNamed;
		// The starting range of 10 and cost of 2 match the rule in inputAction, where range 10
		// gives 10 / 5 = 2.
		setActionTimer(3);
		setActionPower(2);
		setOpenable(true);
		setGridRange(10);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	@Override
	public int getGridScore() {
		return 3;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- This device has a configurable power range.");
		lore.add("- Making it useful for power to other devices.");
		return lore;
	}

	@Override
	public void updateUI() {
		ArrayList<String> gridInfo = new ArrayList<String>();
		// The first lines tell the player that clicking this item changes the range; they appear
		// whether or not a grid exists.
		gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Range"));
		gridInfo.add(MineUtil.colon(" Configured Range", getGridRange() + ""));
		gridInfo.add(" ");
		PowerGrid grid = getGrid();
		if (grid != null) {
			gridInfo
					.add(MineUtil.colon(" Power Production", grid.getLastGenerate() + ""));
			
			gridInfo
					.add(MineUtil.colon(" Power Usage", grid.getLastConsume() + ""));
			
			int netRate = getGrid().getLastGenerate() - grid.getLastConsume();
			String rate = "" + ChatColor.GREEN + netRate;
			if (netRate <= 0) {
				rate = ChatColor.RED + ChatColor.stripColor(rate);
			}
			gridInfo.add(MineUtil.colon(" Net Power", rate));
			
			//battery
			int maxCap = getGrid().batteryMaxCapacity();
			int bat = grid.batteryPower();
			String capStr = maxCap + "";
			String batStr = bat + "";
			// This screen shortens battery numbers above 1000, a lower threshold than the Mk2
			// pylon's 10000.
			if (maxCap > 1000) {
				capStr = TUMaths.simplifyNumber(maxCap);
				batStr = TUMaths.simplifyNumber(bat);
			}
			gridInfo.add(MineUtil.colon(" Stored Power", batStr + "/" + capStr));

			//power supply
			gridInfo.add(MineUtil.colon(" Grid Power", getGrid().getPower() + ""));

			gridInfo.add(MineUtil.colon(" Grid Connections", getGrid().gridSize() + ""));

		} else {
			gridInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		

		
		ItemStack powerStack = TUItems.setModelData(TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Information", gridInfo), 9524);
		
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		inv.setItem(8, createUpgradeStack());
		
		
		
		// fill the remaining slots with GUI panes
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++) {
			if (i != 13 && i != 8) {
				inv.setItem(i, gPane);
			}
		}
		
	}

	@Override
	public void action() {
		// check if grid has power
		if (getGrid() != null) {
			if (getGrid().hasPower(getActionPower())) {
				getGrid().consumePower(this, getActionPower());
			}
		}

		
		checkPylonVisualUpdate();
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// The upgrade handler runs for every click before the slot check, so slot 13 also passes
		// through it.
		pylonUpgradeClick(getLocation(), getFacing(), event);
		Player player = (Player) event.getWhoClicked();
		if (event.getSlot() == 13) {

			player.closeInventory();
			player.closeInventory();
			class chatInput extends ChatInput {
				
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					// Integer.valueOf throws NumberFormatException on text that isn't an integer;
					// values above 100 are clamped.
					int range = Integer.valueOf(message);
					if (range > 100) {
						range = 100;
					}
					
					// Below 10 the cost stays at 2; otherwise it is range / 5 with integer
					// division, e.g. 37 gives 7 and 100 gives 20.
					if (range < 10) {
						setActionPower(2);
					} else {
						setActionPower(range / 5);
					}
					
					setGridRange(range);
					
					//remove devices that might be outside the scope or else it's not recalculated
					PowerGrid grid = getGrid();
					// With no grid the loop runs over an empty map and nothing is removed.
					HashMap<Device, Device> connected = grid != null ? grid.getConnectedDevices() : new HashMap<Device, Device>();
					for (Device device : connected.keySet()) {
						if (connected.get(device) != null) {
							// PowerSubstation.this is the enclosing device, so only devices whose
							// recorded connection is this substation are removed.
							if (connected.get(device).equals(PowerSubstation.this)) {
								grid.removeDevice(device);
							}
						}
					}
					
					MineUtil.sendMessage(player, "Desired range has been configured!");
					// The UI is rebuilt before the inventory reopens, so the new range and grid
					// figures are shown.
					updateUI();
					player.openInventory(getInventory());
				}
				
			}
			
			chatInput input = new chatInput("Enter the desired range you want now! Note the max range is 100.", true);
			input.start(player);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BEACON, 1.0);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerSubstation.class);
		// Devices built with a null location serve only to produce item stacks for the menu and
		// recipe.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerSubstation(null).getDeviceStack(), false);

		// The recipe takes 2 Advanced Circuits, one basic Power Pylon device stack and one Engine
		// Unit, registered as an ADVANCED recipe.
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		ings.add(new PowerPylon(null).getDeviceStack());
		ings.add(MineItems.getIndustrialItem("Engine Unit"));
		RecipeUtils.addDefaultRecipe(new PowerSubstation(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
}
