/*
 * Models an elevator device that links to other elevators stacked in the same column and teleports
 * players between them. While powered and near a player, action scans up and down for the nearest
 * elevator and stores its position as a string that survives serialization. On each such action
 * the string is resolved to a live Elevator reference, and the link is dropped when that block no
 * longer holds an elevator. useTeleporter then moves a player to the linked elevator chosen by
 * look direction and charges the grid for the trip.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Elevator extends Device {	
	private static final long serialVersionUID = 7571973330728037017L;

	/**
	 * Shared registry of elevators, filled lazily from action and exposed by getAllElevators; no
	 * shown code removes entries.
	 */
	private static HashSet<Elevator> elevators = new HashSet<Elevator>();
	
	public Elevator(Location loc) {
		super(loc);
		this.setMaterial("TARGET");
		this.deviceName = "Elevator";
		this.setActionTimer(1);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(10);
		
		this.useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Swapping items (f) while standing on this activates it.");
		lore.add("- Elevator teleports up or down based on if your looking up or down.");
		lore.add("- No items are required to swap for this to work.");
		lore.add("- Swapping is cancelled when on this device.");
		lore.add("- They can teleport up and down 20 blocks.");
		lore.add("- The above or below elevator must have the same x and z coordinate.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		this.useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
	
	}

	/**
	 * Transient, so it is false again after loading, and the first action then registers the
	 * elevator once more.
	 */
	private transient boolean added = false;
	/**
	 * Serialized location strings of the linked elevators. The transient Location and Elevator
	 * fields below are rebuilt from them.
	 */
	private String upElevator = null;
	private String downElevator = null;
	
	private transient Location upLocation = null;
	private transient Location downLocation = null;
	private transient Elevator attachedUp;
	private transient Elevator attachedDown;
	
	@Override
	public void action() {
		if(!this.added) { elevators.add(this); this.added = true; }
		// Links are only looked up and kept current while the device is powered and a player is
		// within closeDistance.
		if(this.isPowered() && TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance)) {
			if(this.upElevator == null) {
				Location start = this.getLocation();
				// Checks the 21 blocks from 1 to 21 above and keeps the first TARGET block that is
				// an Elevator device; other blocks and other devices are passed over.
				for(int i = 0 ; i <= 20; i++) {
					start.setY(start.getY() + 1);
					if(start.getBlock().getType().equals(Material.TARGET) && Device.isDevice(start.getBlock().getLocation())) {
						if(Device.getDevice(start.getBlock().getLocation()) instanceof Elevator ele) {
							this.upElevator = TUMaths.locationString(ele.getLocation());
							break;
						}
					}
				}	
			}
			//down transporter
			if(this.downElevator == null) {
				Location start = this.getLocation();
				for(int i = 0 ; i <= 20; i++) {
					start.setY(start.getY() - 1);
					if(start.getBlock().getType().equals(Material.TARGET) && Device.isDevice(start.getBlock().getLocation())) {
						if(Device.getDevice(start.getBlock().getLocation()) instanceof Elevator ele) {
							this.downElevator = TUMaths.locationString(ele.getLocation());
							break;
						}
					}
				}	
			}
			// The stored location is checked again on each action. If no elevator is there any
			// more, all three link fields are cleared so that the next action scans again.
			if(this.upElevator != null) {
				if(this.upLocation == null) {
					this.upLocation = TUMaths.getStringLocation(this.upElevator);
				}
				if(Device.isDevice(this.upLocation) && Device.getDevice(this.upLocation) instanceof Elevator ele) {
					this.attachedUp = ele;
				}
				else {
					this.upElevator = null;
					this.upLocation = null;
					this.attachedUp = null;
				}
			}
			if(this.downElevator != null) {
				if(this.downLocation == null) {
					this.downLocation = TUMaths.getStringLocation(this.downElevator);
				}
				if(Device.isDevice(this.downLocation) && Device.getDevice(this.downLocation) instanceof Elevator ele) {
					this.attachedDown = ele;
				}
				else {
					this.downElevator = null;
					this.downLocation = null;
					this.attachedDown = null;
				}
			}
		}
	}
	
	public Elevator getUpElevator() {
		return this.attachedUp;
	}
	
	public Elevator getDownElevator() {
		return this.attachedDown;
	}

	public static HashSet<Elevator> getAllElevators() {
		return elevators;
	}
	
    /**
     * Returns true only when a linked elevator exists in the chosen direction. With no link,
     * nothing is charged and the player is not moved.
     */
    public boolean useTeleporter(Player player, boolean lookingDown) {    	
    	Location teleLoc = null;
    	if(lookingDown) {
    		if(this.getDownElevator() != null) {
    			teleLoc = TUMaths.centerLocation(this.getDownElevator().getLocation().getBlock().getLocation(), 1);
    		}
    	}
    	else {
    		if(this.getUpElevator() != null) {
    			teleLoc = TUMaths.centerLocation(this.getUpElevator().getLocation().getBlock().getLocation(), 1);
    		}
    	}
    	
    	if(teleLoc != null) {
    		// Keeps the player's current look direction at the destination.
    		teleLoc.setDirection(player.getLocation().getDirection());
    		this.setConsumingPower(true);
    		// Charges the elevator's action power, 10, to its grid for each teleport.
    		this.getGrid().consumePower(this,this.getActionPower());   		
    		player.teleport(teleLoc); 
    		final Location finalLoc = teleLoc;
    		// The same teleport is repeated one tick later.
    		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() { @Override public void run() {
    			player.teleport(finalLoc); 
    		}}, 1L);
   
    		player.playSound(player, Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.8f);
    	}
    	
    	if(teleLoc != null) {
    		return true;
    	}
    	return false;
	}
	
}
