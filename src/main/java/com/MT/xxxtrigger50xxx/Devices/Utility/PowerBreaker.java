/*
 * Acts as a switch over a list of linked devices. Each tick it copies its own powered state onto
 * every device stored in connected: ON when it is ON, OFF_BREAKER otherwise. When a nonzero
 * threshold is set and the grid's last recorded consumption reaches it, the breaker puts itself
 * into OFF_BREAKER, and a later tick mirrors that to the linked devices. The inventory UI lets a
 * player clear links, enter the threshold through chat and link devices by right clicking blocks.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.RightClickBlockInput;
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

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class PowerBreaker extends Device
{
	private static final long serialVersionUID = -3839101797254229915L;
	private static String classSpacedNamed = "Power Breaker";
	
	public PowerBreaker(Location loc)
	{
		super(loc);
		setMaterial("WAXED_COPPER_BULB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(0);
		setGridRange(0);
		setUseUI(true);
		setOpenable(true);
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Connects to multiple devices.");
		lore.add("- Mirrors on / off state to connected devices.");
		lore.add("- Can turn off when exceeding a power level.");
		return lore;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		this.visualIconUpdate(nearbyPlayer, Material.OBSERVER, 1);
	}
	
	/**
	 * Links are stored as location strings and resolved through Device.getDevice on each use; the
	 * field is not transient, so links persist with the device.
	 */
	private HashSet<String> connected = new HashSet<>();
	/**
	 * A value of 0 disables the check in action; any other value trips the breaker once grid draw
	 * is at or above it.
	 */
	private int breakThreshhold = 0;

	@Override
	public void updateUI()
	{
		ArrayList<String> gridInfo = new ArrayList<>();
		gridInfo.add(MineUtil.colon(" Connections", connected.size() + ""));
		gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Clear Connections"));
		gridInfo.add(" ");
		for(String connection : connected)
		{
			Location location = TUMaths.getStringLocation(connection);
			Device device = Device.getDevice(location);
			// Links whose location no longer resolves to a device are left out of the list;
			// tickBreaker removes them from the set.
			if(device != null)
				gridInfo.add(ChatColor.GRAY + " " + device.getName() + " > Connected @ " + TUMaths.locationStringBasic(TUMaths.getStringLocation(connection)));
		}
		ItemStack connectionStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Connections", gridInfo);
		inv.setItem(13, connectionStack);
		
		ArrayList<String> breakerLore = new ArrayList<>();
		breakerLore.addAll(MineUtil.wrapText("You can set the breaker threshold here, when the power grid uses this power amount, then this device will turn off. Which it will mirror its off state to all connected devices. Once this is turned back on, it will then turn all connected devices one. Attach a lever to this to turn the state on or off manually.", 45, ChatColor.WHITE, 1));
		breakerLore.add(" ");
		breakerLore.add(MineUtil.colon(" Threshold", "" + breakThreshhold));
		
		int draw = 0;
		if(getGrid() != null)
			draw = getGrid().getLastConsume();
		breakerLore.add(MineUtil.colon(" Grid Draw", "" + draw));
		
		ChatColor color = ChatColor.RED;
		if(getPoweredState().equals(PoweredState.ON))
			color = ChatColor.GREEN;
		breakerLore.add(color + " " + getPoweredStateString());
		
		inv.setItem(11, TUItems.createItem(Material.GRAY_CONCRETE, MineItems.whiteBold() + "Breaker Settings", breakerLore));
		
		inv.setItem(15, TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Add Connection(s)", MineUtil.wrapText("Click this, then you will select the device you want to link. If you want to link more then one device, just crouch when linking a device.", 45, ChatColor.WHITE, 1)));
		
		ItemStack gPane = MainMenu.createGoldPane();
		
		for(int i = 0; i <= 26; i++)
		{
			// Slots 11, 13 and 15 hold the controls, and the rest of slots 0 to 26 are gold panes.
			if(i != 13 && i != 11 && i != 15)
			{
				inv.setItem(i, gPane);
			}
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		Player player = (Player) event.getWhoClicked();
		
		if(event.getSlot() == 15)
		{
			startSelection(player);
			player.closeInventory();
		}
		
		if(event.getSlot() == 11)
		{
			player.closeInventory();
			class chatInput extends ChatInput
			{
				public chatInput(String startMessage, boolean numbersonly)
				{
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message)
				{
					// The input was started with its numbers-only flag set. The UI is redrawn
					// before the inventory reopens so it shows the new threshold.
					breakThreshhold = Integer.valueOf(message);
					MineUtil.sendMessage(player, "Threshold has been updated!");
					updateUI();
					player.openInventory(getInventory());
				}
			}
			
			chatInput input = new chatInput("Enter the desired threshold in chat now!", true);
			input.start(player);
		}
		
		if(event.getSlot() == 13)
		{
			//clear the connected locations
			for(String connection : connected)
			{
				Location location = TUMaths.getStringLocation(connection);
				Device device = Device.getDevice(location);
				if(device != null)
					device.setPoweredState(PoweredState.ON);
			}
			// The set is cleared only after the loop above has set each linked device back to ON,
			// because tickBreaker stops updating them once they are unlinked.
			connected.clear();
			updateUI();
		}
	}
	
	private void startSelection(Player player)
	{
		class blockInput extends RightClickBlockInput
		{
			public blockInput(String startMessage)
			{
				super(startMessage);
			}

			@Override
			public void inputAction(Block block)
			{
				// An unlinked location is linked without checking for a device. A linked one is
				// unlinked only if a device is still there; otherwise the player is warned, the
				// entry is kept and tickBreaker later prunes it.
				String strLoc = TUMaths.locationString(block);
				
				if(!connected.contains(strLoc))
				{
					connected.add(strLoc);
					MineUtil.sendMessage(player, "Receiver has been connected!");
				}
				else
				{
					Device device = Device.getDevice(block);
					if(device == null)
						MineUtil.sendWarning(player, "No receiver selected process aborted.");
					else
					{
						MineUtil.sendWarning(player, "Receiver connection was removed.");
						connected.remove(strLoc);
					}
				}
				
				//restart if is crouching
				if(player.isSneaking())
					startSelection(player);
			}
		}
		
		// Each call starts one block input, and sneaking while selecting chains another, so
		// several devices can be linked in a row.
		blockInput input = new blockInput(ChatColor.GREEN + "Right click a reciever device to make a connection!");
		input.start(player);
	}

	@Override
	public ArrayList<String> extraInfoLore()
	{
		ArrayList<String> lore = new ArrayList<>();
		
		return lore;
	}

	@Override
	public void action()
	{
		// Mirroring runs before the threshold check, so a trip set here reaches linked devices on
		// the next tick.
		tickBreaker();
		
		if(getGrid() != null)
		{
			//Turn off if power threshold is met
			if(breakThreshhold != 0)
			{
				// Example: a threshold of 500 trips at a last consume of 520 but not at 480. This
				// check only ever turns the breaker off and never sets it back to ON.
				if(breakThreshhold <= getGrid().getLastConsume())
				{
					setPoweredState(PoweredState.OFF_BREAKER);
					
					if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 16))
						getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_TRIPWIRE_CLICK_ON, 1, 0.6f);
				}
			}
		}
	}
	
	@Override
	public void actionNotPowered()
	{
		// Keeps the linked devices mirrored on ticks that call actionNotPowered instead of action.
		tickBreaker();
	}
	
	// Lights the bulb while the breaker is not on.
	@Override
	public void onStateChange()
	{
		BlockData data = getLocation().getBlock().getBlockData();
		// Powered is forced true and the lit flag follows the state, lit for any state other than
		// ON; the data is written back only when it is also Lightable.
		if(data instanceof Powerable)
		{
			Powerable powerable = (Powerable)data;
			powerable.setPowered(true);
			
			if(powerable instanceof Lightable)
			{
				Lightable light = (Lightable) powerable;
				light.setLit(!getPoweredState().equals(PoweredState.ON));
				getLocation().getBlock().setBlockData(powerable);
			}
		}
	}
	
	private void tickBreaker()
	{
		if(connected.size() > 0)
		{
			// Loops over a copy, because links whose location no longer holds a device are removed
			// from connected inside the loop.
			for(String connection : new ArrayList<>(connected))
			{
				Location location = TUMaths.getStringLocation(connection);
				Device device = Device.getDevice(location);
				
				if(device != null)
				{
					// Any state other than ON, not only OFF_BREAKER, is pushed to linked devices
					// as OFF_BREAKER.
					if(!getPoweredState().equals(PoweredState.ON))
						device.setPoweredState(PoweredState.OFF_BREAKER);
					else
						device.setPoweredState(PoweredState.ON);
				}
				else
					connected.remove(connection);
			}
		}
	}
	
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerBreaker.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerBreaker(null).getDeviceStack(), true);
		//register recipe
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Copper Cable"));
		ings.add(new ItemStack(Material.IRON_INGOT, 2));
		RecipeUtils.addDefaultRecipe(new PowerBreaker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
