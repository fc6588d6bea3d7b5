/*
 * Lends logistic bots from the roboport's input inventory to carry items from provider chests to
 * requester chests on the same grid. The two sides must also have the same channel as the
 * roboport. On each action, the free bot count is the robot items held minus the bots already
 * launched. The roboport then matches each open request against provider stock, parks up to 8
 * items in the provider's output slot, and sends a LogisticBot to move them. The usedDrones
 * counter rises with each launch, and dockDrone lowers it again. The player sets the channel by
 * clicking UI slot 13 and typing a number in chat.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class Roboport extends Device{

	public Roboport(Location loc) {
		super(loc);
		setMaterial("FLETCHING_TABLE");
		deviceName = "Roboport";
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(3);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		useAutoSlots();
	}

	@Override
	public int getGridScore() {return 5;}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- This device supplies logistic bots to the network.");
		lore.add("- These bots can move items around the network.");
		return lore; 
	}
	
	@Override
	public void updateUI() {
		useAutoUI();//this updates the drone count
	}

	@Override
	public ArrayList<String> extraInfoLore() {//this is the channel select thingy
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Channel",""+getChannel()));
		lore.add(" ");
		lore.addAll(MineUtil.wrapText("Roboports will only use provider chests and requester chests on the same power grid if they have the same channel number!", 45, ChatColor.WHITE, 1));
		lore.add(" ");
		lore.add(ChatColor.YELLOW + "  -> Click to change channel");
		return lore;
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		// Slot 13 is the only slot handled, and it acts as the channel button.
		if (event.getSlot() == 13) {
			class chatInput extends ChatInput{
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}
				@Override
				public void inputAction(String message) {
					setChannel(Integer.valueOf(message));
					// Refreshing the UI before reopening it makes the player see the new channel
					// number right away.
					updateUI();
					player.openInventory(getInventory());
				}
			}
			ChatInput input = new chatInput("Enter the new channel number in chat now!", true);
			input.start(player);
			// Closing the inventory frees the player to type the number into chat.
			player.closeInventory();
			player.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
		}
	}

	/**
	 * Transient, so it is not serialized and starts again at 0 after a reload.
	 */
	private transient int usedDrones = 0;
	
	public void dockDrone(){
		usedDrones--;
	}
	
	@Override
	public void action() {
		if (getGrid() == null) return;
		// For example, 5 robots in the input with 2 out on jobs leaves 3 that can launch.
		int storedDrones = getDrones() - usedDrones;
		if (storedDrones <= 0) return;
		
		for (RequesterChest rc : getGrid().getRequesterChests()) {
			if (rc.getChannel() != getChannel()) continue;
			HashMap<ItemStack, Integer> requests = rc.getOpenRequests();
			if (requests.size() > 0) {
				for (ItemStack requestStack : new ArrayList<>(requests.keySet())) {
					int amountNeeded = requests.get(requestStack);
					for (ProviderChest pc : getGrid().getProviderChests()) {
						if (pc.getChannel() != getChannel()) continue;
						// Checked for each provider so the search stops as soon as the last free
						// bot has launched.
						if (storedDrones <= 0) {
							return;
						}
						if (pc.getOutputSlot() == -1) continue;
						ArrayList<ItemStack> simStacks = pc.getStoredStacks(requestStack);
						ItemStack reserveStack = requestStack.clone();
						reserveStack.setAmount(0);
						// Adds matching stacks until the need is met. For example, a need of 10
						// with stored stacks of 4 and 7 takes 4 (need 6), then 6 of the 7,
						// reserving 10.
						for (ItemStack stored : simStacks) {
							if (stored.getAmount() >= amountNeeded) {
								reserveStack.setAmount(reserveStack.getAmount() + amountNeeded);
								amountNeeded = 0;
								break;
							}else {
								amountNeeded -= stored.getAmount();
								reserveStack.setAmount(reserveStack.getAmount() + stored.getAmount());
							}
						}
						if (reserveStack.getAmount() > 0) {
							int targetSlot = pc.getOutputSlot();
							//place the stack where the drone can find it
							if (reserveStack.getAmount() > 8) reserveStack.setAmount(8);
							pc.getInventory().setItem(targetSlot, reserveStack);
							pc.removeInputAmount(reserveStack.clone());//free up the capacity now so a second chest does not try to grab out the same items!
							//launch drone
							LogisticBot bot = new LogisticBot(this);
							rc.addIncomingItem(bot, reserveStack);//let the request know that these items are open
							bot.giveLogisticMoveOrder(rc, pc, targetSlot, reserveStack);
							storedDrones--;
							usedDrones++;
						}
						// This returns from the whole action, so any other requests wait for a
						// later tick.
						if (amountNeeded <= 0) return;
					}
				}				
			}
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		double baseSeconds = 1;
		visualIconUpdate(nearbyPlayer, Material.GREEN_DYE, baseSeconds);
	}
	
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit",3));
		ings.add(new ItemStack(Material.CHEST));
		// A Roboport with no location is built here only to get its item stack for the recipe
		// output.
		RecipeUtils.addDefaultRecipe(new Roboport(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	/**
	 * Adds up the amounts of every input stack that matches the Logistic Robot item, so robots
	 * split across several slots are all counted.
	 */
	public int getDrones() {
		int count = 0;
		ItemStack drone = MineItems.getIndustrialItem("Logistic Robot");
		for (ItemStack stack : getInputItems()) {
			if (drone.isSimilar(stack)) {
				count += stack.getAmount();
			}
		}
		return count;
	}
	
	private static final long serialVersionUID = -3129401797212251315L;
	/**
	 * Defaults to 0. Only chests whose channel equals this value are served.
	 */
	private int channel = 0;
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
}
