/*
 * A powered device that, on each action, moves one item from its input slots into the output slot
 * of a linked ItemTeleporter. Each move costs power based on the Manhattan distance between the
 * two devices. The link is kept as a location string with a lazily parsed transient cache, as in
 * HumanTeleporter. Each check that fails along the chain sets a fail reason and ends the action
 * without moving anything.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class ItemTeleporter extends Device{
	private static final long serialVersionUID = 7111973330728037017L;
	private transient Item item;
	
	/**
	 * The last computed cost, shown by extraInfoLore.
	 */
	private int lastTPPrice = 0;
	
	public ItemTeleporter(Location loc){
		super(loc);
		//Set some basic values
		setMaterial("END_STONE_BRICK_SLAB");
		deviceName = "Item Teleporter";
		setActionTimer(1);
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		//Set values
		setIdlePower(3);
		setActionPower(1);
		
		useAutoSlots();
	}
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		//0.5 is side spin speed
		visualIconUpdate(nearbyPlayer,Material.ENDER_PEARL,0.5);
	}
	@Override
	public ArrayList<String> stackDescription(){
		//The description of this Device
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Teleports input items to another item teleporter.");
		lore.add("- The items teleported go into the output slots of the target.");
		lore.add("- You can attach them using a wire tool!");
		lore.add("- Power usage changes based on distance.");
		lore.add("- Has a max range of 32 blocks.");
		
		return lore;
	}
	@Override
	public void updateUI(){
		useAutoUI();
	}
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Teleport Power", ""+lastTPPrice));
		
		return lore;
	}
	@Override
	public void cleanup(){
		// Restores the base action power of 1, since action overwrites it with the distance-based
		// cost.
		setActionPower(1);
		if(item != null){item.remove();}
	}
	
	String worldType = null;
	@Override
	public void action(){
		if(isPowered()){
			Location loc = getAttachedLocation();
			
			if(loc != null){
				Device dev = Device.getDevice(loc);
				if(dev != null){
					if(dev instanceof ItemTeleporter){
						ItemTeleporter it = (ItemTeleporter)dev;
						// An output slot of -1 means the target has no room, which is reported as
						// "No output space".
						if(it.getOutputSlot() != -1){
							//Get distance
							
							if(worldType == null){
								worldType = getLocation().getWorld().getEnvironment().toString();
							}
							
							// Integer division halves the distance, so 30 blocks cost 15, or 7 in
							// the Nether, while a distance of 1 costs 0.
							int powerCost = (TUMaths.getManhattanDistance(getLocation(), getAttachedLocation()) / 2);
							if(worldType.equals("NETHER")&&powerCost!=0){
								powerCost = (powerCost / 2);
							}
							
							// The action power is raised to the cost every tick, so the device's
							// displayed draw follows the distance.
							setActionPower(powerCost);//Show the estimated power
							lastTPPrice = powerCost;
							// The grid must hold the full cost before the target's power is
							// checked and before anything is removed.
							if(getGrid().hasPower(powerCost)){
								if(it.isPowered()){
									boolean teled = false;
									
									// The loop breaks after the first stack, so at most one item
									// moves per action. One unit is removed from the source, a
									// one-unit copy is set into the target's output slot, and the
									// cost is consumed once.
									for(ItemStack stack:getInputItems()){
										ItemStack teleStack = stack.clone();
										teleStack.setAmount(1);
										stack.setAmount(stack.getAmount()-1);//Remove
										
										it.getInventory().setItem(it.getOutputSlot(), teleStack);//Successfully teleported
										teled = true;
										
										getGrid().consumePower(this, powerCost);
										setConsumingPower(true);
										
										//Effect
										if(TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)){
											getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5F, 0.9F);
										}
										// The sound at the far end is played in this device's
										// world, at the attached location's coordinates.
										if(TUMaths.isPlayerNearby(getAttachedLocation(), MineMain.closeDistance)){
											getLocation().getWorld().playSound(getAttachedLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5F, 0.9F);
										}
										
										break;
									}
									
									if(!teled){
										setFailReason("Nothing to teleport");
									}
								}else{
									setFailReason("Linked isn't powered");
								}
							}else{
								setFailReason("Need "+powerCost+" power");
							}
						}else{
							setFailReason("No output space");
						}
					}else{
						setFailReason("No set teleporter");
					}
				}else{
					setFailReason("No set teleporter");
				}
			}else{
				setFailReason("No set teleporter");
			}
		}
	}
	
	//Position saving
	private transient Location attachedLoc = null;
	private String attached = null;
	
	public Location getAttachedLocation(){
		if(attachedLoc != null){
			return attachedLoc;
		}else if(attached != null){
			attachedLoc = TUMaths.getStringLocation(attached);
			return attachedLoc;
		}else{
			return null;
		}
	}
	public String getAttached(){
		return attached;
	}
	public void setAttached(String attached){
		// Clearing the cache makes the next getAttachedLocation call parse the new string.
		attachedLoc = null;//Clear loc
		this.attached = attached;
	}
}
