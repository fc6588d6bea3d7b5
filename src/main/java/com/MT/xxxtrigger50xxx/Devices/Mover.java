package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dropper;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/**
 * The item mover: a dropper placed from the "Mover" item. Each step it takes one item from the
 * block behind it and puts it into the block in front of it. Items in the dropper's own inventory
 * are a filter. A repeater on top makes it a motor that turns the carpet line in front into a belt
 * (the repeater delay picks the lane), a lever on top lets it use both lanes of a belt or lift, and
 * a mover facing up or down into fences drives them as a lift. Not a Device: movers have their own
 * registry and save folder.
 */
public class Mover extends Saveable
{
	private static final long serialVersionUID = 3154097621480932207L;
	
	/**
	 * FRONT is the block in front of the mover (and the belt chain that starts there); LIFT_END is
	 * the block after the last fence of the mover's lift.
	 */
	public enum OutDirection {FRONT, LIFT_END}
	
	/**
	 * Lane a motor puts items on; set by the delay of the repeater on top (1, 4 alternate, 2 left,
	 * 3 right).
	 */
	public enum MotorType {ALTERNATE, LEFT, RIGHT}
	
	/**
	 * Highest number of fences one mover drives as a lift.
	 */
	public static int maxLift = 16;
	/**
	 * Keys are whole-block locations, world plus integer coordinates as made by blockKey and
	 * setUp. A lookup with any point inside the block finds the mover.
	 */
	private static HashMap<Location, Mover> movers = new HashMap<>();
	/**
	 * One BlockData per motor type, created on first use.
	 */
	private static EnumMap<MotorType, BlockData> arrowColors = new EnumMap<>(MotorType.class);
	
	// Saved
	private String worldName;
	/**
	 * Only the block coordinates and world name are saved. The Location itself is rebuilt in
	 * setUp.
	 */
	private int x, y, z;
	/**
	 * The lane for the next item put on a belt. It flips after each item added to a belt.
	 */
	public boolean beltToggle = false;
	public boolean stackLimitOverride = false;
	/**
	 * Belt and lift contents written in onSave, key "B|L==x==y==z==left|right"; put back on the
	 * first rebuild after loading.
	 */
	private HashMap<String, String> savedStacks = new HashMap<>();
	
	// Rebuilt after loading
	public transient Map<OutDirection, Map<Belt, Belt>> beltChain;
	public transient MoverIOCenter.DeviceIOType outType;
	public transient BlockFace liftDirection;
	private transient Location location;
	private transient BlockFace facing;
	private transient ArrayList<Belt> belts;
	private transient ArrayList<Lift> lifts;
	private transient MoverInput input;
	private transient HashMap<OutDirection, MoverOutput> outputs;
	private transient MoverIOCenter.DeviceIOType inType;
	private transient Material topType;
	private transient MotorType motorType;
	/**
	 * Not saved. It is 0 after loading until setOverDrive is called again.
	 */
	private transient int overDrive;
	private transient int tickCounter;
	/**
	 * True forces a rebuild at the next step. It is set by nearby place and break events, and by
	 * the override toggle.
	 */
	private transient boolean dirty;
	private transient boolean removed;
	
	public Mover(Location loc)
	{
		// One save entry per block, named "world==x==y==z".
		super("Mover Data", loc.getWorld().getName() + "==" + loc.getBlockX() + "==" + loc.getBlockY() + "==" + loc.getBlockZ());
		this.worldName = loc.getWorld().getName();
		this.x = loc.getBlockX();
		this.y = loc.getBlockY();
		this.z = loc.getBlockZ();
		setUp(loc.getWorld());
	}
	
	/**
	 * The Saveable constructor calls this with true before any field here is set, so only a load
	 * (false) does work.
	 */
	@Override
	public void onCreate(boolean isFirstTime)
	{
		if (isFirstTime)
			return;
		World world = Bukkit.getWorld(worldName);
		if (world == null)
		{
			// The world is gone: keep the file, but leave the mover out of the game.
			this.remove();
			return;
		}
		setUp(world);
	}
	
	private void setUp(World world)
	{
		this.location = new Location(world, x, y, z);
		this.beltChain = new HashMap<>();
		this.belts = new ArrayList<>();
		this.lifts = new ArrayList<>();
		this.outputs = new HashMap<>();
		// Dirty starts true, so the first step rebuilds, and the rebuild puts back any stacks from
		// the save file.
		this.dirty = true;
		// A second mover made for the same block replaces this entry in the map.
		movers.put(this.location, this);
	}
	
