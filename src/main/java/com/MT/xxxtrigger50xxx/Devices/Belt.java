/*
 * Models one conveyor-belt tile at a block location with a left and a right lane, each holding an
 * ItemStack and, when shown, an entity that draws it. The constructor fills a static map from
 * location to belt and remove() takes the entry out; isValid checks that map, so a removed belt
 * stops moving. Each attemptMove looks up the following belt in its Mover's chain for this belt's
 * output direction and shifts each lane forward only when the same lane there is empty, either
 * animating an ItemDisplay or just handing over the stack. updateDisplay drives the visuals: near
 * a player it spawns lane entities, holds a plugin chunk ticket and draws railing, and out of
 * range it removes them and releases the ticket. Optional arrow displays travel along the chain
 * through incoming1 and incoming2.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public class Belt
{
	/**
	 * Entity drawing each lane's stack: an Item when Lift.liftType is ITEM and an ItemDisplay when
	 * it is DISPLAY, which is how releaseItems casts it back.
	 */
	private	Entity			leftDisplay;
	private	Entity			rightDisplay;
	/**
	 * The stacks are what the belt actually carries; a lane can hold a stack with no entity, for
	 * example while no player is in range.
	 */
	private	ItemStack		leftStack;
	private	ItemStack		rightStack;
	private	Location		loc;
	private BlockFace		direction;
	private Mover			mover;
	private Belt			lastBelt;
	/**
	 * spawnLeftItem and spawnRightItem add every Item entity they spawn in ITEM mode.
	 */
	public  static ArrayList<Item>			noPickups = new ArrayList<>();
	/**
	 * Keyed by the belt's own Location object. Bukkit's Location.equals also compares yaw and
	 * pitch, so lookups need an equal position and orientation, and the object returned by
	 * getLocREADONLY must not be changed while it is a key.
	 */
	private static HashMap<Location, Belt>	belts = new HashMap<>();
	private Mover.OutDirection out;
	
	/**
	 * Registers at once; HashMap.put replaces whatever belt was stored under an equal location.
	 */
	public Belt(Location loc, BlockFace direction, Mover mover, Mover.OutDirection out)
	{
		this.loc = loc;
		this.direction = direction;
		this.mover = mover;
		belts.put(loc, this);
		this.out = out;
	}
	
	/**
	 * Returns a clone, so the caller may change it without touching the lane; getLeftStackREADONLY
	 * hands out the live object instead.
	 */
	public ItemStack getLeftStack()
	{
		if (this.leftStack != null)
			return this.leftStack.clone();
		return null;
	}
	
	public ItemStack getLeftStackREADONLY()
	{
		if (this.leftStack != null)
			return this.leftStack;
		return null;
	}
	
	/**
	 * Unlike setLeftStack, clearing the lane here leaves any entity in place.
	 */
	public void setLeftStackNoRemoval(ItemStack leftStack)
	{
		this.leftStack = leftStack;
	}
	
	public void setRightStackNoRemoval(ItemStack rightStack)
	{
		this.rightStack = rightStack;
	}
	
	/**
	 * Clearing the lane also removes its entity through setLeftDisplay(null); a non-null stack
	 * gets no entity here, that waits for spawnLeftItem via updateDisplay.
	 */
	public void setLeftStack(ItemStack leftItem)
	{
		this.leftStack = leftItem;
		if (this.leftStack == null)
		{
			this.setLeftDisplay(null);
		}
	}
	
	public ItemStack getRightStack()
	{
		if (this.rightStack != null)
			return this.rightStack.clone();
		return null;
	}
	
	public ItemStack getRightStackREADONLY()
	{
		if (this.rightStack != null)
			return this.rightStack;
		return null;
	}
	
	/**
	 * Same rule as setLeftStack, for the right lane.
	 */
	public void setRightStack(ItemStack rightItem)
	{
		this.rightStack = rightItem;
		if (this.rightStack == null)
		{
			this.setRightDisplay(null);
		}
	}
	
	public Location getLoc()
	{
		return this.loc.clone();
	}
	
	public Location getLocREADONLY()
	{
		return this.loc;
	}
	
	public BlockFace getDirection()
	{
		return this.direction;
	}
	
	public void setDirection(BlockFace direction)
	{
		this.direction = direction;
	}
	
	/**
	 * Only redraws, and always returns false.
	 */
	public boolean updateBelt()
	{
		this.updateDisplay();
		
		return false;
	}
	
	private Location leftCache = null;
	
	/**
	 * Offsets 0.25 sideways from the point TUMaths.centerLocation gives for this block: facing
	 * NORTH the left lane lies toward −X, EAST toward −Z, SOUTH toward +X, WEST toward +Z. Any
	 * other face gets no offset. The first result is cached and that same object is returned
	 * afterwards.
	 */
	public Location getLeftLocation()
	{
		if (leftCache != null)
			return leftCache;
		
		Location loc = TUMaths.centerLocation(this.getLoc().clone(), 0.3);
		
		if (this.getDirection().equals(BlockFace.NORTH))
			loc.setX(loc.getX() - 0.25);
		if (this.getDirection().equals(BlockFace.EAST))
			loc.setZ(loc.getZ() - 0.25);
		if (this.getDirection().equals(BlockFace.SOUTH))
			loc.setX(loc.getX() + 0.25);
		if (this.getDirection().equals(BlockFace.WEST))
			loc.setZ(loc.getZ() + 0.25);
		
		leftCache = loc;
		
		return leftCache;
	}
	
	private Location rightCache = null;
	
	/**
	 * The two parts of the arrow that was sent onto this belt; set by spawnArrow on the target
	 * belt and cleared by removeIncomingArrow or when passed on.
	 */
	public BlockDisplay incoming1;
	public BlockDisplay incoming2;
	
	/**
	 * Mirror of getLeftLocation: the offsets have the opposite sign, so the lanes sit 0.5 apart.
	 */
	public Location getRightLocation()
	{
		if (rightCache != null)
			return rightCache;
	
		Location loc = TUMaths.centerLocation(this.getLoc().clone(), 0.3);
		
		if (this.getDirection().equals(BlockFace.NORTH))
			loc.setX(loc.getX() + 0.25);
		if (this.getDirection().equals(BlockFace.EAST))
			loc.setZ(loc.getZ() + 0.25);
		if (this.getDirection().equals(BlockFace.SOUTH))
			loc.setX(loc.getX() - 0.25);
		if (this.getDirection().equals(BlockFace.WEST))
			loc.setZ(loc.getZ() - 0.25);
		
		rightCache = loc;
		
		return rightCache;
	}
	
	/**
	 * Does nothing once the belt has left the registry.
	 */
	public void attemptMove()
	{
		if (!this.isValid())
			return;
		
		// Move the item/Display
		
		if (this.getMover() != null)
		{
			// The following belt for this output direction, or null at the end of the chain.
			Belt nextBelt = getMover().beltChain.get(out).get(this);
			
			if (MineMain.allowBeltArrows)
			{
				// Add arrow
				if (MinetorioListener.isPlayerNearbyOPT(getLocREADONLY(), MineMain.beltArrowDistance))
				{
					// Integer division turns drive into a tick interval: drive 3 gives 20/4 = 5,
					// then 4, so the arrow slides for 3 ticks; drive 0 gives 20, 19 and 18; drive
					// 9 gives 2, 1 and 0.
					long moveDelay = 20 / (mover.getEffectiveDrive() + 1);
					long delay1 = moveDelay - 1;
					int teleportDuration = (int) (delay1 - 1);
					
					if (nextBelt != null)
					{	
						// Only a directly adjacent next belt, at Manhattan distance 1, gets an
						// arrow; any longer step clears it.
						if (TUMaths.get2DManhattanDistance(this.getLoc(), nextBelt.getLoc()) <  2)
						{
							// With no live arrow on this belt a new one is spawned; otherwise the
							// one that arrived is reused, so a single arrow rides down the chain.
							if (incoming1 == null || (incoming1 != null && incoming1.isDead()))
							{
								Belt.spawnArrow(this.getLoc(), nextBelt.getLoc(), teleportDuration, mover.getArrowColor(), nextBelt);
							}
							else if (incoming1 != null)
							{
								// Pass the existing arrow on to the next belt.
								Belt.spawnArrow(this.getLoc(), nextBelt.getLoc(), teleportDuration, this, nextBelt);
							}
						}
						else
						{
							removeIncomingArrow();
						}
						
					}
					else
					{
						removeIncomingArrow();
					}
				}
				else
				{
					removeIncomingArrow();
				}
			}
			
			// The sound plays only when moveItems shifted at least one lane and a player is within
			// farDistance.
			if (nextBelt != null)
			{
				if(moveItems(nextBelt))
				{
					if (!TUMaths.isPlayerNearby(this.getLocREADONLY(), MineMain.farDistance))
						return;
					
					// -------------------------------- Move --------------------------------
					this.getLocREADONLY().getWorld().playSound(this.getLocREADONLY(), Sound.ENTITY_GUARDIAN_ATTACK, (float) 0.03, (float) 1.0);
				}
				// else target space was occupied.
			}
			else
			{
				// At the end of the chain in animated mode the belt redraws only when no lane
				// animation is recorded for it.
				if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY) && Lift.animateLiftMovement)
				{
					if (this.leftIncoming == null && this.rightIncoming == null)
					{
						this.updateDisplay();
					}
				}
			}
		}
	}
	
	/**
	 * Removes both arrow parts and forgets them, so a later attemptMove spawns a fresh arrow.
	 */
	public void removeIncomingArrow()
	{
		if (incoming1 != null)
			incoming1.remove();
	
		incoming1 = null;
	
		if (incoming2 != null)
			incoming2.remove();
		
		incoming2 = null;
	}
	
	/**
	 * Both ends are moved by 0.5 in X and Z before the heading is taken. The yaw is 90 for NORTH,
	 * 180 for EAST, 270 for SOUTH and 0 for WEST; any other face keeps 90.
	 */
	public static void spawnArrow(Location fromLoc, Location toLoc, int teleportDuration, BlockData color, Belt toBelt)
	{
		fromLoc = fromLoc.clone().add(0.5, 0.0, 0.5);
		toLoc = toLoc.clone().add(0.5, 0.0, 0.5);
		
		BlockFace direction = TUMaths.getCardinalDirection(fromLoc, toLoc);
		
		float yaw = 90;
		
		if (direction.equals(BlockFace.EAST))
			yaw = 180;
		if (direction.equals(BlockFace.SOUTH))
			yaw = 270;
		if (direction.equals(BlockFace.WEST))
			yaw = 0;
		
		fromLoc.setYaw(yaw);
		
		World world = fromLoc.getWorld();
		
		// Always zero, so part1 is turned by exactly 45 degrees about Y.
		float radYaw = (float) Math.toRadians(0);
		
		float scaleX = 0.5f;
		
		// part1 is one 0.5-long stroke of the arrowhead, turned 45 degrees.
		final BlockDisplay part1 = world.spawn(fromLoc, BlockDisplay.class);
		MineUtil.setDisposableEntity(part1);
		part1.setBlock(color);
		
		
		Transformation transform1 = part1.getTransformation();
		transform1.getScale().set(scaleX, 0.07F, 0.1F);
		transform1.getTranslation().set(-0.07F, 0.0F, -0.07F);
		transform1.getLeftRotation().rotateLocalY(radYaw + (float)Math.toRadians(45));
		
		part1.setTransformation(transform1);
        
        final BlockDisplay part2 = world.spawn(fromLoc, BlockDisplay.class);
        MineUtil.setDisposableEntity(part2);
        part2.setBlock(color);
        part2.setPersistent(false);
        
        // part2 starts from part1's transformation with scale x 0.6 and the rotation inverted,
        // i.e. −45 degrees, so the two strokes form a chevron.
        Transformation transform2 = part1.getTransformation();  
        transform2.getTranslation().reflect(transform2.getTranslation());
        transform2.getScale().x = scaleX + 0.1F;
        transform2.getLeftRotation().invert();
        part2.setTransformation(transform2);
        
        // With the teleport duration set, the later teleport is shown as a slide lasting that many
        // ticks.
        part1.setTeleportDuration(teleportDuration);
        part2.setTeleportDuration(teleportDuration);
        
        final Location fromLoc2 = fromLoc;
        final Location toLoc2 = toLoc;
        final float yaw2 = yaw;
        
        // Two ticks later both parts are teleported to the target, each keeping its offset from
        // the start point and taking the heading yaw; the delay lets the spawn at the start point
        // go out before the slide begins.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> 
        {
        	Location part1Offset = part1.getLocation().subtract(fromLoc2);
        	Location part2Offset = part2.getLocation().subtract(fromLoc2);
        	Location tpLoc1 = toLoc2.clone().add(part1Offset);
        	tpLoc1.setYaw(yaw2);
        	Location tpLoc2 = toLoc2.clone().add(part2Offset);
        	tpLoc2.setYaw(yaw2);
        	part1.teleport(tpLoc1);
        	part2.teleport(tpLoc2);
        }, 2);
        
        
        // With no target belt the arrow removes itself after teleportDuration + 3 ticks, once the
        // slide is over; otherwise the target belt owns it.
        if (toBelt == null)
        {
        	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				part1.remove();
    				part2.remove();
    			}
    		}, teleportDuration + 3);
        }
        else
        {
        	toBelt.incoming1 = part1;
        	toBelt.incoming2 = part2;
        }
		
	}
	
	/**
	 * Reuses the arrow that arrived on fromBelt; needs fromBelt.incoming1 and incoming2 both set
	 * and a mover on fromBelt, whose arrow colour is applied again.
	 */
	public static void spawnArrow(Location fromLoc, Location toLoc, int teleportDuration, Belt fromBelt, Belt toBelt)
	{
		final BlockDisplay part1 = fromBelt.incoming1;
        
        final BlockDisplay part2 = fromBelt.incoming2;
        
        part1.setTeleportDuration(teleportDuration);
        part2.setTeleportDuration(teleportDuration);
        
        part1.setBlock(fromBelt.getMover().getArrowColor());
        part2.setBlock(fromBelt.getMover().getArrowColor());
		
        fromLoc = fromLoc.clone().add(0.5, 0.0, 0.5);
        toLoc = toLoc.clone().add(0.5, 0.0, 0.5);
        
        BlockFace direction = TUMaths.getCardinalDirection(fromLoc, toLoc);
        
        float yaw = 90;
        
        if (direction.equals(BlockFace.EAST))
            yaw = 180;
        if (direction.equals(BlockFace.SOUTH))
            yaw = 270;
        if (direction.equals(BlockFace.WEST))
            yaw = 0;
        
        fromLoc.setYaw(yaw);
        
        final Location fromLoc2 = fromLoc;
        final Location toLoc2 = toLoc;
        final float yaw2 = yaw;
        
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> 
        {
        	Location part1Offset = part1.getLocation().subtract(fromLoc2);
            Location part2Offset = part2.getLocation().subtract(fromLoc2);
            Location tpLoc1 = toLoc2.clone().add(part1Offset);
            tpLoc1.setYaw(yaw2);
            Location tpLoc2 = toLoc2.clone().add(part2Offset);
            tpLoc2.setYaw(yaw2);
            part1.teleport(tpLoc1);
            part2.teleport(tpLoc2);
        }, 2);
        
        if (toBelt == null)
        {
        	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				part1.remove();
    				part2.remove();
    			}
    		}, teleportDuration + 3);
        }
        else
        {
        	// Ownership moves to the target, and fromBelt forgets the parts so its
        	// removeIncomingArrow cannot delete the travelling arrow.
        	toBelt.incoming1 = part1;
        	toBelt.incoming2 = part2;
        	fromBelt.incoming1 = null;
        	fromBelt.incoming2 = null;
        }
		
	}
	
	private boolean isRemoved = false;
	
	/**
	 * Unregisters the belt, marks it removed so updateDisplay spawns nothing more, and gives back
	 * the chunk ticket if this belt holds one. Stacks and lane entities are left to clearBelt or
	 * releaseItems.
	 */
	public void remove()
	{
		belts.remove(this.getLoc());
		this.isRemoved = true;
		if (addedTicket)
		{
			this.getLocREADONLY().getChunk().removePluginChunkTicket(MineMain.getPlugin());
			addedTicket = false;
		}
	}
	
	/**
	 * ItemDisplay that slid into this lane from the previous belt, returned by moveVisualItem; the
	 * next move passes it on so one entity rides the chain.
	 */
	public ItemDisplay leftIncoming;
	public ItemDisplay rightIncoming;
	
	/**
	 * Moves only between belts of the same Mover, and records the target as lastBelt. ITEM mode or
	 * unanimated DISPLAY mode hands stacks over directly; animated DISPLAY mode animates only when
	 * a player is within beltDistance and otherwise hands stacks over directly too.
	 */
	private boolean moveItems(Belt belt)
	{
		boolean moved = false;
		if (this.getMover() != null && belt.getMover() != null)
		{
			if (this.getMover().equals(belt.getMover()))
			{
				this.setLastBelt(belt);
				
				if (Lift.liftType.equals(Lift.LiftEntityType.ITEM) || 
						(Lift.liftType.equals(Lift.LiftEntityType.DISPLAY) && !Lift.animateLiftMovement))
				{
					moved = moveItemsAsItems(belt);
				}
				
				if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY) && Lift.animateLiftMovement)
				{
					if (MinetorioListener.isPlayerNearbyOPT(this.getLocREADONLY(), MineMain.beltDistance))
					{
						moved = moveItemsSmoothly(belt);
					}
					else
					{
						moved = moveItemsAsItems(belt);
					}
					
					// target space occupied.
					if (moved == false)
					{
						this.updateDisplay();
					}
				}
			}
		}
		else
		{
			return false;
		}
		return moved;
	}
	
	/**
	 * Removes only the entity; the stack stays in the lane.
	 */
	public void removeLeftItem()
	{
		if (this.leftDisplay != null)
		{
			leftDisplay.remove();
			leftDisplay = null;
		}
	}
	
	public void removeRightItem()
	{
		if (this.rightDisplay != null)
		{
			rightDisplay.remove();
			rightDisplay = null;
		}
	}
	
	/**
	 * Written by moveItemsSmoothly on the target belt of each animated move.
	 */
	public boolean isLastBelt = false;
	
	private boolean moveItemsSmoothly(Belt toBelt)
	{
		boolean moved = false;
		
		// If at the correct target.
		boolean isLastBelt = this.getMover().getLastBelt(out).equals(toBelt);
		toBelt.isLastBelt = isLastBelt;
		
		// Each lane moves on its own and only into an empty target lane; a blocked lane keeps its
		// stack and its entity.
		if (this.getLeftStackREADONLY() != null && toBelt.getLeftStackREADONLY() == null)
		{
			// The display that arrived here is handed to moveVisualItem so the same entity keeps
			// sliding.
			toBelt.leftIncoming = moveVisualItem(this.getLeftStack(), this.getLeftLocation(), toBelt.getLeftLocation(), toBelt, this.leftIncoming, isLastBelt);
			
			// Move it
			
			toBelt.setLeftStack(this.getLeftStack());
			this.setLeftStack(null);
			this.setLeftDisplay(null);
			
			this.updateDisplay();
			
			moved = true;
		}
		else if (this.getLeftStackREADONLY() == null && toBelt.getLeftStackREADONLY() == null)
		{
			toBelt.leftIncoming = null;
		}
		
		// ---- RIGHTY ----
		
		if (this.getRightStackREADONLY() != null && toBelt.getRightStackREADONLY() == null)
		{
			
			toBelt.rightIncoming = moveVisualItem(this.getRightStack(), this.getRightLocation(), toBelt.getRightLocation(), toBelt, this.rightIncoming, isLastBelt);
			toBelt.setRightStack(this.getRightStack());
			
			this.setRightStack(null);
			this.setRightDisplay(null);
			
			this.updateDisplay();
			
			moved = true;
		}
		else if (this.getRightStackREADONLY() == null && toBelt.getRightStackREADONLY() == null)
		{
			toBelt.rightIncoming = null;
		}
		
		// Completed move.
		
		return moved;
	}
	
	public long lastMoveDelay = 0;
	
	/**
	 * Uses the same interval as the arrows: drive 3 gives 5, 4 and 3, and the item slides for 3 −
	 * 1 = 2 ticks. A dead or missing display is replaced by a new one spawned at the start point.
	 */
	private ItemDisplay moveVisualItem(ItemStack stack, Location startLocation, Location endLocation, Belt toBelt, ItemDisplay incoming, boolean isLastBelt)
	{
		long moveDelay = 20 / (mover.getEffectiveDrive() + 1);
	    long delay1 = moveDelay - 1;
		int teleportDuration = (int) (delay1 - 1);
		lastMoveDelay = teleportDuration;
	    
	    ItemDisplay display = incoming;
	    
	    // If it is dead, then set the display to null
	    if (incoming != null && incoming.isDead())
	    {
	    	display = null;
	    }
	    
			// If no item display exists at this location,
			// then spawn one and continue.
			if (display == null)
			{
				display = startLocation.getWorld().spawn(startLocation, ItemDisplay.class);
				MineUtil.setDisposableEntity(display);
				// Carries the same tags as the lane displays made by spawnLeftItem.
				display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
				display.setMetadata("MT-BELTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
			}
			
			// populate with correct item.
			display.setItemStack(stack);
			display.setTransformation(Lift.getDisplayScale(display, stack));
			
				display.setTeleportDuration(teleportDuration - 1);
				
				// A step longer than 2 in Manhattan distance jumps at once instead of sliding.
				if (TUMaths.get2DManhattanDistance(startLocation, endLocation) >  2)
				{
					display.setTeleportDuration(0);
				}
				
				final ItemDisplay FDISPLAY = display;
				// Teleported one tick later so the item already shown at the start point is moved
				// from there.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
				{
					@Override
					public void run()
					{
						FDISPLAY.teleport(endLocation);
						
					}
				}, 1);
			
			// After teleportDuration ticks the target belt redraws its lanes.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
			{
				@Override
				public void run()
				{
					toBelt.updateDisplay();
				}
			}, teleportDuration);
			
			// One tick after that the display is removed, but only at the end of the chain or when
			// something marked it with MT-REMOVE; otherwise it stays for the next move.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
			{
				@Override
				public void run()
				{
					if (isLastBelt || FDISPLAY.hasMetadata("MT-REMOVE"))
						FDISPLAY.remove();
				}
			}, teleportDuration + 1);
		
		return display;
	}
	
	/**
	 * Only the stacks move; the source lane entities are removed and the target draws its lanes on
	 * its next updateDisplay.
	 */
	private boolean moveItemsAsItems(Belt toBelt)
	{
		boolean moved = false;
		
		if (this.getLeftStackREADONLY() != null && toBelt.getLeftStackREADONLY() == null)
		{
			toBelt.setLeftStack(this.getLeftStack());
			this.setLeftStack(null);
			this.setLeftDisplay(null);
			moved = true;
		}
		
		// ---- RIGHTY ----
		
		if (this.getRightStackREADONLY() != null && toBelt.getRightStackREADONLY() == null)
		{
			toBelt.setRightStack(this.getRightStack());
			this.setRightStack(null);
			this.setRightDisplay(null);
			moved = true;
		}
		return moved;
	}
	
	// =================
	//  Static content
	// =================
	
	public static ArrayList<Belt> getBelts()
	{
		// Returns a new list each call, so callers may change it or call remove() while iterating.
		return new ArrayList<>(belts.values());
	}
	
	public static ArrayList<Belt> getBeltsREADONLY()
	{
		return getBelts();
	}
	
	/**
	 * Scans every belt, so the cost grows with the number of belts; the result matches a lookup in
	 * the map.
	 */
	public static boolean isBelt(Location loc)
	{
		for (Belt belt : Belt.getBelts())
		{
			if (belt.getLoc().equals(loc))
				return true;
		}
		return false;
	}
	
	public static Belt getBelt(Location loc)
	{
		return belts.getOrDefault(loc, null);
	}
	
	/**
	 * Compares against Block.getLocation, which has whole coordinates and zero yaw and pitch, so
	 * soonToBeBelt must too. From (5,64,5) to (5,64,4) gives NORTH, since north is −Z; a block
	 * that is not horizontally adjacent gives null.
	 */
	public static BlockFace createDirection(Location from, Location soonToBeBelt)
	{
		Block block = from.getBlock();
		
		if (block.getRelative(BlockFace.NORTH).getLocation().equals(soonToBeBelt))
		{	return BlockFace.NORTH;		}
		
		if (block.getRelative(BlockFace.SOUTH).getLocation().equals(soonToBeBelt))
		{	return BlockFace.SOUTH;		}
		
		if (block.getRelative(BlockFace.WEST).getLocation().equals(soonToBeBelt))
		{	return BlockFace.WEST;		}
		
		if (block.getRelative(BlockFace.EAST).getLocation().equals(soonToBeBelt))
		{	return BlockFace.EAST;		}
		
		return null;
	}
	
	/**
	 * A belt that is registered but belongs to no Mover.
	 */
	public static boolean isDetachedBelt(Location loc)
	{
		if (isBelt(loc))
		{
			Belt belt = getBelt(loc);
			if (belt.getMover() == null)
			{
				return true;
			}
		}
		return false;
	}
	
	public Material getColor()
	{
		return this.getLoc().getBlock().getType();
	}
	
	/**
	 * Sets power 15 only when the block's data is AnaloguePowerable; other blocks are left
	 * untouched.
	 */
	public void applyPower()
	{
		Block block = this.getLoc().getBlock();
		BlockData data = block.getBlockData();
		
		if (data instanceof AnaloguePowerable)
		{
			AnaloguePowerable powerable = (AnaloguePowerable) data;
			powerable.setPower(15);
			block.setBlockData(powerable);
		}
	}

	public Mover getMover()
	{
		return mover;
	}

	public void setMover(Mover mover)
	{
		this.mover = mover;
	}
	
	/**
	 * Matches any material whose name contains CARPET.
	 */
	public static boolean isCarpet(Location loc)
	{
		return (loc.getBlock().getType().toString().contains("CARPET"));
			
	}
	
	public static boolean isCarpet(Block block)
	{
		return (block.getType().toString().contains("CARPET"));
	}

	public Belt getLastBelt()
	{
		return lastBelt;
	}

	public void setLastBelt(Belt lastBelt)
	{
		this.lastBelt = lastBelt;
	}

	public boolean isValid()
	{
		return belts.containsKey(this.getLocREADONLY());
	}
	
	/**
	 * Discards both stacks without dropping them, unlike releaseItems, and removes the rails, the
	 * arrow and any sliding displays.
	 */
	public void clearBelt()
	{
		this.setLeftStack(null);
		this.setRightStack(null);
		this.clearRails();
		this.removeIncomingArrow();
		
		if (leftIncoming != null)
			leftIncoming.remove();
		
		if (rightIncoming != null)
			rightIncoming.remove();
	}
	
	/**
	 * Live entities are turned back into dropped items; with no entity, the stored stack drops at
	 * the slot position with no velocity. Either way the stack leaves the belt.
	 */
	public void releaseItems(boolean popEffect)
	{
		
		// Sliding displays are removed first; the lane entities below are what get turned into
		// drops.
		if (this.leftIncoming != null)
		{
			this.leftIncoming.remove();
		}
		
		if (this.rightIncoming != null)
		{
			this.rightIncoming.remove();
		}
		
		if (this.getLeftDisplay() != null)
		{
			this.getLeftDisplay().removeMetadata(MineMain.noPickupMetaValue, MineMain.getPlugin());
			ItemStack stack = null;
			
			// The stack is read from the entity itself, cast by the current lift type.
			if (Lift.liftType.equals(Lift.LiftEntityType.ITEM))
			{
				stack = ((Item) this.getLeftDisplay()).getItemStack();
			}
			
			if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY))
			{
				stack = ((ItemDisplay) this.getLeftDisplay()).getItemStack();
			}
			
			Item item = loc.getWorld().dropItem(this.getLeftDisplay().getLocation(), stack);
			
			// Without the pop effect the drop gets zero velocity and stays where the lane was.
			if (popEffect == false)
				item.setVelocity(new Vector());
			
			this.setLeftStack(null);
			this.setLeftDisplay(null);
		}
		else if (this.getLeftStack() != null)
		{
			Item item = loc.getWorld().dropItem(this.getLeftLocation(), this.getLeftStack());
			item.setVelocity(new Vector());
			this.setLeftStack(null);
		}
		
		
		// ---- RIGHTY ----
		
		if (this.getRightDisplay() != null)
		{
			this.getRightDisplay().removeMetadata(MineMain.noPickupMetaValue, MineMain.getPlugin());
			ItemStack stack = null;
			
			if (Lift.liftType.equals(Lift.LiftEntityType.ITEM))
			{
				stack = ((Item) this.getRightDisplay()).getItemStack();
			}
			
			if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY))
			{
				stack = ((ItemDisplay) this.getRightDisplay()).getItemStack();
			}
			
			Item item = loc.getWorld().dropItem(this.getRightDisplay().getLocation(), stack);
			
			if (popEffect == false)
				item.setVelocity(new Vector());
			
			this.setRightStack(null);
			this.setRightDisplay(null);
		}
		else if (this.getRightStack() != null)
		{
			Item item = loc.getWorld().dropItem(this.getRightLocation(), this.getRightStack());
			item.setVelocity(new Vector());
			this.setRightStack(null);
		}
	}
	
	public Entity getLeftDisplay()
	{
		return leftDisplay;
	}

	/**
	 * Passing null removes the current entity; passing a new entity only swaps the reference and
	 * leaves the old one in the world.
	 */
	public void setLeftDisplay(Entity leftDisplay)
	{
		if (leftDisplay == null && this.leftDisplay != null)
			this.leftDisplay.remove();
		
		this.leftDisplay = leftDisplay;
	}

	public Entity getRightDisplay()
	{
		return rightDisplay;
	}

	public void setRightDisplay(Entity rightDisplay)
	{
		if (rightDisplay == null && this.rightDisplay != null)
			this.rightDisplay.remove();
		
		this.rightDisplay = rightDisplay;
	}

	/**
	 * Acts only when the lane holds a stack and has no entity. In ITEM mode it drops a real item
	 * with no gravity, zero velocity and no-pickup metadata; in DISPLAY mode it spawns an
	 * ItemDisplay scaled by Lift.getDisplayScale.
	 */
	public void spawnLeftItem()
	{
	    if (this.getLeftStack() != null && this.getLeftDisplay() == null)
	    {
	        Location loc = this.getLeftLocation();
	        ItemStack convStack = this.getLeftStack();
	        
	        if (Lift.liftType.equals(Lift.LiftEntityType.ITEM))
	        {
	            Item item = loc.getWorld().dropItem(loc, convStack);
	            item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
	            item.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
	            item.setVelocity(new Vector());
	            item.setGravity(false);
	            this.setLeftDisplay(item);
	            noPickups.add(item);
	        }
	        
	        if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY))
	        {
	            ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
	            MineUtil.setDisposableEntity(display);
	            display.setTransformation(Lift.getDisplayScale(display, convStack));
	            display.setItemStack(convStack);
	            display.setMetadata("MT-BELTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
	            display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
	            this.leftDisplay = display;
	        }
	    }
	}

	/**
	 * Same as spawnLeftItem, for the right lane.
	 */
	public void spawnRightItem()
	{
	    if (this.getRightStack() != null && this.getRightDisplay() == null)
	    {
	        Location loc = this.getRightLocation();
	        ItemStack convStack = this.getRightStack();
	        
	        if (Lift.liftType.equals(Lift.LiftEntityType.ITEM))
	        {
	            Item item = loc.getWorld().dropItem(loc, convStack);
	            item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
	            item.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
	            item.setVelocity(new Vector());
	            item.setGravity(false);
	            this.setRightDisplay(item);
	            noPickups.add(item);
	        }
	        
	        if (Lift.liftType.equals(Lift.LiftEntityType.DISPLAY))
	        {
	            ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
	            MineUtil.setDisposableEntity(display);
	            display.setTransformation(Lift.getDisplayScale(display, convStack));
	            display.setItemStack(convStack);
	            display.setMetadata("MT-BELTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
	            display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
	            this.rightDisplay = display;
	        }
	    }
	}
	
	/**
	 * True while this belt holds the plugin's ticket for its chunk. There is one such ticket per
	 * plugin per chunk, so only the belt whose call added it records true.
	 */
	private boolean addedTicket = false;
	/**
	 * The belt before this one; updateDisplay leaves no rail on the side facing it.
	 */
	public Belt fromBelt;
	
	/**
	 * Players within beltDistance decide whether lane entities exist; rails also need a player
	 * within beltRailDistance.
	 */
	public void updateDisplay()
	{
		// Update the display
		
		boolean inFarRange =  MinetorioListener.isPlayerNearbyOPT(this.getLocREADONLY(), MineMain.beltDistance);
		
		if (inFarRange)
		{
			// The ticket is requested once and remembered so it can be released later; a removed
			// belt, redrawn by a move still under way, takes none.
			if (!addedTicket && !isRemoved)
				addedTicket = this.getLocREADONLY().getChunk().addPluginChunkTicket(MineMain.getPlugin());
			
			if (isRemoved == false)
			{
				this.spawnLeftItem();
				this.spawnRightItem();
			}
		}
		else
		{
			// Out of range only the entities and the ticket go; the stacks stay and are drawn
			// again on return.
			this.setLeftDisplay(null);
			this.setRightDisplay(null);
			
			if (this.leftIncoming != null)
				this.leftIncoming.remove();
			
			if (this.rightIncoming != null)
				this.rightIncoming.remove();
			
			if (addedTicket)
			{
				this.getLocREADONLY().getChunk().removePluginChunkTicket(MineMain.getPlugin());
				addedTicket = false;
			}
		}
		
		if (MineMain.allowBeltRails)
		{
			if (inFarRange && MinetorioListener.isPlayerNearbyOPT(this.getLocREADONLY(), MineMain.beltRailDistance))
			{
				if (this.isRemoved == false)
				{
					// Rails are built once and kept until clearRails empties the list.
					if (railing.size() == 0)
					{
						ArrayList<BlockFace> skipFaces = new ArrayList<>();
						
						if (this.fromBelt != null)
						{
							skipFaces.add(TUMaths.getCardinalDirection(this.getLoc(), this.fromBelt.getLoc()));
						}
						
						// Needs a non-null mover; the side toward the next belt is skipped as
						// well, so the path stays open.
						Belt nextBelt = this.getMover().beltChain.get(out).get(this);
						
						if (nextBelt != null)
						{
							skipFaces.add(TUMaths.getCardinalDirection(this.getLoc(), nextBelt.getLoc()));
						}
						
						this.setRailing(spawnCarpetBorder(this.getLoc(), Material.LIGHT_GRAY_CONCRETE, skipFaces));
					}
				}
			}
			else
			{
				this.clearRails();
			}
		}
		
	}
	
	private ArrayList<Display> railing = new ArrayList<>();
	
	/**
	 * Removes the old rails before taking the new list.
	 */
	public void setRailing(ArrayList<Display> rails)
	{
		this.clearRails();
		this.railing = rails;
	}
	
	public void clearRails()
	{
		for (Display display : railing)
		{
			display.remove();
		}
		railing.clear();
	}
	
	/**
	 * Shared empty list of faces to skip; nothing here adds to it.
	 */
	private static ArrayList<BlockFace> blankList = new ArrayList<>();
	
	public static ArrayList<Display> spawnCarpetBorder(Location loc, Material woolColor)
	{
		return spawnCarpetBorder(loc, woolColor, blankList);
	}
	
	/**
	 * Places one thin strip on each side that is not skipped and whose neighbouring block is air.
	 * Each strip is 1.025 long, 0.07 thick and 0.09375 high; the north and west strips start at
	 * −0.5125 from the centre, 0.0125 outside the corner, and the south and east strips start at
	 * +0.4375, so each strip covers the block edge.
	 */
	public static ArrayList<Display> spawnCarpetBorder(Location loc, Material woolColor, ArrayList<BlockFace> ignoreDirections)
	{
		ArrayList <Display> railing = new ArrayList<>();
		
		World world = loc.getWorld();
		
		// Adjust the location to the center of the block.
		loc = loc.clone().add(0.5, 0, 0.5);
		
		float thickness = 0.07f;
		
		float scaleY = 0.09375F;
		float scaleX = 1.0f;
		float scaleZ = thickness;
		
		// Spawn a display block on each side of the provided Location
		// that is not ignored and borders air.
		
		if (!ignoreDirections.contains(BlockFace.NORTH) && loc.getBlock().getRelative(BlockFace.NORTH).getType().isAir())
		{
			BlockDisplay northSide = createBorderDisplay(world, loc.clone().add(-0.5125, 0, -0.5125), woolColor, scaleX + 0.025f, scaleY, scaleZ);
			railing.add(northSide);
		}
		
		if (!ignoreDirections.contains(BlockFace.SOUTH) && loc.getBlock().getRelative(BlockFace.SOUTH).getType().isAir())
		{
			BlockDisplay southSide = createBorderDisplay(world, loc.clone().add(-0.5125, 0, 0.4375), woolColor, scaleX + 0.025f, scaleY, scaleZ);
			railing.add(southSide);
		}
		
		if (!ignoreDirections.contains(BlockFace.EAST) && loc.getBlock().getRelative(BlockFace.EAST).getType().isAir())
		{
			BlockDisplay eastSide = createBorderDisplay(world, loc.clone().add(0.4375, 0, -0.5125), woolColor, scaleZ, scaleY, scaleX + 0.025f);
			railing.add(eastSide);
		}
		
		if (!ignoreDirections.contains(BlockFace.WEST) && loc.getBlock().getRelative(BlockFace.WEST).getType().isAir())
		{
			BlockDisplay westSide = createBorderDisplay(world, loc.clone().add(-0.5125, 0, -0.5125), woolColor, scaleZ, scaleY, scaleX + 0.025f);
			railing.add(westSide);
		}
		
		
		
		return railing;
	}

	
	
	/**
	 * Spawns a non-persistent block display whose scaled block grows in the positive axes from
	 * loc, so loc is its minimum corner.
	 */
	private static BlockDisplay createBorderDisplay(World world, Location loc, Material woolColor, float scaleX, float scaleY, float scaleZ)
	{
		BlockDisplay display = world.spawn(loc, BlockDisplay.class);
		MineUtil.setDisposableEntity(display);
		display.setPersistent(false);
		display.setBlock(Bukkit.createBlockData(woolColor));
		display.setBrightness(new Display.Brightness(15, 15)); // Maximum brightness for visibility

		// Set up transformation (scale)
		
		Transformation transformation = display.getTransformation();
		transformation.getScale().set(scaleX, scaleY, scaleZ);
		display.setTransformation(transformation);

		return display;
	}

	
}
