/*
 * Keeps a left and a right item stack at one block position and registers each lift in a shared
 * static map keyed by location. insertStack and getClosestStack choose the side nearer to a
 * caller's location. updateDisplay shows the stacks as floating entities only while a player is
 * nearby, and holds a plugin chunk ticket for that time. Once removeLift sets the removed flag,
 * the stack setters ignore input and updateDisplay only despawns entities. loadLiftConfig sets the
 * static entity mode and movement options that every lift reads.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public class Lift 
{
	//Lift entities
	public enum LiftEntityType{ITEM, DISPLAY};
	
	//General
	public static HashMap<Location, Lift> lifts = new HashMap<Location, Lift>();
	private Mover mover;
	private Location location;
	private Location leftLocation, rightLocation;
	private ItemStack leftStack, rightStack;
	//Entities showing the left and right stacks
	private Entity leftItem, rightItem;
	public Lift(Mover mover, Location location)
	{
		this.setMover(mover);
		this.setLocation(location);
		// Both slot points are centered in x and y and split along z: a block at (10,64,20) gives
		// left (10.5,64.5,20.75) and right (10.5,64.5,20.25).
		this.leftLocation = location.clone().add(0.5,0.5,0.75);
		this.rightLocation = location.clone().add(0.5,0.5,0.25);
		// Registered under a clone, so later changes to the caller's Location do not move the key;
		// removeLift removes by the stored field, which must still equal it.
		lifts.put(location.clone(), this);
	}
	public Mover getMover() {
		return mover;
	}
	public void setMover(Mover mover) {
		this.mover = mover;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public ItemStack getLeftStack() {
		return leftStack;
	}
	public void setLeftStack(ItemStack leftStack) 
	{
		
		// After removeLift the input is ignored. Clearing to null also despawns the shown entity,
		// but a non-null stack spawns nothing until updateDisplay runs.
		if(removed) {return;}
		if(leftStack == null && this.leftItem != null)
		{
			this.leftItem.remove();
			this.leftItem = null;
		}
		this.leftStack = leftStack;
	}
	/**
	 * Leaves any existing entity in place, so the shown item can differ from the stored stack
	 * until that entity is removed and respawned.
	 */
	public void setLeftStackNoRemoval(ItemStack leftStack) 
	{
		this.leftStack = leftStack;
	}
	public void setRightStackNoRemoval(ItemStack stack) 
	{
		this.rightStack = stack;
	}
	public void removeLeftItem()
	{
		if(this.leftItem != null)
		{
			this.leftItem.remove();
			this.leftItem = null;
		}
	}
	public void removeRightItem()
	{
		if(this.rightItem != null)
		{
			this.rightItem.remove();
			this.rightItem = null;
		}
	}
	public ItemStack getRightStack() {
		return rightStack;
	}
	public void setRightStack(ItemStack rightStack) {
		if(removed) {return;}
		if(rightStack == null && this.rightItem != null)
		{
			this.rightItem.remove();
			this.rightItem = null;
		}
		this.rightStack = rightStack;
	}
	public Location getLeftLocation() {
		return leftLocation;
	}
	public Location getRightLocation() {
		return rightLocation;
	}
	public boolean isLeftCloser(Location from)
	{
		// Strict comparison, so a location equally distant from both slots counts as right.
		if(from.distanceSquared(this.leftLocation) < from.distanceSquared(this.rightLocation)) {return true;}
		return false;
	}
	public ItemStack getClosestStack(Location from, boolean override)
	{
		// The nearer side is tried first, its stored stack and then its in-transit display's item.
		// The other side is consulted only when override is true, and null comes back when nothing
		// matches.
		if(from.distanceSquared(this.leftLocation) < from.distanceSquared(this.rightLocation))
		{
			if(this.leftStack != null) {return this.leftStack;}
			if(this.leftTransit != null) {return this.leftTransit.getItemStack();}
			if(override && this.rightStack != null) {return this.rightStack;}
			if(override && this.rightTransit != null) {return this.rightTransit.getItemStack();}
		}else
		{
			if(this.rightStack != null) {return this.rightStack;}
			if(this.rightTransit != null) {return this.rightTransit.getItemStack();}
			if(override && this.leftStack != null) {return this.leftStack;}
			if(override && this.leftTransit != null) {return this.leftTransit.getItemStack();}
		}
		return null;
	}
	public void insertStack(Location from, ItemStack stack, boolean override)
	{
		// The stack goes into the nearer empty slot, or with override into the other slot if that
		// one is empty; if neither holds, the lift's stacks are left unchanged.
		if(from.distanceSquared(this.leftLocation) < from.distanceSquared(this.rightLocation))
		{
			if(this.leftStack == null) {this.setLeftStack(stack);}else
			{
				if(override && this.rightStack == null)
				{
					this.setRightStack(stack);
				}
			}
		}else
		{
			if(this.rightStack == null) {this.setRightStack(stack);}else
			{
				if(override && this.leftStack == null)
				{
					this.setLeftStack(stack);
				}
			}
		}
		updateDisplay();
	}
	public static Lift getLift(Location location)
	{
		return lifts.getOrDefault(location, null);
	}
	/**
	 * Tracks whether this lift holds a chunk ticket, so the ticket is added once while players are
	 * near and released once afterwards.
	 */
	private boolean addedTicket = false;
	public void updateDisplay()	
	{
		if(this.removed)
		{
			if(this.leftItem != null) {this.leftItem.remove(); this.leftItem = null;}
			if(this.rightItem != null) {this.rightItem.remove(); this.rightItem = null;}
			return;
		}
		if(MinetorioListener.isPlayerNearbyOPT(this.getLocation(), MineMain.beltDistance))
		{
			if(!addedTicket)
			{
				// Stores the call's result, so a failed add is retried on the next update.
				addedTicket = this.getLocation().getChunk().addPluginChunkTicket(MineMain.getPlugin());
			}
			// The spawn methods create an entity only for a side with a stack and no entity yet,
			// so calling this every tick does not duplicate them.
			this.spawnLeftItem();
			this.spawnRightItem();
		}else
		{
			// With no player near, entities are despawned and the ticket is dropped, letting the
			// chunk unload.
			if(this.leftItem != null) {this.leftItem.remove(); this.leftItem = null;}
			if(this.rightItem != null) {this.rightItem.remove(); this.rightItem = null;}
			if(addedTicket)
			{
				this.getLocation().getChunk().removePluginChunkTicket(MineMain.getPlugin());
				addedTicket = false;
			}
		}
	}
	public void tickLift()
	{
		this.updateDisplay();
	}
	public void removeDisplay()
	{
		if(this.leftItem != null) {this.leftItem.remove(); this.leftItem = null;}
		if(this.rightItem != null) {this.rightItem.remove(); this.rightItem = null;}
	}
	public void spawnLeftItem()
	{
		// liftType decides the entity: an ItemDisplay scaled by getDisplayScale, or a dropped Item
		// with zero velocity and no gravity that is added to Belt.noPickups. Either way it is
		// tagged with iconStackKey.
		if(this.getLeftStack() != null && this.leftItem == null)
		{
			Location loc = this.getLeftLocation();
			ItemStack convStack = this.getLeftStack();
			if(Lift.liftType.equals(LiftEntityType.DISPLAY))
			{
				ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
				MineUtil.setDisposableEntity(display);
				display.setTransformation(getDisplayScale(display, convStack));
				display.setItemStack(convStack);
				display.setMetadata("MT-LIFTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
	        	display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
				this.leftItem = display;
			}
			if(Lift.liftType.equals(LiftEntityType.ITEM))
			{
				Item item = loc.getWorld().dropItem(loc, convStack);
				item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(),MineMain.noPickupMetaValue));
	        	item.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
				item.setVelocity(new Vector());
				item.setGravity(false);
				this.leftItem = item;
				Belt.noPickups.add(item);
			}
        	if(this.leftItem != null)
        	{
	        	leftItem.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
        	}
		}
	}
	public void spawnRightItem()
	{
		if(this.getRightStack() != null && this.rightItem == null)
		{
			Location loc = this.getRightLocation();
			ItemStack convStack = this.getRightStack();
			if(Lift.liftType.equals(LiftEntityType.DISPLAY))
			{
				ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
				MineUtil.setDisposableEntity(display);
				display.setTransformation(getDisplayScale(display, convStack));
				display.setItemStack(convStack);
				display.setMetadata("MT-LIFTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
				this.rightItem = display;
			}
			if(Lift.liftType.equals(LiftEntityType.ITEM))
			{
				Item item = loc.getWorld().dropItem(loc, convStack);
				item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(),MineMain.noPickupMetaValue));
				item.setVelocity(new Vector());
				item.setGravity(false);
				this.rightItem = item;
				Belt.noPickups.add(item);
			}
        	if(this.rightItem != null)
        	{
	        	rightItem.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
        	}
		}
	}
	public void releaseItems(boolean popEffect)
	{
		// Drops a world item with each side's stack at its entity's position and removes the
		// entity, but does not clear the stack fields or entity references.
		if(this.leftItem != null && !this.leftItem.isDead())
		{
			this.getLocation().getWorld().dropItem(this.leftItem.getLocation(), this.getLeftStack());
			this.leftItem.remove();
		}
		if(this.rightItem != null && !this.rightItem.isDead())
		{
			this.getLocation().getWorld().dropItem(this.rightItem.getLocation(), this.getRightStack());
			this.rightItem.remove();
		}
	}
	/**
	 * Set only by removeLift; the setters and updateDisplay check it.
	 */
	private boolean removed = false;
	public ItemDisplay leftTransit, rightTransit;
	public void removeLift()
	{
		lifts.remove(this.getLocation());
		// Stacks are cleared before removed is set, because the setters return early once it is
		// true and would then leave the entities spawned.
		this.setLeftStack(null);
		this.setRightStack(null);
		if(leftTransit != null)
		{
			leftTransit.remove();
		}
		if(rightTransit != null)
		{
			rightTransit.remove();
		}
		if(addedTicket)
		{
			this.getLocation().getChunk().removePluginChunkTicket(MineMain.getPlugin());
			addedTicket = false;
		}
		removed = true;
	}
	public static boolean classicItems = false;
	public static Transformation getDisplayScale(ItemDisplay display, ItemStack convStack)
	{
		Transformation form = display.getTransformation();
		// The default is 0.225, or 0.5 with classicItems. Any block other than the listed torches,
		// lever, repeater and comparator drops to 0.125, and a player head uses 0.3. For example,
		// stone gives 0.125 in either mode and a torch gives 0.225 in non-classic mode.
		double scale = 0.225;
		if(Lift.classicItems)
		{
			scale = 0.5;
		}
		Material type = convStack.getType();
		if(type.isBlock() && !type.equals(Material.REDSTONE_TORCH) && !type.equals(Material.REPEATER) && !type.equals(Material.COMPARATOR) && !type.equals(Material.REDSTONE_TORCH) && !type.equals(Material.TORCH) && !type.equals(Material.LEVER))
		{
			//Block models render larger than item sprites, so blocks get a smaller scale
			scale = 0.125;
		}
		if(convStack.getType().equals(Material.PLAYER_HEAD))
		{
			scale = 0.3;
		}
		if(!Lift.classicItems)
		{
			// Non-classic mode also sets the translation y to -0.225 and the left rotation x to 1.
			form.getTranslation().y = -0.225f;
		}
		if(!Lift.classicItems)
		{
			form.getLeftRotation().x = 1;
		}
		form.getScale().set(scale);
		return form;
	}
	public static boolean animateLiftMovement = true;
	public static LiftEntityType liftType = LiftEntityType.DISPLAY;
	public static void loadLiftConfig(Plugin plugin)
	{
		// The mode must match an enum name exactly, ITEM or DISPLAY. A missing or unmatched value
		// keeps the current liftType, while the other two settings are always overwritten.
		String mode = plugin.getConfig().getString("Item Mode");
		for(LiftEntityType let : LiftEntityType.values())
		{
			if(let.toString().equals(mode))
			{
				liftType = let;
				break;
			}
		}
		animateLiftMovement = plugin.getConfig().getBoolean("Smooth Movement");
		Mover.maxLift = plugin.getConfig().getInt("Lift Distance");
	}
}
