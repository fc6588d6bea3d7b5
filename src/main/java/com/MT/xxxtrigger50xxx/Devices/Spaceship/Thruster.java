/*
 * Models a south-facing spaceship thruster device fuelled by hydrogen gas canisters. Each action
 * tick moves one canister from the input into the internal hydrogen store and puts an empty
 * canister in the output slot. provideThurst spends that store and then runs thrusterEffects,
 * which does its work only when a player is near. The effects break blocks in a 3x3x10 box south
 * of the device, set living entities in that exhaust on fire and draw a delayed flame cone through
 * spawnHorizontalConeParticles. addDevice registers the type, its menu entry and its crafting
 * recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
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
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Thruster extends Device{

	private static final long serialVersionUID = 3830649527439803504L;

	private static String classSpacedNamed = "Thruster";
	/**
	 * Fuel store in units. It is filled by 100 per canister only while it is at most 900, so it
	 * peaks at 1000, and it drops by 5 for each successful thrust.
	 */
	private int hydrogen = 0;
	
	public Thruster(Location loc) {
		super(loc);
		this.setMaterial("DISPENSER");
		this.deviceName = classSpacedNamed;
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setStoreForm(true);
		this.setIdlePower(2);
		this.setActionPower(2);
		this.setUseUI(true);
		this.useAutoSlots();
		this.useAutoUI();
		
		this.setDeviceCrowding(true);
		this.crowdingDistance = 3;
		
		// Skipped for the null location that addDevice uses to build item stacks. Otherwise, one
		// tick later, the placed block is turned to face south if its block data allows that
		// direction.
		if(loc != null) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() { @Override public void run() {
				BlockData data = getLocation().getBlock().getBlockData();
				if (data instanceof Directional directional) {
					if(directional.getFaces().contains(BlockFace.SOUTH)) {
						directional.setFacing(BlockFace.SOUTH);
						getLocation().getBlock().setBlockData(directional);
					}
				}
			}}, 1);	
		}
		
		//for horizontal internal block model
		this.updateDeviceHeadItem();
		this.displayLockedHorizontal = true;
		this.lockRotation = true;
		this.displayRotationOffset = 180;
	}
	
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Used to propel connected spaceships.");
		lore.add("- Will always face south when placed.");
		lore.add("- Will damage and break blocks in south direction.");
		lore.add("- In a 3x3x10 area!");
		return lore;
	}
	
	@Override
	public void updateUI() {
		this.useAutoUI();
		
		ItemStack stack = this.createInfoIcon();
		TUItems.addLore(stack, MineUtil.colon(" Hydrogen", "" + this.hydrogen));
		// Slot 13 holds the info icon, with the current hydrogen amount added as lore after the
		// auto UI is rebuilt.
		this.getInventory().setItem(13, stack);
	}
	
	@Override
	public void action() {
		if(this.getGrid() == null) {
			return;
		}		
		// A missing output slot is reported as the fail reason, because the emptied canister is
		// written there.
		if(this.getOutputSlot() == -1) {
			this.setFailReason("Missing output slot");
			return;
		}
		
		// Refills only at 900 or below, so one more canister of 100 cannot push the store past
		// 1000. For example, 900 becomes 1000 and the next tick skips refilling.
		if(this.hydrogen <= 900) {
			ItemStack stack = this.getInputStack(MineItems.getGasCanister(Planet.Gas.HYDROGEN));
			if(stack != null) {
				this.hydrogen += 100;
				stack.setAmount(stack.getAmount() - 1);
				this.getInventory().setItem(this.getOutputSlot(), MineItems.getIndustrialItem("Empty Gas Canister"));
				if(MinetorioListener.isPlayerNearbyOPT(this.getLocation(), 6)) { 
					this.getLocationREADONLY().getWorld().playSound(this.getLocationREADONLY(), Sound.ENTITY_BREEZE_IDLE_AIR, 0.5f, 0.5f);
				} 
			}
		}
	}
	
	/**
	 * The menu entry and the recipe output both come from a Thruster built with a null location,
	 * which skips the scheduled facing task in the constructor.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Thruster.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, (new Thruster(null).getDeviceStack()), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 5));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(MineItems.getIndustrialItem("Processing Unit"));
		RecipeUtils.addDefaultRecipe(new Thruster(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	@Override
	public int getGridScore() {
		return 3;
	}
	
	public boolean provideThurst() {
		// Needs more than 10 hydrogen and uses 5 per call. A store of 15 thrusts once down to 10,
		// and the next call returns false, which tells the caller that no thrust was given.
		if(this.hydrogen > 10) {
			this.hydrogen -= 5;
			this.thrusterEffects();
			if(MinetorioListener.isPlayerNearbyOPT(this.getLocation(), 10)) { 
				this.getLocationREADONLY().getWorld().playSound(this.getLocationREADONLY(), Sound.BLOCK_SMOKER_SMOKE, 2f, 0.5f);
			} 
			return true;
		}
		return false;
	}
	
    private void thrusterEffects() {    	
    	// Block breaking, igniting, sound and particles are all skipped unless a player is within
    	// 32 blocks, while the fuel is still spent in provideThurst.
    	if(!MinetorioListener.isPlayerNearbyOPT(this.getLocation(), 32)) { return; }
    	
    	//damage the blocks in-front
    	for(Block block : this.getBlocksInFacingArea(this.getLocation().add(0, 0, 1), BlockFace.SOUTH)) {
    		// Air blocks are passed over. Any other block in the box is broken with its drops and
    		// plays a hiss at its own position.
    		if(!block.getType().isAir()) {
    			block.breakNaturally();
    			block.getWorld().playSound(block.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 0.5f, 1);
    		}
    	}
    	
    	//set living entities in the exhaust on fire
    	for(int z = 3; z < 10; z += 3) {
	    	for (Entity entity : this.getLocationREADONLY().getWorld().getNearbyEntities(this.getLocation().add(0.5, 0, z + 0.5), 2, 2, 2)) {
				if(entity instanceof LivingEntity lent) {
					lent.setFireTicks(80);
				}
			}
    	}
    	// The cone starts 11.5 blocks south, at the far end, and its rings step back north toward
    	// the thruster.
    	this.spawnHorizontalConeParticles(this.getLocation().add(0.5, 0.5, 11.5), 10, 1.5, 30, true);
    }
    
    /**
     * Collects every block, air included, in a box 10 deep and 3x3 across that starts at origin
     * and steps along facing. For SOUTH that is x-1..x+1, y-1..y+1 and z..z+9, 90 blocks in
     * forward-major order.
     */
    private List<Block> getBlocksInFacingArea(Location origin, BlockFace facing) {
        List<Block> result = new ArrayList<>();
        World world = origin.getWorld();
        if (world == null) return result;

        Vector dir = facing.getDirection();
        Vector right;

        // Determine side vector perpendicular to facing
        switch (facing) {
            case NORTH:
            case SOUTH:
                right = new Vector(1, 0, 0);
                break;
            case EAST:
            case WEST:
                right = new Vector(0, 0, 1);
                break;
            case UP:
            case DOWN:
                right = new Vector(1, 0, 0);
                break;
            default:
                right = new Vector(1, 0, 0); // Fallback
        }

        Vector up = new Vector(0, 1, 0);

        for (int forward = 0; forward < 10; forward++) {
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    Vector offset = dir.clone().multiply(forward)
                                       .add(right.clone().multiply(x))
                                       .add(up.clone().multiply(y));
                    Location checkLoc = origin.clone().add(offset);
                    Block block = checkLoc.getBlock();
                    result.add(block);
                }
            }
        }

        return result;
    }
    
    /**
     * Draws rings along -Z from origin. Ring i sits at distance i with radius maxRadius*i/length,
     * so the cone is a point at origin and widest at the far end. Each particle is delayed by
     * (length - rings so far)*2 ticks, so farther rings fire first: with length 10, ring 0 waits
     * 18 ticks and ring 9 waits 0.
     */
    public void spawnHorizontalConeParticles(Location origin, int length, double maxRadius, int density, boolean isCircular) {
        World world = origin.getWorld();
        if (world == null) return;

        // Direction: negative Z
        Vector direction = new Vector(0, 0, -1);    // Cone goes backward from origin facing south look
        Vector perpendicular = new Vector(1, 0, 0); // Horizontal spread left/right

        int total = 0;
        
        for (int i = 0; i <= length; i++) {
            double progress = (double) i / length;
            double radius = maxRadius * progress;
            total++;
            // More particles in the wider rings
            int ringDensity = (int)(density * ((i + 1) * 0.1));

            for (int j = 0; j < ringDensity; j++) {
                double angle = 2 * Math.PI * j / ringDensity;

                double xOffset = radius * Math.cos(angle);
                double yOffset = radius * Math.sin(angle);

                // Compress along Y when not circular
                if (!isCircular) {
                	yOffset *= 0.5;
                }
                
                Vector offset = direction.clone().multiply(i)
                    .add(perpendicular.clone().multiply(xOffset))
                    .add(new Vector(0, yOffset, 0)); // vertical spread

                Particle particle  = Particle.FLAME;
                // With length 10, only rings 9 and 10, the ones nearest the thruster, use soul
                // fire flames.
                if(i > 8) {
                	particle = Particle.SOUL_FIRE_FLAME;
                }
                Particle finalParticle = particle;
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() { @Override public void run() {
                	//This makes it appear to be emitted from the engine
                	world.spawnParticle(finalParticle, origin.clone().add(offset), 1, 0.0, 0.0, 0.1, 0);          	
                }}, (length - total) * 2);  
            }
        }
	}
}