	/**
	 * Belt and lift stacks are kept in the save file, since those classes save nothing.
	 */
	@Override
	public void onSave()
	{
		// Belts is null when setUp never ran, as when the world was missing at load. savedStacks
		// is then left as it was loaded.
		if (belts == null)
			return;
		// Stacks not yet put back (the mover never ticked since loading) are kept as they are.
		if (dirty && savedStacks != null && !savedStacks.isEmpty())
			return;
		// A new map each save, so stacks of belts and lifts that are gone are not written again.
		savedStacks = new HashMap<>();
		for (Belt belt : belts)
		{
			putSaved("B", belt.getLocREADONLY(), "left", belt.getLeftStackREADONLY());
			putSaved("B", belt.getLocREADONLY(), "right", belt.getRightStackREADONLY());
		}
		for (Lift lift : lifts)
		{
			putSaved("L", lift.getLocation(), "left", lift.getLeftStack());
			putSaved("L", lift.getLocation(), "right", lift.getRightStack());
		}
	}
	
	private void putSaved(String kind, Location loc, String side, ItemStack stack)
	{
		// Empty lanes write no entry.
		if (TUItems.isValid(stack))
			savedStacks.put(stackKey(kind, loc, side), TUItems.createStackString(stack));
	}
	
	private static String stackKey(String kind, Location loc, String side)
	{
		// The key has no world. putBackStacks rebuilds each location in the mover's own world.
		return kind + "==" + loc.getBlockX() + "==" + loc.getBlockY() + "==" + loc.getBlockZ() + "==" + side;
	}
	
	// =================
	//  Static content
	// =================
	
	private static Location blockKey(Location loc)
	{
		// A location without a world gives null, so getMover returns null for it.
		if (loc == null || loc.getWorld() == null)
			return null;
		return new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}
	
	public static Mover getMover(Location loc)
	{
		Location key = blockKey(loc);
		if (key == null)
			return null;
		return movers.get(key);
	}
	
	public static boolean isMover(Location loc)
	{
		return getMover(loc) != null;
	}
	
	public static ArrayList<Mover> getMovers()
	{
		return new ArrayList<>(movers.values());
	}
	
