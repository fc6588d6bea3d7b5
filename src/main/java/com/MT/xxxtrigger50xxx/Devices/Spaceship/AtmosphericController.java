/*
 * Keeps an enclosed air pocket above the device stable, stores oxygen from gas canisters and heats
 * the pocket with grid power. Each action tops up Oxygen from an input canister and spends power
 * on heating while a region is known. On a countdown it rescans the region by flood fill from the
 * block above, moving the MT-STABLE block metadata from the old region to the new one. The scanned
 * volume is shared by action, updateUI and cleanup, and null means no enclosed region was found.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class AtmosphericController extends Device{

	private static final long serialVersionUID = 9191989939708640603L;
	
	private static String classSpacedNamed = "Atmospheric Controller";
	/**
	 * Stored oxygen. Each canister adds 100, and canisters are only taken while it is at most 900,
	 * so it tops out at 1000 (900 + 100).
	 */
	public double Oxygen = 0;

	
	public AtmosphericController(Location loc) {
		super(loc);
		
		setMaterial("DISPENSER");
		
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		
		setIdlePower(2);
		setActionPower(2);
		
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		
		displayLockedHorizontal = true;
		
		updateDeviceHeadItem();
		
	}
	
	/**
	 * A zero countdown makes the first action with a player in range rescan at once.
	 */
	public void postCreate(boolean isFirstTime) {
		rebuild = 0;
	}
	
	public ArrayList<String > stackDescription() {
		ArrayList<String> lore = new ArrayList<>();

		lore.add("- Stabilizes a 100 block volume of space.");
		lore.add("- Emits oxygen using gas canisters with oxygen.");
		lore.add("- Will use power to produce heat.");
		lore.add("- Space must be enclosed!");
		lore.add("- Emission occurs from the top of the device!");
		return lore;
	}
	
	public void updateUI() {
		
		useAutoUI();
		
		ItemStack stack = this.createInfoIcon();
		
		TUItems.addLore(stack, MineUtil.colon(" Oxygen", "" + TUMaths.roundDouble(Oxygen,1)));
		
		int roomSize = 0;
		// Shows 0 when no region is known; a found region holds at most 99 blocks.
		if(volume != null) {roomSize = volume.size();}
		
		TUItems.addLore(stack, MineUtil.colon(" Room Size", "" + roomSize));
		
		TUItems.addLore(stack, MineUtil.colon(" Room Heated", "" + spaceHeated));
		
		if(volume == null) {
			TUItems.addLore(stack, ChatColor.YELLOW + " Room not enclosed");
		}
		
		getInventory().setItem(13, stack);
		
	}
	
	/**
	 * Set on every action: true only when a region is known and the grid could fund heating.
	 */
	public boolean spaceHeated = false;
	
	public void action() {
		
		if(this.getGrid() == null) {return;}
		
		if(Oxygen <= 900) {
			ItemStack canister = this.getInputStack(MineItems.getGasCanister(Planet.Gas.OXYGEN));
			// The empty canister goes into the output slot, so a canister is only taken when that
			// slot is free; -1 means none is.
			if(canister != null && this.getOutputSlot() != -1) {
				Oxygen += 100;
				canister.setAmount(canister.getAmount() - 1);
				getInventory().setItem(this.getOutputSlot(), MineItems.getIndustrialItem("Empty Gas Canister"));
			
				if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 6))
					getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_BREEZE_IDLE_AIR, .5F, 2F);
			}
		}
		
		// Heating requires the grid to hold at least 10 power but draws only the action power.
		if(volume != null && volume.size() > 0 && getGrid().hasPower(10)) {
			getGrid().consumePower(this, getActionPower());
			this.setConsumingPower(true);
			spaceHeated = true;
		}
		else {
			spaceHeated = false;
		}
		
		if(MinetorioListener.isPlayerNearbyOPT(this.getLocation(), MineMain.chunkViewDistance / 2)) {
			
			// Counts down only while a player is within half the chunk view distance. A player
			// within 6 blocks takes 5 more per action, so after a reset to 60 the next scan comes
			// after 10 actions up close or 60 at medium range.
			rebuild--;
			
			if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 6)) rebuild = rebuild - 5;
			
			if(rebuild <= 0) {
				
				//Erase metadata to rebuild the volume
				if(volume != null)
					for(Location l : volume) {
						// Clearing the old marks first keeps blocks that have left the region from
						// staying marked.
						l.getBlock().removeMetadata("MT-STABLE", MineMain.getPlugin());
					}
				
				volume = getEnclosedAirRegion(this.getLocation().add(0,1,0));//The scan starts one block above the device
				
				if(volume != null)
					for(Location l : volume) {
						// Each block of the region is tagged with this controller as the metadata
						// value.
						l.getBlock().setMetadata("MT-STABLE", new FixedMetadataValue(MineMain.getPlugin(), this));
					}
				
				rebuild = 60;
				
			}
			
		}

		
		// Checked last, so heating and rescans still run when no output slot is free.
		if(getOutputSlot() == -1) {
			setFailReason("Missing output slot");
			return;
		}
		
	}
	
	/**
	 * Drops the MT-STABLE marks of the current region; without it the blocks would keep pointing
	 * at this controller.
	 */
	public void cleanup() {
		//Erase metadata of the stabilized volume
		if(volume != null)
			for(Location l : volume) {
				l.getBlock().removeMetadata("MT-STABLE", MineMain.getPlugin());
			}
	}
	
	private int rebuild = 0;
	
    /**
     * Not serialized. Null records a failed scan, and every use checks for null.
     */
    private transient List<Location> volume = new ArrayList<Location>(); 
    
    /**
     * Breadth-first flood fill through air over the six face neighbours, starting from start,
     * which is counted even if it is not air. It returns null when the world is missing, when the
     * fill reaches 100 locations (so a result holds at most 99), or when a solid block it touches
     * lies at or beyond the min or max height. Otherwise it returns the visited set as a list.
     */
    public List<Location> getEnclosedAirRegion(Location  start) {
    	
        World world = start.getWorld();
        
        if (world == null) return null;

        Set<Location> visited = new HashSet<Location>();
        Queue<Location> toCheck = new LinkedList<>();
    
        
        visited.add(start);
        toCheck.add(start);

        
        int maxSize = 100;

        while (!toCheck.isEmpty()) {

            Location current = toCheck.poll();

            for (Location adjacent : getAdjacentLocations(current)) {

                // Locations are marked as visited when they are queued, not when they are polled,
                // so none is queued twice.
                if (visited.contains(adjacent)) continue;

                Block block = world.getBlockAt(adjacent);

                if (block.getType().isAir()) {
                	
                    visited.add(adjacent);
                    toCheck.add(adjacent);

                    if (visited.size() >= maxSize) {
                        return null; // Bail early if too large
                    }
                    
                } else {

                    // A wall that lies out of bounds does not enclose the space
                    if (isAtWorldBorder(adjacent, world)) {
                       return null;
                    }
                }
            }
        }

        return new ArrayList<>(visited);
    }
    
    private List<Location> getAdjacentLocations(Location loc) {
        List<Location> list = new ArrayList<>(6);
        // clone() is needed because Location.add changes the location it is called on.
        list.add(loc.clone().add(1, 0, 0));
        list.add(loc.clone().add(-1, 0, 0));
        list.add(loc.clone().add(0, 1, 0));
        list.add(loc.clone().add(0, -1, 0));
        list.add(loc.clone().add(0, 0, 1));
        list.add(loc.clone().add(0, 0, -1));
        return list;
    }
    
    /**
     * Only the height is bounded: a wall at the world's min or max height counts as out of bounds.
     */
    private boolean isAtWorldBorder(Location  loc, World  world) {
        int y = loc.getBlockY();

        // The height is checked against the world's min and max height
        if (y <= world.getMinHeight() || y >= world.getMaxHeight()) {
            return true;
        }

        return false;
    }
    
    /**
     * Registers the device class, its menu stack and its recipe; the devices built with a null
     * location serve only to produce the item stack.
     */
    public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, AtmosphericController.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new AtmosphericController(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Plastic Bar", 3));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 5));
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
		RecipeUtils.addDefaultRecipe(new AtmosphericController(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
		
	}
	
	/**
	 * Each controller counts 1 toward its grid's score.
	 */
	public int getGridScore() {
		return 1;
	}


	
}
