package com.MT.triggersUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static maths, location and inventory helpers.
 */
public class TUMaths {

	/**
	 * One unseeded generator shared by all rolls, so results differ on every run.
	 */
	private static final Random random = new Random();

	/**
	 * Both ends are included, so rollRange(0, 2) gives 0, 1 or 2.
	 */
	public static int rollRange(int min, int max)
	{
		// An inverted range returns min instead of throwing.
		if(max < min)
			return min;
		// nextInt excludes its bound, hence the + 1: for (3, 5), 3 + nextInt(3) gives 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}

	public static double rollRange(double min, double max)
	{
		// Here max is excluded: the result lies in [min, max).
		if(max <= min)
			return min;
		return min + (random.nextDouble() * (max - min));
	}

	public static int choose(int[] values)
	{
		// An empty array makes nextInt(0) throw IllegalArgumentException.
		return values[random.nextInt(values.length)];
	}

	public static boolean isMultipleOf(int value, int n)
	{
		// n = 0 throws ArithmeticException. Negative values work, because -4 % 2 is 0.
		return value % n == 0;
	}

	public static double roundDouble(double value, int places)
	{
		// Rounds the double's decimal text HALF_UP, so roundDouble(2.345, 2) gives 2.35.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Short form of large numbers: 950 stays "950", 12345 gives "12.3k", 2500000 gives "2.5m".
	 */
	public static String simplifyNumber(int number)
	{
		// Widened to long so that Math.abs of Integer.MIN_VALUE stays positive.
		long abs = Math.abs((long) number);
		if(abs < 1000)
			return number + "";
		String[] units = {"k", "m", "b"};
		double value = number;
		int unit = -1;
		// Stops at "b"; an int never goes beyond about 2.1 billion.
		while(Math.abs(value) >= 1000 && unit < units.length - 1)
		{
			value = value / 1000d;
			unit++;
		}
		// 12345 becomes 12.345, then 12.3, giving "12.3k"; 2000000 becomes 2.0, giving "2m".
		String text = roundDouble(value, 1) + "";
		if(text.endsWith(".0"))
			text = text.substring(0, text.length() - 2);
		return text + units[unit];
	}

	/**
	 * Digits only, with an optional leading "-" (so -1 can be entered).
	 */
	public static boolean containsOnlyNumber(String text)
	{
		if(text == null)
			return false;
		// An empty string fails the pattern. Digits past the int range still pass, so
		// Integer.parseInt can still fail on matching text.
		return text.matches("-?[0-9]+");
	}

	/**
	 * Debug message to the console.
	 */
	public static void dm(String message)
	{
		// Colour codes are stripped, so the log holds plain text.
		Bukkit.getServer().getLogger().info(ChatColor.stripColor(message));
	}

	/**
	 * Red messages are logged as errors and yellow ones as warnings.
	 */
	public static void dm(String message, ChatColor color)
	{
		String text = ChatColor.stripColor(message);
		// DARK_RED counts as RED and GOLD as YELLOW; null or any other colour logs as info.
		if(ChatColor.RED.equals(color) || ChatColor.DARK_RED.equals(color))
			Bukkit.getServer().getLogger().severe(text);
		else if(ChatColor.YELLOW.equals(color) || ChatColor.GOLD.equals(color))
			Bukkit.getServer().getLogger().warning(text);
		else
			Bukkit.getServer().getLogger().info(text);
	}

	public static boolean isPlayerNearby(Location loc, double radius)
	{
		if(loc == null || loc.getWorld() == null)
			return false;
		for(Player player : loc.getWorld().getPlayers())
		{
			// Squared distances avoid a square root per player; radius is squared to match.
			if(player.getLocation().distanceSquared(loc) <= radius * radius)
				return true;
		}
		return false;
	}

	public static boolean isLocationNearby(Location loc, Location other, double radius)
	{
		// The world check comes first, because Location.distanceSquared throws for locations in
		// different worlds.
		if(loc == null || other == null || loc.getWorld() == null || !loc.getWorld().equals(other.getWorld()))
			return false;
		return loc.distanceSquared(other) <= radius * radius;
	}

	public static int getManhattanDistance(Location loc, Location other)
	{
		// Uses block coordinates, so x 0.9 and x 1.1 are 1 apart here although they are 0.2 apart.
		return Math.abs(loc.getBlockX() - other.getBlockX()) + Math.abs(loc.getBlockY() - other.getBlockY()) + Math.abs(loc.getBlockZ() - other.getBlockZ());
	}

	public static double get2DManhattanDistance(Location loc, Location other)
	{
		// Exact coordinates that ignore height; unlike getManhattanDistance, nothing is rounded to
		// blocks.
		return Math.abs(loc.getX() - other.getX()) + Math.abs(loc.getZ() - other.getZ());
	}

	/**
	 * The centre of the location's block, raised by yOffset.
	 */
	public static Location centerLocation(Location loc, double yOffset)
	{
		// The height is the block's floor plus yOffset, not the block centre; yaw and pitch are
		// kept.
		return new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getBlockY() + yOffset, loc.getBlockZ() + 0.5, loc.getYaw(), loc.getPitch());
	}

	/**
	 * NORTH, EAST, SOUTH or WEST, whichever points most towards the second location.
	 */
	public static BlockFace getCardinalDirection(Location from, Location to)
	{
		double dx = to.getX() - from.getX();
		double dz = to.getZ() - from.getZ();
		// Ties go to the z axis, so two equal points give NORTH.
		if(Math.abs(dx) > Math.abs(dz))
			return dx > 0 ? BlockFace.EAST : BlockFace.WEST;
		return dz > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
	}

	private static final BlockFace[] clockwise = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	/**
	 * Turns a horizontal face clockwise (seen from above) in steps of 90 degrees; other faces stay.
	 */
	public static BlockFace rotateBlockFace(BlockFace face, int degrees)
	{
		for(int i = 0; i < clockwise.length; i++)
		{
			if(clockwise[i].equals(face))
			{
				// Normalises negative turns as well: -90 gives 3 steps, so NORTH becomes WEST.
				// Degrees are truncated to whole steps, so 135 turns one step.
				int steps = ((degrees / 90) % 4 + 4) % 4;
				return clockwise[(i + steps) % 4];
			}
		}
		return face;
	}

	public static Location getRandomLocationAroundLocation(Location loc, int radius)
	{
		// Whole-block offsets from -radius to radius on x and z; the height is unchanged.
		return loc.clone().add(rollRange(-radius, radius), 0, rollRange(-radius, radius));
	}

	public static ArrayList<Block> getNearbyBlocks6Sided(Block block)
	{
		ArrayList<Block> blocks = new ArrayList<Block>();
		// The order is always up, down, north, east, south, west.
		blocks.add(block.getRelative(BlockFace.UP));
		blocks.add(block.getRelative(BlockFace.DOWN));
		blocks.add(block.getRelative(BlockFace.NORTH));
		blocks.add(block.getRelative(BlockFace.EAST));
		blocks.add(block.getRelative(BlockFace.SOUTH));
		blocks.add(block.getRelative(BlockFace.WEST));
		return blocks;
	}

	/**
	 * The blocks on the same layer within radius, without the block itself: radius 1 is the 3x3x1
	 * area around it.
	 */
	public static ArrayList<Block> getNearbyBlocks(Block block, int radius)
	{
		ArrayList<Block> blocks = new ArrayList<Block>();
		// Gives (2r+1)^2 - 1 blocks: radius 2 gives 24.
		for(int x = -radius; x <= radius; x++)
		{
			for(int z = -radius; z <= radius; z++)
			{
				if(x == 0 && z == 0)
					continue;
				blocks.add(block.getRelative(x, 0, z));
			}
		}
		return blocks;
	}

	/**
	 * "world:x:y:z:yaw:pitch"; getStringLocation reads it back.
	 */
	public static String locationString(Location loc)
	{
		// Exact coordinates. A world name containing ':' splits into extra parts, and
		// getStringLocation then returns null.
		return loc.getWorld().getName() + ":" + loc.getX() + ":" + loc.getY() + ":" + loc.getZ() + ":" + loc.getYaw() + ":" + loc.getPitch();
	}

	public static String locationString(Block block)
	{
		return locationString(block.getLocation());
	}

	/**
	 * Mode "UTILITY" gives the block position as "world/x/y/z"; any other mode gives the plain
	 * locationString.
	 */
	public static String locationString(Location loc, String mode)
	{
		if("UTILITY".equals(mode))
			return loc.getWorld().getName() + "/" + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
		return locationString(loc);
	}

	/**
	 * Reads a locationString; null when the text is not one or its world is not loaded.
	 */
	public static Location getStringLocation(String text)
	{
		if(text == null)
			return null;
		String[] split = text.split(":");
		// Four parts is a location without yaw and pitch; any other count is rejected.
		if(split.length != 4 && split.length != 6)
			return null;
		World world = Bukkit.getWorld(split[0]);
		if(world == null)
			return null;
		try {
			double x = Double.parseDouble(split[1]);
			double y = Double.parseDouble(split[2]);
			double z = Double.parseDouble(split[3]);
			if(split.length == 6)
				return new Location(world, x, y, z, Float.parseFloat(split[4]), Float.parseFloat(split[5]));
			return new Location(world, x, y, z);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String locationStringBasic(Location loc)
	{
		if(loc == null)
			return "unknown";
		return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
	}

	/**
	 * Whether amount more of the stack fits, counting empty slots and partly filled similar stacks.
	 */
	public static boolean hasSpace(Inventory inv, ItemStack stack, int amount)
	{
		int space = 0;
		int max = stack.getMaxStackSize();
		// Adds the room in empty slots and tops up partly filled similar stacks: max 64, a slot
		// holding 60, plus one empty slot gives 68.
		for(ItemStack slot : inv.getContents())
		{
			if(slot == null || slot.getType().isAir())
				space += max;
			else if(slot.isSimilar(stack))
				space += Math.max(0, max - slot.getAmount());
			// Returns as soon as enough room is found, so the scan can stop early.
			if(space >= amount)
				return true;
		}
		return false;
	}

	public static boolean hasStackAmount(Inventory inv, ItemStack stack, int amount)
	{
		int found = 0;
		for(ItemStack slot : inv.getContents())
		{
			// isSimilar ignores amount, so every stack of the same item counts towards the total.
			if(slot != null && slot.isSimilar(stack))
				found += slot.getAmount();
		}
		return found >= amount;
	}

	/**
	 * Takes up to amount of similar items, slot by slot.
	 */
	public static void removeStackAmount(Inventory inv, ItemStack stack, int amount)
	{
		int left = amount;
		ItemStack[] contents = inv.getContents();
		// Stops once the whole amount is taken. If fewer are present, everything similar is
		// removed and nothing reports the shortfall.
		for(int i = 0; i < contents.length && left > 0; i++)
		{
			ItemStack slot = contents[i];
			if(slot == null || !slot.isSimilar(stack))
				continue;
			if(slot.getAmount() <= left)
			{
				left -= slot.getAmount();
				inv.setItem(i, null);
			}
			else
			{
				slot.setAmount(slot.getAmount() - left);
				// Written back, because the stack from getContents may not be the slot's live
				// stack.
				inv.setItem(i, slot);
				left = 0;
			}
		}
	}

	/**
	 * Adds a hidden KNOCKBACK enchantment so the item glows; changes the stack in place.
	 */
	public static ItemStack addGlow(ItemStack stack)
	{
		ItemMeta meta = stack.getItemMeta();
		if(meta != null)
		{
			// The true flag allows the enchantment on any item, and HIDE_ENCHANTS keeps it out of
			// the tooltip.
			meta.addEnchant(Enchantment.KNOCKBACK, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			stack.setItemMeta(meta);
		}
		return stack;
	}

}