	/**
	 * MineMain runs this every tick. Each mover takes a step every 20 / (drive + 1) ticks, the
	 * interval Belt's animations are timed for.
	 */
	public static void tickMovers()
	{
		// This loops over a copy, because step can call removeMover, which removes from the map.
		for (Mover mover : getMovers())
		{
			if (mover.removed)
				continue;
			mover.tickCounter++;
			// The interval is 20 / (drive + 1) ticks with integer division. Drive 0 gives 20 ticks
			// (one step a second), 1 gives 10, 2 gives 6 and 3 gives 5.
			if (mover.tickCounter < 20 / (mover.getEffectiveDrive() + 1))
				continue;
			mover.tickCounter = 0;
			try
			{
				mover.step();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Places a mover when the item is the "Mover" item; any other placed block makes movers next to
	 * it look at their surroundings again.
	 */
	public static boolean handlePlace(BlockPlaceEvent event)
	{
		Block block = event.getBlockPlaced();
		if (MineItems.isIndustrialItem(event.getItemInHand(), "Mover"))
		{
			// The block becomes a dropper whatever the item placed, since a mover exists only on a
			// dropper.
			if (!block.getType().equals(Material.DROPPER))
				block.setType(Material.DROPPER);
			new Mover(block.getLocation());
			// Other movers next to the new one look at their surroundings again. The new mover is
			// already dirty.
			markNearbyDirty(block.getLocation());
			return true;
		}
		markNearbyDirty(block.getLocation());
		return false;
	}
	
	/**
	 * Breaking a mover drops the Mover item and its filter instead of a dropper. Breaking a belt or
	 * lift block drops the items on it.
	 */
	public static boolean handleBreak(BlockBreakEvent event)
	{
		Block block = event.getBlock();
		Mover mover = getMover(block.getLocation());
		if (mover != null)
		{
			// The block gives no dropper. The Mover item and the filter contents are dropped by
			// hand below.
			event.setDropItems(false);
			Location drop = TUMaths.centerLocation(block.getLocation(), 0.5);
			Inventory filter = mover.getFilterInventory();
			if (filter != null)
			{
				for (ItemStack stack : filter.getContents())
				{
					if (TUItems.isValid(stack))
						block.getWorld().dropItemNaturally(drop, stack.clone());
				}
				// Cleared after its items are dropped, so the dropper holds nothing when the block
				// goes.
				filter.clear();
			}
			block.getWorld().dropItemNaturally(drop, MineItems.getIndustrialItem("Mover"));
			// Removed from the registry before markNearbyDirty, so only the remaining movers are
			// marked.
			mover.removeMover();
			markNearbyDirty(block.getLocation());
			return true;
		}
		Belt belt = Belt.getBelt(block.getLocation());
		if (belt != null)
		{
			belt.releaseItems(false);
			belt.clearBelt();
		}
		Lift lift = Lift.getLift(block.getLocation());
		if (lift != null)
		{
			dropLiftStacks(lift);
		}
		markNearbyDirty(block.getLocation());
		return false;
	}
	
	/**
	 * Right-click on a mover opens its filter; sneaking with an empty hand switches the stack limit
	 * override.
	 */
	public static boolean handleInteract(PlayerInteractEvent event)
	{
		if (!event.getAction().equals(Action.RIGHT_CLICK_BLOCK) || event.getClickedBlock() == null)
			return false;
		Mover mover = getMover(event.getClickedBlock().getLocation());
		if (mover == null)
			return false;
		Player player = event.getPlayer();
		// Sneaking with an item places it against the mover as usual (a repeater or lever on top).
		if (player.isSneaking() && TUItems.isValid(event.getItem()))
			return false;
		// Cancelled so the click neither opens the dropper the usual way nor places anything. The
		// filter is opened below instead.
		event.setCancelled(true);
		// The off-hand event of the same click does nothing more.
		if (!EquipmentSlot.HAND.equals(event.getHand()))
			return true;
		if (player.isSneaking())
		{
			mover.stackLimitOverride = !mover.stackLimitOverride;
			// Forces a rebuild at the next step.
			mover.dirty = true;
			if (mover.stackLimitOverride)
				MineUtil.sendMessage(player, "This mover now fills full stacks.");
			else
				MineUtil.sendMessage(player, "This mover now keeps to the stack limits of its target.");
			return true;
		}
		Inventory filter = mover.getFilterInventory();
		if (filter != null)
			player.openInventory(filter);
		return true;
	}
	
	private static void markNearbyDirty(Location loc)
	{
		for (Mover mover : movers.values())
		{
			if (mover.isNear(loc))
				mover.dirty = true;
		}
	}
	
	private static boolean isNextTo(Location a, Location b)
	{
		// With block locations, a Manhattan distance of at most 1 means the same block or one of
		// its six face neighbours.
		return a != null && b != null && a.getWorld().equals(b.getWorld()) && TUMaths.getManhattanDistance(a, b) <= 1;
	}
	
	private static void dropLiftStacks(Lift lift)
	{
		lift.removeDisplay();
		World world = lift.getLocation().getWorld();
		if (lift.getLeftStack() != null)
			world.dropItem(lift.getLeftLocation(), lift.getLeftStack());
		if (lift.getRightStack() != null)
			world.dropItem(lift.getRightLocation(), lift.getRightStack());
		lift.setLeftStack(null);
		lift.setRightStack(null);
	}
	
	// =================
	//  Instance
	// =================
	
	private boolean isNear(Location loc)
	{
		// Near means next to the mover, the block in front, the block behind, any of its belts or
		// lifts, or the block after the lift.
		if (isNextTo(location, loc) || isNextTo(getOutputLocation(OutDirection.FRONT), loc) || isNextTo(getInputLocation(), loc))
			return true;
		for (Belt belt : belts)
		{
			if (isNextTo(belt.getLocREADONLY(), loc))
				return true;
		}
		for (Lift lift : lifts)
		{
			if (isNextTo(lift.getLocation(), loc))
				return true;
		}
		return outputs.containsKey(OutDirection.LIFT_END) && isNextTo(getOutputLocation(OutDirection.LIFT_END), loc);
	}
	
	private void step()
	{
		// x >> 4 is the chunk coordinate, with an arithmetic shift so -1 gives chunk -1. In an
		// unloaded chunk the mover waits and is not removed.
		if (!location.getWorld().isChunkLoaded(x >> 4, z >> 4))
			return;
		if (!location.getBlock().getType().equals(Material.DROPPER))
		{
			// Removed without a break event (explosion, piston, another plug-in).
			removeMover();
			return;
		}
		// dirty is tested first, so hasChanged never runs before the first rebuild has set
		// topType, facing and the IO types.
		if (dirty || hasChanged())
			rebuild();
		
		// Belts and lifts move before moveItem adds, so an item added this step does not also move
		// this step.
		if (!belts.isEmpty())
			moveBelts();
		if (!lifts.isEmpty())
			moveLifts();
		moveItem();
	}
	
	/**
	 * A cheap look for changes made without a place or break event.
	 */
	private boolean hasChanged()
	{
		if (!location.getBlock().getRelative(BlockFace.UP).getType().equals(topType))
			return true;
		// A right-click on the repeater changes its delay, and so the lane.
		if (hasBeltMotor() && readMotorType() != motorType)
			return true;
		if (!getFacingFromBlock().equals(facing))
			return true;
		// sameType is a plain == on the enum, so two nulls count as the same.
		if (!sameType(MoverIOCenter.determineIOType(getInputLocation()), inType))
			return true;
		if (!sameType(MoverIOCenter.determineIOType(getOutputLocation(OutDirection.FRONT)), outType))
			return true;
		// A belt whose carpet was removed without an event triggers a rebuild.
		for (Belt belt : belts)
		{
			if (!Belt.isCarpet(belt.getLocREADONLY()))
				return true;
		}
		return false;
	}
	
	private static boolean sameType(MoverIOCenter.DeviceIOType a, MoverIOCenter.DeviceIOType b)
	{
		return a == b;
	}
	
	private BlockFace getFacingFromBlock()
	{
		BlockData data = location.getBlock().getBlockData();
		if (data instanceof Directional)
			return ((Directional) data).getFacing();
		// Only reached for a non-directional block. step has already made sure the block is a
		// dropper.
		return BlockFace.NORTH;
	}
	
	/**
	 * Reads the block, its neighbours, the carpet line and the fence column again. Items on belts
	 * and lifts that stay keep their place; the others are dropped.
	 */
	private void rebuild()
	{
		dirty = false;
		// Stacks are taken before the layout is read, since every belt and lift object is dropped
		// and made anew.
		HashMap<String, ItemStack> kept = takeStacks();
		
		facing = getFacingFromBlock();
		topType = location.getBlock().getRelative(BlockFace.UP).getType();
		motorType = readMotorType();
		
		Location inLoc = getInputLocation();
		inType = MoverIOCenter.determineIOType(inLoc);
		boolean useCaching = MineMain.getPlugin().getConfig().getBoolean("Use Mover Caching");
		// No input, or AIR behind the mover, leaves input null. moveItem then does nothing.
		input = (inType == null || inType.equals(MoverIOCenter.DeviceIOType.AIR)) ? null : new MoverInput(this, inType, useCaching);
		
		if (hasBeltMotor())
			buildBelts();
		// buildBelts returns when facing up or down, and buildLift returns otherwise. A mover
		// therefore has belts or a lift, never both.
		buildLift();
		
		outputs.clear();
		outType = MoverIOCenter.determineIOType(getOutputLocation(OutDirection.FRONT));
		if (outType != null)
			outputs.put(OutDirection.FRONT, new MoverOutput(this, outType, hasLever(), OutDirection.FRONT));
		if (!lifts.isEmpty())
		{
			MoverIOCenter.DeviceIOType endType = MoverIOCenter.determineIOType(getOutputLocation(OutDirection.LIFT_END));
			// Items wait at the top of a lift that ends in air or a block with no inventory.
			if (endType != null && !endType.equals(MoverIOCenter.DeviceIOType.AIR))
				outputs.put(OutDirection.LIFT_END, new MoverOutput(this, endType, false, OutDirection.LIFT_END));
		}
		
		// This runs after the new belts and lifts exist. A stack with no matching free lane is
		// dropped.
		putBackStacks(kept);
	}
	
	/**
	 * Empties this mover's belts and lifts and forgets them; returns their stacks by position.
	 */
	private HashMap<String, ItemStack> takeStacks()
	{
		HashMap<String, ItemStack> kept = new HashMap<>();
		for (Belt belt : belts)
		{
			if (belt.getLeftStackREADONLY() != null)
				kept.put(stackKey("B", belt.getLocREADONLY(), "left"), belt.getLeftStack());
			if (belt.getRightStackREADONLY() != null)
				kept.put(stackKey("B", belt.getLocREADONLY(), "right"), belt.getRightStack());
			belt.clearBelt();
			// A belt object of another mover may have taken this place since.
			if (Belt.getBelt(belt.getLocREADONLY()) == belt)
				belt.remove();
		}
		for (Lift lift : lifts)
		{
			if (lift.getLeftStack() != null)
				kept.put(stackKey("L", lift.getLocation(), "left"), lift.getLeftStack());
			if (lift.getRightStack() != null)
				kept.put(stackKey("L", lift.getLocation(), "right"), lift.getRightStack());
			lift.removeDisplay();
			lift.removeLift();
		}
		belts.clear();
		lifts.clear();
		beltChain.clear();
		liftDirection = null;
		
		// Stacks from the save file are put back like the ones just taken.
		if (savedStacks != null)
		{
			for (String key : savedStacks.keySet())
			{
				ItemStack stack = TUItems.createStackFromString(savedStacks.get(key));
				if (TUItems.isValid(stack))
					kept.put(key, stack);
			}
			// Saved stacks are used once, so a later rebuild cannot put them back twice.
			savedStacks.clear();
		}
		return kept;
	}
	
	private void putBackStacks(HashMap<String, ItemStack> kept)
	{
		for (String key : kept.keySet())
		{
			ItemStack stack = kept.get(key);
			String[] split = key.split("==");
			// Key parts are kind, x, y, z and side, in the order stackKey wrote them.
			Location loc = new Location(location.getWorld(), Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
			boolean left = split[4].equals("left");
			if (split[0].equals("B"))
			{
				Belt belt = Belt.getBelt(loc);
				// Only a belt of this mover with that lane empty takes the stack back. Anything
				// else falls through to the drop.
				if (belt != null && belt.getMover() == this)
				{
					if (left && belt.getLeftStackREADONLY() == null)
					{
						belt.setLeftStack(stack);
						continue;
					}
					if (!left && belt.getRightStackREADONLY() == null)
					{
						belt.setRightStack(stack);
						continue;
					}
				}
			}
			else
			{
				Lift lift = Lift.getLift(loc);
				if (lift != null && lift.getMover() == this)
				{
					if (left && lift.getLeftStack() == null)
					{
						lift.setLeftStack(stack);
						continue;
					}
					if (!left && lift.getRightStack() == null)
					{
						lift.setRightStack(stack);
						continue;
					}
				}
			}
			// The stack is dropped at the block it was kept for.
			location.getWorld().dropItem(TUMaths.centerLocation(loc, 0.3), stack);
		}
	}
	
	private boolean ownedByOther(Belt belt)
	{
		// A belt of a removed mover counts as free to take over.
		return belt != null && belt.getMover() != null && belt.getMover() != this && !belt.getMover().isRemoved();
	}
	
	/**
	 * Follows the carpet line from the block in front: straight on first, then left, then right,
	 * never onto a carpet twice or onto another motor's belt.
	 */
	private void buildBelts()
	{
		if (facing.equals(BlockFace.UP) || facing.equals(BlockFace.DOWN))
			return;
		Block current = location.getBlock().getRelative(facing);
		if (!Belt.isCarpet(current) || ownedByOther(Belt.getBelt(current.getLocation())))
			return;
		
		ArrayList<Location> path = new ArrayList<>();
		ArrayList<BlockFace> directions = new ArrayList<>();
		HashSet<Location> visited = new HashSet<>();
		path.add(current.getLocation());
		visited.add(current.getLocation());
		BlockFace direction = facing;
		while (true)
		{
			BlockFace next = null;
			// Rotating by 270 gives the left turn and by 90 the right turn, tried after straight
			// on.
			for (BlockFace face : new BlockFace[] {direction, TUMaths.rotateBlockFace(direction, 270), TUMaths.rotateBlockFace(direction, 90)})
			{
				Block block = current.getRelative(face);
				Location blockLoc = block.getLocation();
				// The visited set ends the line when a carpet ring leads back onto itself.
				if (Belt.isCarpet(block) && !visited.contains(blockLoc) && !ownedByOther(Belt.getBelt(blockLoc)))
				{
					next = face;
					break;
				}
			}
			// The last belt keeps the direction it was entered from.
			directions.add(next == null ? direction : next);
			if (next == null)
				break;
			current = current.getRelative(next);
			path.add(current.getLocation());
			visited.add(current.getLocation());
			direction = next;
		}
		
		// The first belt runs the way the motor faces, so the motor always feeds it in line.
		directions.set(0, facing);
		
		HashMap<Belt, Belt> chain = new HashMap<>();
		Belt previous = null;
		for (int i = 0; i < path.size(); i++)
		{
			Belt belt = new Belt(path.get(i), directions.get(i), this, OutDirection.FRONT);
			// fromBelt links back to the previous belt. The chain maps each belt to the next, and
			// the last belt has no entry.
			belt.fromBelt = previous;
			if (previous != null)
				chain.put(previous, belt);
			belts.add(belt);
			previous = belt;
		}
		beltChain.put(OutDirection.FRONT, chain);
	}
	
	private static boolean isFence(Block block)
	{
		// Any material whose name contains FENCE counts, fence gates included.
		return block.getType().toString().contains("FENCE");
	}
	
	/**
	 * A mover facing up or down into fences drives them as a lift, at most maxLift high.
	 */
	private void buildLift()
	{
		if (!facing.equals(BlockFace.UP) && !facing.equals(BlockFace.DOWN))
			return;
		Block current = location.getBlock().getRelative(facing);
		// With maxLift 16, a column of 20 fences drives only the first 16. A fence held by another
		// live mover ends the column early.
		while (isFence(current) && lifts.size() < maxLift)
		{
			Lift other = Lift.getLift(current.getLocation());
			if (other != null && other.getMover() != this && !other.getMover().isRemoved())
				break;
			lifts.add(new Lift(this, current.getLocation()));
			current = current.getRelative(facing);
		}
		if (!lifts.isEmpty())
			liftDirection = facing;
	}
	
	private MotorType readMotorType()
	{
		Block top = location.getBlock().getRelative(BlockFace.UP);
		if (top.getBlockData() instanceof Repeater)
		{
			// Delays 1 and 4 fall through to ALTERNATE.
			int delay = ((Repeater) top.getBlockData()).getDelay();
			if (delay == 2)
				return MotorType.LEFT;
			if (delay == 3)
				return MotorType.RIGHT;
		}
		return MotorType.ALTERNATE;
	}
	
	private boolean hasLever()
	{
		return Material.LEVER.equals(topType);
	}
	
	// ---- Moving ----
	
	private void moveBelts()
	{
		// From the end backwards, so a full line moves up by one each step.
		for (int i = belts.size() - 1; i >= 0; i--)
		{
			belts.get(i).attemptMove();
		}
		// Without animated display lifts, every belt redraws at once after moving.
		boolean animated = Lift.liftType.equals(Lift.LiftEntityType.DISPLAY) && Lift.animateLiftMovement;
		for (Belt belt : belts)
		{
			// Belts that received a sliding display redraw themselves when it arrives.
			if (!animated || (isGone(belt.leftIncoming) && isGone(belt.rightIncoming)))
				belt.updateDisplay();
		}
	}
	
	private static boolean isGone(ItemDisplay display)
	{
		return display == null || display.isDead();
	}
	
	private void moveLifts()
	{
		// Only the last lift hands stacks to the block after the lift.
		Lift top = lifts.get(lifts.size() - 1);
		MoverOutput end = outputs.get(OutDirection.LIFT_END);
		if (end != null && end.isLoaded())
		{
			// A stack still gliding in is not passed on until its display has arrived.
			if (top.getLeftStack() != null && top.leftTransit == null && end.hasSpace(top.getLeftStack(), 1))
			{
				end.addStack(top.getLeftStack(), beltToggle);
				top.setLeftStack(null);
			}
			if (top.getRightStack() != null && top.rightTransit == null && end.hasSpace(top.getRightStack(), 1))
			{
				end.addStack(top.getRightStack(), beltToggle);
				top.setRightStack(null);
			}
		}
		// This runs from the top down, so a full column moves up by one each step, as belts do.
		for (int i = lifts.size() - 2; i >= 0; i--)
		{
			moveLiftLane(lifts.get(i), lifts.get(i + 1), true);
			moveLiftLane(lifts.get(i), lifts.get(i + 1), false);
		}
		for (Lift lift : lifts)
		{
			// A lift with a display still gliding in does not tick until it arrives.
			if (lift.leftTransit == null && lift.rightTransit == null)
				lift.tickLift();
		}
	}
	
	/**
	 * Moves one lane up (or down) the column. Near players with animated displays the item glides
	 * as a transit display and the lift shows its own entity once it arrives.
	 */
	private void moveLiftLane(Lift from, Lift to, boolean left)
	{
		ItemStack stack = left ? from.getLeftStack() : from.getRightStack();
		if (stack == null || (left ? from.leftTransit : from.rightTransit) != null)
			return;
		if ((left ? to.getLeftStack() : to.getRightStack()) != null || (left ? to.leftTransit : to.rightTransit) != null)
			return;
		if (left)
			from.setLeftStack(null);
		else
			from.setRightStack(null);
		
		boolean animate = Lift.liftType.equals(Lift.LiftEntityType.DISPLAY) && Lift.animateLiftMovement
				&& MinetorioListener.isPlayerNearbyOPT(to.getLocation(), MineMain.beltDistance);
		if (!animate)
		{
			if (left)
				to.setLeftStack(stack);
			else
				to.setRightStack(stack);
			return;
		}
		
		Location start = left ? from.getLeftLocation() : from.getRightLocation();
		Location target = left ? to.getLeftLocation() : to.getRightLocation();
		ItemDisplay display = start.getWorld().spawn(start, ItemDisplay.class);
		MineUtil.setDisposableEntity(display);
		display.setItemStack(stack);
		display.setTransformation(Lift.getDisplayScale(display, stack));
		display.setMetadata("MT-LIFTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
		display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
		// The glide is two ticks shorter than the step interval, and at least 1. Drive 0 gives 18
		// ticks and drive 3 gives 3.
		int duration = Math.max(1, 20 / (getEffectiveDrive() + 1) - 2);
		display.setTeleportDuration(duration);
		// The stack is stored at once (so it is saved and the lane counts as taken); only its
		// entity waits for the glide.
		if (left)
		{
			to.setLeftStackNoRemoval(stack);
			to.leftTransit = display;
		}
		else
		{
			to.setRightStackNoRemoval(stack);
			to.rightTransit = display;
		}
		// The teleport happens one tick after spawning, so the move shows as a glide over the
		// teleport duration rather than as the spawn point.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> display.teleport(target), 1);
		// Runs once the glide is over. Transit is cleared only if this display is still the one
		// recorded there.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () ->
		{
			display.remove();
			if (to.leftTransit == display)
				to.leftTransit = null;
			if (to.rightTransit == display)
				to.rightTransit = null;
			to.updateDisplay();
		}, duration + 1);
	}
	
	/**
	 * Takes one item from behind and puts it in front.
	 */
	private void moveItem()
	{
		MoverOutput output = outputs.get(OutDirection.FRONT);
		// Items move only when both ends exist and are loaded.
		if (output == null || input == null || !output.isLoaded() || !input.isLoaded())
			return;
		Location inLoc = getInputLocation();
		ArrayList<ItemStack> filter = getFilter();
		
		if (inType.equals(MoverIOCenter.DeviceIOType.BELT))
		{
			takeFromBelt(Belt.getBelt(inLoc), output, filter);
			return;
		}
		if (inType.equals(MoverIOCenter.DeviceIOType.LIFT))
		{
			takeFromLift(Lift.getLift(inLoc), output, filter);
			return;
		}
		if (inType.equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST))
		{
			// Does nothing when the AdvancedChests plug-in is not in use.
			if (!MineMain.usingAdvancedChests)
				return;
			AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(inLoc);
			if (chest == null)
				return;
			// Pages and slots are read in order. The first item that passes is moved, one item per
			// step.
			for (int i = 0; i < chest.getPages().size(); i++)
			{
				Inventory page = chest.getPageById(i).getBukkitInventory();
				for (int slot = 0; slot < page.getSize(); slot++)
				{
					if (takeFromSlot(page, slot, output, filter))
						return;
				}
			}
			return;
		}
		
		Inventory inv = input.getInventory();
		if (inv == null)
			return;
		for (int slot : MoverIOCenter.getInSlots(input))
		{
			// A slot given by getInSlots beyond the inventory's size is skipped.
			if (slot < inv.getSize() && takeFromSlot(inv, slot, output, filter))
				return;
		}
	}
	
	private boolean takeFromSlot(Inventory inv, int slot, MoverOutput output, ArrayList<ItemStack> filter)
	{
		ItemStack stack = inv.getItem(slot);
		if (!TUItems.isValid(stack) || !passesFilter(stack, filter))
			return false;
		if (!output.hasSpace(stack.clone(), 1))
		{
			// Returning false lets the next slot try, so another item that fits can still move.
			failedAdd(output);
			return false;
		}
		output.addStack(stack.clone(), beltToggle);
		addedStack(output);
		if (stack.getAmount() > 1)
		{
			stack.setAmount(stack.getAmount() - 1);
			// The reduced stack is written back with setItem, so the change holds even when
			// getItem gave a copy.
			inv.setItem(slot, stack);
		}
		else
		{
			inv.setItem(slot, null);
		}
		return true;
	}
	
	/**
	 * A grabber takes from the lane nearest to it; with a lever on top, or when the belt runs into
	 * it, from both lanes.
	 */
	private void takeFromBelt(Belt belt, MoverOutput output, ArrayList<ItemStack> filter)
	{
		if (belt == null)
			return;
		boolean both = hasLever() || belt.getDirection().equals(facing);
		Location center = TUMaths.centerLocation(location, 0.0);
		// The nearer lane is found by squared distance to the mover's centre. On a tie the right
		// lane comes first.
		boolean leftFirst = center.distanceSquared(belt.getLeftLocation()) < center.distanceSquared(belt.getRightLocation());
		boolean[] order = both ? new boolean[] {leftFirst, !leftFirst} : new boolean[] {leftFirst};
		for (boolean left : order)
		{
			ItemStack stack = left ? belt.getLeftStack() : belt.getRightStack();
			if (stack == null || !passesFilter(stack, filter))
				continue;
			if (!output.hasSpace(stack, 1))
			{
				failedAdd(output);
				continue;
			}
			output.addStack(stack, beltToggle);
			addedStack(output);
			ItemDisplay incoming = left ? belt.leftIncoming : belt.rightIncoming;
			if (left)
			{
				belt.setLeftStack(null);
				belt.leftIncoming = null;
			}
			else
			{
				belt.setRightStack(null);
				belt.rightIncoming = null;
			}
			// A display still sliding onto this lane is removed once its slide is over, not at
			// once.
			removeAfterSlide(incoming, belt);
			return;
		}
	}
	
	/**
	 * A display still sliding onto the belt is tagged MT-REMOVE and removed once its glide ends.
	 */
	private static void removeAfterSlide(ItemDisplay incoming, Belt belt)
	{
		if (incoming == null || incoming.isDead())
			return;
		incoming.setMetadata("MT-REMOVE", new FixedMetadataValue(MineMain.getPlugin(), true));
		// The delay is the belt's last move delay plus 2 ticks.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> incoming.remove(), belt.lastMoveDelay + 2);
	}
	
	private void takeFromLift(Lift lift, MoverOutput output, ArrayList<ItemStack> filter)
	{
		if (lift == null)
			return;
		boolean both = hasLever() || (lift.getMover().liftDirection != null && lift.getMover().liftDirection.equals(facing));
		Location center = TUMaths.centerLocation(location, 0.0);
		ItemStack stack = lift.getClosestStack(center, both);
		if (stack == null || !passesFilter(stack, filter))
			return;
		// Compared by reference, so only the lift's own left or right stack object counts.
		// Anything else is left alone.
		boolean left = stack == lift.getLeftStack();
		// A stack still gliding in as a transit display is taken once it has arrived.
		if ((left && lift.leftTransit != null) || (!left && (stack != lift.getRightStack() || lift.rightTransit != null)))
			return;
		if (!output.hasSpace(stack, 1))
		{
			failedAdd(output);
			return;
		}
		output.addStack(stack, beltToggle);
		addedStack(output);
		if (left)
			lift.setLeftStack(null);
		else
			lift.setRightStack(null);
	}
	
	private void addedStack(MoverOutput output)
	{
		// The lane flips only after adding to a belt, so items on a belt alternate lanes.
		if (output.getType().equals(MoverIOCenter.DeviceIOType.BELT))
			beltToggle = !beltToggle;
	}
	
	/**
	 * An alternating motor whose lane is full tries the other lane next time.
	 */
	private void failedAdd(MoverOutput output)
	{
		// Only an alternating motor flips after a failed add.
		if (output.getType().equals(MoverIOCenter.DeviceIOType.BELT) && hasBeltMotor() && motorType.equals(MotorType.ALTERNATE))
			beltToggle = !beltToggle;
	}
	
	private Inventory getFilterInventory()
	{
		BlockState state = location.getBlock().getState();
		if (state instanceof Dropper)
			return ((Dropper) state).getInventory();
		return null;
	}
	
	private ArrayList<ItemStack> getFilter()
	{
		ArrayList<ItemStack> filter = new ArrayList<>();
		Inventory inv = getFilterInventory();
		if (inv == null)
			return filter;
		for (ItemStack stack : inv.getContents())
		{
			if (TUItems.isValid(stack))
				filter.add(stack);
		}
		return filter;
	}
	
	/**
	 * An empty filter lets everything through; otherwise the item must match a filter item.
	 */
	private static boolean passesFilter(ItemStack stack, ArrayList<ItemStack> filter)
	{
		if (filter.isEmpty())
			return true;
		for (ItemStack f : filter)
		{
			// isSimilar compares type and meta but not the amount, so one filter item of any count
			// matches.
			if (f.isSimilar(stack))
				return true;
		}
		return false;
	}
	
	/**
	 * Drops what is on the belts and lifts, and deletes the mover and its save file.
	 */
	public void removeMover()
	{
		// A second call does nothing. Both step and handleBreak can call this.
		if (removed)
			return;
		removed = true;
		for (Belt belt : belts)
		{
			belt.releaseItems(false);
			belt.clearBelt();
			if (Belt.getBelt(belt.getLocREADONLY()) == belt)
				belt.remove();
		}
		for (Lift lift : lifts)
		{
			dropLiftStacks(lift);
			lift.removeLift();
		}
		belts.clear();
		lifts.clear();
		beltChain.clear();
		outputs.clear();
		// location was built from whole block coordinates, the same form as the map keys.
		movers.remove(location);
		setSave(false);
		delete();
	}
	
	// =================
	//  Getters
	// =================
	
	public Location getLocation()
	{
		return location.clone();
	}
	
	public BlockFace getFacing()
	{
		// Read on demand, because getInputLocation and getOutputLocation can be called before the
		// first rebuild.
		if (facing == null)
			facing = getFacingFromBlock();
		return facing;
	}
	
	public Location getInputLocation()
	{
		return location.getBlock().getRelative(getFacing().getOppositeFace()).getLocation();
	}
	
	public Location getOutputLocation(OutDirection out)
	{
		if (out.equals(OutDirection.LIFT_END) && !lifts.isEmpty())
			return lifts.get(lifts.size() - 1).getLocation().getBlock().getRelative(liftDirection).getLocation();
		return location.getBlock().getRelative(getFacing()).getLocation();
	}
	
	/**
	 * Where an item goes when the block in front is air.
	 */
	public Location getOutputDropLocation()
	{
		return TUMaths.centerLocation(getOutputLocation(OutDirection.FRONT), 0.2);
	}
	
	public Chunk getOutChunk(OutDirection out)
	{
		return getOutputLocation(out).getChunk();
	}
	
	/**
	 * A repeater on top makes the mover a motor.
	 */
	public boolean hasBeltMotor()
	{
		return Material.REPEATER.equals(topType);
	}
	
	public MotorType getMotorType()
	{
		return motorType == null ? MotorType.ALTERNATE : motorType;
	}
	
	/**
	 * One step per overdriver, at most three.
	 */
	public int getEffectiveDrive()
	{
		// Clamped to 0..3, so a negative overDrive counts as 0 and anything above 3 counts as 3.
		return Math.max(0, Math.min(3, overDrive));
	}
	
	public int getOverDrive()
	{
		return overDrive;
	}
	
	public void setOverDrive(int overDrive)
	{
		this.overDrive = overDrive;
	}
	
	/**
	 * Arrow colour shows the motor type.
	 */
	public BlockData getArrowColor()
	{
		MotorType type = getMotorType();
		if (!arrowColors.containsKey(type))
		{
			Material material = Material.YELLOW_CONCRETE;
			if (type.equals(MotorType.LEFT))
				material = Material.LIME_CONCRETE;
			if (type.equals(MotorType.RIGHT))
				material = Material.LIGHT_BLUE_CONCRETE;
			arrowColors.put(type, Bukkit.createBlockData(material));
		}
		return arrowColors.get(type);
	}
	
	public Belt getLastBelt(OutDirection out)
	{
		if (belts.isEmpty())
			return null;
		// The argument is unused. Belts are only built toward FRONT.
		return belts.get(belts.size() - 1);
	}
	
	public boolean isRemoved()
	{
		return removed;
	}
}
