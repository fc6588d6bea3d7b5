/*
 * A powered device that links to another teleporter of the same kind and moves players onto it.
 * Linking takes two wire right-clicks: the first stores the device in a static map keyed by
 * player, and the second checks range and world, then writes the clicked block's location string
 * into the first device's attached field. The link is one way, since only the first-selected
 * device is updated. Each powered action recomputes lastTPPrice from distance, world and ship
 * cores for the info lore. The target is saved as a string and parsed lazily into a transient
 * Location cache.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class HumanTeleporter extends Device{
	private static final long serialVersionUID = 7111971120728037017L;
	private transient Item item;
	
	/**
	 * Display-only price, rebuilt on every powered action and shown by extraInfoLore.
	 */
	public int lastTPPrice = 0;
	
	public HumanTeleporter(Location loc){
		super(loc);
		//Set some basic values
		setMaterial("CHISELED_STONE_BRICKS");
		deviceName = "Human Teleporter";
		setActionTimer(1);
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		//Set values
		setIdlePower(3);
		setActionPower(1);
		
		useAutoSlots();
		
		updateDeviceHeadItem();
	}
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		//1 is side spin speed
		visualIconUpdate(nearbyPlayer,Material.ENDER_PEARL,1);
	}
	@Override
	public ArrayList<String> stackDescription(){
		//The description of this Device
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Teleports players to another Human Teleporter.");
		lore.add("- You can attach them using a wire tool!");
		lore.add("- Power usage changes based on distance.");
		
		if(MineMain.humanTeleportRange!=-1){
			lore.add("- Has a max range of "+MineMain.humanTeleportRange+" blocks.");
		}
		
		return lore;
	}
	@Override
	public void updateUI(){
		useAutoUI();
	}
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = TUItems.basicLore(
				MineUtil.colon(" Teleport Power", ""+lastTPPrice));
		
		return lore;
	}
	@Override
	public void cleanup(){
		if(item != null){item.remove();}
	}
	
	//Get rightclicked
	private static HashMap<UUID,HumanTeleporter>selecting = new HashMap<UUID,HumanTeleporter>();
	
	@Override
	public boolean onWireRightClick(PlayerInteractEvent event){
		// A second click on a different teleporter completes or aborts the pending link. Clicking
		// the already-selected teleporter returns false and leaves the selection in place.
		if(selecting.containsKey(event.getPlayer().getUniqueId())){
			if(!(this.equals(selecting.get(event.getPlayer().getUniqueId())))){
				//Check valid
				int distance = TUMaths.getManhattanDistance(selecting.get(event.getPlayer().getUniqueId()).getLocation(), 
						event.getClickedBlock().getLocation());
				
				boolean otherWorld = !(selecting.get(event.getPlayer().getUniqueId()).getLocation().getWorld().
						equals(event.getClickedBlock().getLocation().getWorld()));
				
				// The range check is skipped when the range is -1 or the two devices are in
				// different worlds. For example, with a range of 100, a same-world distance of 150
				// aborts, but any cross-world link passes.
				if(distance>MineMain.humanTeleportRange&&MineMain.humanTeleportRange!=-1&&!otherWorld){
					MineUtil.sendWarning(event.getPlayer(), "Process aborted, this teleporter is "+distance+" blocks away, it needs to be within " + MineMain.humanTeleportRange+" blocks.");
				}else{
					//Set
					Device device = Device.getDevice(event.getClickedBlock().getLocation());
					// A null device fails the instanceof test as well, so any non-teleporter block
					// aborts the link.
					if(device!=null&&device instanceof HumanTeleporter){
						selecting.get(event.getPlayer().getUniqueId()).setAttached(
								TUMaths.locationString(event.getClickedBlock().getLocation()));
						
						if(otherWorld){
							MineUtil.sendMessage(event.getPlayer(), "You have linked the teleporters, it will take 1000 power to teleport due to it being in another world!");
						}else{
							MineUtil.sendMessage(event.getPlayer(), "You have linked the teleporters!");
						}
					}else{
						MineUtil.sendWarning(event.getPlayer(), "This is not a human teleporter, proccess aborted.");
					}
				}
				//End
				selecting.remove(event.getPlayer().getUniqueId());
				event.setCancelled(true);
				MinetorioListener.delayRightClick(event.getPlayer(), 20);
				return true;
			}else{
				return false;
			}
		}else{
			// The first click records this device as the player's pending source. The map is
			// static, so every teleporter shares it, and it holds at most one pending source per
			// player.
			selecting.put(event.getPlayer().getUniqueId(), this);
			MineUtil.sendMessage(event.getPlayer(), "You have selected this teleporter, now select another teleporter to link it too. Right clicking anything will end this process.");
			event.setCancelled(true);
			MinetorioListener.delayRightClick(event.getPlayer(), 20);
			return true;
		}
	}
	
	/**
	 * The environment name of this device's own world, read once on the first powered action and
	 * reused afterwards.
	 */
	String worldType = null;
	@Override
	public void action(){
		if(isPowered()){
			Location attached = getAttachedLocation();
			if(attached != null){
				Device device = Device.getDevice(attached);
				if(device == null){
					// The saved link is dropped when no device remains at the target, so
					// isAttached and canTeleport then report false.
					setAttached(null);
					setFailReason("No attached teleporter");
				}else{
					if(worldType == null){
						worldType = getLocation().getWorld().getEnvironment().toString();
					}
					
					//----Set lastTPPrice----
					//Check if in another world
					if(!getLocation().getWorld().equals(getAttachedLocation().getWorld())){
						//Is in another world, set to 1000 by default
						lastTPPrice = 1000;
						
						// When this device is in the space world, the price comes from the first
						// ship core returned for the placer at this location. It is the core's
						// distance to the attached world's planet halved, with a floor of 50. A
						// distance of 300 gives 150, and a distance of 60 gives 30, which is
						// raised to 50. With no core, the price stays 1000.
						if(getLocation().getWorld().getName().equals("MT_world_space")){
							//Here is in space, check against attached
							ShipCore core = null;
							ArrayList<ShipCore>nearby = ShipCore.getCores(getPlacerUUID(), getLocation());
							if(nearby.size() > 0){
								core = nearby.get(0);
							}
							if(core != null){
								String otherWorld = getAttachedLocation().getWorld().getName();
								
								String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();
								
								int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
								if(power < 50){
									power = 50;
								}
								
								lastTPPrice = power;
							}
						}
						
						// This is the mirror case, with the attached teleporter in space, using a
						// core near the attached location and the planet of this device's world.
						if(getAttachedLocation().getWorld().getName().equals("MT_world_space")){
							//Here is in space, check against other
							ShipCore core = null;
							ArrayList<ShipCore>nearby = ShipCore.getCores(getPlacerUUID(), getAttachedLocation());
							if(nearby.size() > 0){
								core = nearby.get(0);
							}
							if(core != null){
								String otherWorld = getLocation().getWorld().getName();
								
								String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();
								
								int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
								if(power < 50){
									power = 50;
								}
								
								lastTPPrice = power;
							}
						}
						
					}else{
						//Get price from distance
						lastTPPrice = (TUMaths.getManhattanDistance(getLocation(), getAttachedLocation()) / 2);
					}
					
					// Nether halving is applied after every other case, including cross-world
					// prices, so 1000 becomes 500. A same-world distance of 41 gives 20, then 10.
					if(worldType.equals("NETHER")&&lastTPPrice!=0){
						lastTPPrice = (lastTPPrice / 2);
					}
				}
			}else{
				setFailReason("No attached teleporter");
			}
		}
	}
	
	//Position saving
	private transient Location attachedLoc = null;
	private String attached = null;
	
	/**
	 * The string is parsed only when the cache is empty, so repeated calls reuse one Location
	 * until setAttached clears it.
	 */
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
		// Clearing the cache forces the next getAttachedLocation call to parse the new string.
		// Without this, a relink would keep returning the old target.
		attachedLoc = null;//Clear loc
		this.attached = attached;
	}
	
	public boolean isAttached(){
		Location attached = getAttachedLocation();
		if(attached != null){
			Device device = Device.getDevice(attached);
			if(device instanceof HumanTeleporter){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only the attached teleporter's power is checked here, not this device's.
	 */
	public boolean canTeleport(){
		//Check if this can teleport
		if(isAttached()){
			Device device = Device.getDevice(getAttachedLocation());
			if(device instanceof HumanTeleporter){
				HumanTeleporter ht = (HumanTeleporter)device;
				return ht.isPowered();
			}
		}
		
		return false;
	}
	public void teleport(Player who){
		if(getAttachedLocation() != null){
			// The target is the centre of the attached block, one block up. The player's current
			// yaw and pitch are kept so they face the same way on arrival.
			Location tpLoc = getAttachedLocation().clone().add(0.5, 1, 0.5);
			tpLoc.setYaw(who.getEyeLocation().getYaw());
			tpLoc.setPitch(who.getEyeLocation().getPitch());
			
			who.teleport(tpLoc);
			
			who.getWorld().playSound(who.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
		}
	}
	
	public static void addRecipe(){
		ArrayList<ItemStack>ings = new ArrayList<ItemStack>();
		
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 7));
		
		ings.add(new ItemStack(Material.ENDER_PEARL));
		
		// A device built with a null location supplies the recipe's result stack.
		RecipeUtils.addDefaultRecipe(new HumanTeleporter(null).getDeviceStack(), ings , MTRecipe.RecipeType.ADVANCED,false);
	}
}
