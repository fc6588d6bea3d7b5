/*
 * Runs a storage tank device that holds up to 10000 of one chosen liquid and spreads it evenly
 * over devices connected by pipes. Clicking the info item in slot 13 cycles the chosen liquid, and
 * changeLiquid gives capacity to that type while removing every other type. On each action tick
 * the tank checks nearby pipe lines, looks up the connected devices for the chosen liquid and
 * splits the stored amount among them. addDevice registers the class, its menu stack and its
 * crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class LiquidSilo extends Device{

	private static final long serialVersionUID = -3929101797254221315L;
	
	/**
	 * Serves both as the device name and as the registry key in addDevice.
	 */
	private static String classSpacedNamed = "Liquid Silo";

	public LiquidSilo(Location loc) {
		super(loc);
		
		this.setMaterial("CAULDRON");
		this.deviceName =  classSpacedNamed;
		
		this.setActionTimer(1);
		this.setActionPower(0);
		this.setIdlePower(0);
		this.setOpenable(true);
				
		this.setGridRange(0);
		
		this.setUseUI(true);
		
		this.setStoreForm(true);
		
		// Field initializers run after super, so targetLiquid is already WATER here and gets its
		// 10000 capacity.
		this.changeLiquid();
		updateDeviceHeadItem();
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		
		ArrayList<String> lore = new ArrayList<String>();

		lore.add("- Does not require power to output liquids.");
		lore.add("- Can only store one liquid at a time.");
	
		return lore;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.WATER_BUCKET, 1);
	}
	
	@Override
	public void updateUI() {
		
		ItemStack stack = TUItems.createItem(Material.HOPPER, MineItems.whiteBold() + "Device Information");
		stack = TUItems.setModelData(stack, 9527);
		
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(MineUtil.colon(" Target Liquid", "" + this.targetLiquid));
		// The 10000 shown matches the capacity that changeLiquid assigns.
		lore.add(MineUtil.colon(" Stored", this.getStoredLiquid(this.targetLiquid) + " / " + 10000));
		
		
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Change Liquid"));
		
		
		TUItems.addLore(stack, lore);
		
		this.getInventory().setItem(13, stack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		
		// Every slot from 0 to 26 except 13 is filled with a gold pane, so only the info item can
		// be clicked for an action.
		for (int i = 0; i <= 26; i++) {
			if (i != 13) {
				this.inv.setItem(i, gPane);
			}
		}
		
	}

	private LiquidType targetLiquid = LiquidType.WATER;
	
	public LiquidType getTargetLiquidType() {
		return this.targetLiquid;
	}
	
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
		if (event.getSlot() == 13) {
			
			
			//Go through each liquid type based on what index we are on.
			if (targetLiquid == null) {
				targetLiquid = LiquidType.WATER;
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1, 1);
				return;
			}
			
			// Finds the current type and takes the one after it. Example: if the current type is
			// the last enum value, the loop ends with next still true, and the choice wraps to the
			// first value.
			boolean next = false;
			for(LiquidType type : LiquidType.values()) {
				if (next) {
					targetLiquid = type;
					next = false;
					changeLiquid();
					break;
				}else if(type.equals(targetLiquid)) {
					next = true;
				}
			}
			
			if (next) {
				targetLiquid = LiquidType.values()[0];
			}
			
			changeLiquid();
		
			
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1, 1);
			return;
		}
		
		
	}
	
	/**
	 * Only the target type keeps capacity, which keeps the tank to one liquid at a time.
	 */
	private void changeLiquid() {
		this.updateUI();
		for (LiquidType type : LiquidType.values()) {
			if(type.equals(targetLiquid)) {
				this.addLiquidType(type, 10000);
			}else {
				this.removeLiquidType(type);
			}
		}
	}
	
	@Override
	public void action() {

		for (Block block : TUMaths.getNearbyBlocks6Sided(this.getLocation().getBlock())) {
			PipeLine.pipeLineCheck(block);
		}
		
		// Stops when there is no grid or when the grid reports it cannot supply the action power,
		// which is set to 0.
		if (getGrid() == null || !getGrid().hasPower(this.getActionPower())) return;


		boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), 8);
		
		// Connected devices are looked up fresh on every tick, with no cache.
		HashSet<Device> connectedDevice = LiquidUtil.getConnectedDevices(this.getLocation().getBlock(), targetLiquid);
		moveLiquids(connectedDevice, targetLiquid, playerNear);
		
		
		if (playerNear) {
			this.updateUI();
		}
		
		
	}
	
	
	private void moveLiquids(HashSet<Device> devices, LiquidType liquidType, boolean playerNear) {
		
		if (devices.size() > 0) {
			boolean liquidGiven = false;
			
			// Example: 9000 stored over 3 devices gives 3000 each; a device short by only 500
			// takes 500, and the rest stays in the silo.
			int baseLiquidEach = this.getStoredLiquid(liquidType) / devices.size();
			
			// Example: 5 stored across 6 devices rounds down to 0, so nothing moves.
			if (baseLiquidEach == 0) return;
			
			for(Device device : devices) {

				if (device.getStoredLiquid(liquidType) < device.getMaxLiquid(liquidType)) {

					liquidGiven = true;
					
					int liquidNeeded = device.getMaxLiquid(liquidType) - device.getStoredLiquid(liquidType);
					
					if (liquidNeeded > baseLiquidEach) {
						device.addLiquid(liquidType, baseLiquidEach);
						this.removeLiquid(liquidType, baseLiquidEach);
					}else {
						device.addLiquid(liquidType, liquidNeeded);
						this.removeLiquid(liquidType, liquidNeeded);
					}
				}
				 
				
			}
			
			// The fill sound plays only if some device took liquid and a player is within 8
			// blocks.
			if (playerNear) {
				if (liquidGiven) {
					this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.ITEM_BOTTLE_FILL , .5F, .8F);
				}
			}
			
			if (liquidGiven) {
				
				// Marks each adjacent pipe line as carrying the moved liquid and ticks its
				// decoration.
				for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
					if (Pipe.isPipe(block)) {

						Pipe pipe = (Pipe) block.getMetadata("MT-Pipe").get(0).value();
						pipe.getLine().addLiquidType(liquidType);
						
						pipe.getLine().decorTickPipeLine();
					}
				}
			}
			
		}
		
	}

	public static void addDevice() {
		
		MinetorioListener.deviceClasses.put(classSpacedNamed, LiquidSilo.class);
		
		
		// Temporary instances built with a null location supply the device item stack.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new LiquidSilo(null).getDeviceStack(), false);
		
		// Recipe ingredients are one Electronic Circuit and six Iron Plates.
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		
		RecipeUtils.addDefaultRecipe(new LiquidSilo(null).getDeviceStack(), ings,MTRecipe.RecipeType.BASIC, true);
		
	}

	
}
