/*
 * Implements a wind turbine generator device that adds power to its grid on each action. The
 * constructor configures the device and measures the open air around it. While a player is nearby,
 * action rescans that air every 600 actions. It then scales the base output of 10 by air volume,
 * crowding from other turbines, placement height, wind level (with storm and random gust boosts)
 * and the planet's wind factor. updateUI shows the last output and the factors that reduced it,
 * and addDevice registers the device class, its guide entry and its recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class WindTurbine extends Device{

	private static final long serialVersionUID = -3929409111254451315L;
	/**
	 * Number of air blocks the flood fill reaches from the turbine inside its scan box. It drives
	 * both the clearance check and volumeMod.
	 */
	private int airSize = 0;
	/**
	 * Output from the most recent action, kept only for display in updateUI.
	 */
	private int lastPower = 0;
	
	private static String classSpacedNamed = "Wind Turbine";
	
	public WindTurbine(Location loc)
	{
		super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(10);
		setUseUI(true);
		this.setDeviceCrowding(true);
		crowdingDistance = 15;
		// A null location, as passed by addDevice, skips the scan and leaves airSize at 0.
		determineVolume(loc);
	}

	/**
	 * False when fewer than 750 air blocks (75% of neededAirBlocks) were found. At that point
	 * volumeMod has already reached 0.
	 */
	private boolean hasClearence = true;
	private static int neededAirBlocks = 1000;
	private double clearenceMin = 0.75;
	private void determineVolume(Location loc)
	{
		if(loc == null)return;
		// The box spans 11 x 11 x 11 = 1331 blocks, from 3 below to 7 above the turbine, so a
		// fully open site can exceed the 1000 needed.
		Location corner1 = loc.clone().add(-5,-3,-5);
		Location corner2 = loc.clone().add(5,7,5);
		airSize = getAirBlocks(Material.AIR, loc, corner1, corner2);
	
		hasClearence = airSize >= neededAirBlocks*clearenceMin;
	}
	
	private double volumeMod()
	{
		if(airSize >= neededAirBlocks)
		{
			return 1.0;
		}
		
		// Each 1% of missing air costs 4% of output. For example, 900 air gives base 0.9 and
		// missing 0.4, so the result is 0.6. At 750 or less the result is 0, and the max keeps it
		// from going negative.
		double base = airSize / (neededAirBlocks*1.0);
		double missing = 1.0-base;
		missing *= 4;
		return Math.max(0.0, 1.0 - missing);
	}
	
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Needs to be in a open area to work best.");
		lore.add("- Place higher for optimal power.");
		lore.add("- Requires space from other wind turbines.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD+" Production:"+ChatColor.WHITE+" "+lastPower+MineItems.getEnergyIcon()+"/"+getPowerGen()+MineItems.getEnergyIcon());
		// Wind level is shown as a percentage. The later checks override the earlier ones, so the
		// colour is green at 80 or above, white from 51 to 79, yellow from 31 to 50 and red at 30
		// or below.
		int speed = (int) (MineMain.storyteller.getWindLevel()*100);
		ChatColor color = ChatColor.WHITE;
		if(speed >= 80)
		{
			color = ChatColor.GREEN;
		}
		if(speed <= 50)
		{
			color = ChatColor.YELLOW;
		}
		if(speed <= 30)
		{
			color = ChatColor.RED;
		}
		lore.add(MineUtil.colon(" Wind Speed", color+""+speed+"%"));
		// Only one obstruction line is shown, and total obstruction takes the place of the
		// partial-volume multiplier.
		if(!hasClearence)
		{
			lore.add(ChatColor.RED+"  - Too obstructed "+ChatColor.BOLD+"x0.0\u26a1");
		}
		else if (airSize < neededAirBlocks)
		{
			lore.add(ChatColor.YELLOW+"  - Obscured area "+ChatColor.BOLD+"x"+TUMaths.roundDouble(volumeMod(), 2)+"\u26a1");
		}
		if(getCrowdingEffeciency(0.1) != 1.0)
		{
			lore.add(ChatColor.YELLOW+"  - Wind turbine crowding "+ChatColor.BOLD+"x"+TUMaths.roundDouble(getCrowdingEffeciency(0.1), 2)+"\u26a1");
		}
		if(lastHeightMod != 1.0)
		{
			lore.add(ChatColor.YELLOW+"  - Low placement "+ChatColor.BOLD+"x"+TUMaths.roundDouble(lastHeightMod, 2)+"\u26a1");
		}
		if(gustBonus != 0)
		{
			lore.add(ChatColor.GREEN+"  + Local Wind Gust "+MineItems.greenBold()+"x1.25\u26a1");
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER,MineItems.goldBold()+"Power Generation",lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills all 27 display slots except the centre slot 13 with gold panes.
		for(int i = 0; i <= 26; i++)
		{
			if(i != 13) inv.setItem(i, gPane);
		}
	}
	/**
	 * Actions left until the next air rescan. It starts at 0, so the first action with a player
	 * nearby rescans.
	 */
	private int rescan = 0;
	private double lastHeightMod = 0;
	/**
	 * Actions left in the current gust. At 0 there is no gust and a new one may be rolled.
	 */
	private int gustBonus = 0;
	@Override
	public void action()
	{
		// Counts down even when the turbine has no grid.
		if(gustBonus > 0) gustBonus -= 1;
		if(this.getGrid() != null)
		{
			// Marked as not producing until power is actually added at the end.
			this.setProducingPower(false);
			boolean isPlayerNear = TUMaths.isPlayerNearby(this.getLocation(), MineMain.distantDistance); //Cuts calculation when no players near.
			if(isPlayerNear)
			{
				// The countdown only advances while a player is near, so a turbine with no player
				// nearby keeps its last airSize.
				rescan -= 1;
				if(rescan <= 0)
				{
					determineVolume(this.getLocation());
					rescan = 600;
				}
			}
			int powerGen = this.getPowerGen();
			
			//Modify the power generation
			powerGen = (int) (powerGen * volumeMod());
			powerGen = (int) (powerGen * this.getCrowdingEffeciency(0.10));
			
			//Modify for height
			lastHeightMod = 0.5+(((getLocation().getY()-62)/10)*0.1);
			// The height factor is 0.5 + (y - 62) * 0.01, clamped to 0..1. So y 62 gives 0.5, y
			// 112 or above gives 1.0, and y 12 or below gives 0.
			if(lastHeightMod < 0) lastHeightMod = 0;
			if(lastHeightMod > 1) lastHeightMod = 1;
			// Each factor is applied with an int cast, so the truncation compounds. For example,
			// base 10 at volumeMod 0.6 gives 6, and a height factor of 0.7 then gives 4.
			powerGen = (int) (powerGen * lastHeightMod);
			
			//How much wind is there?
			double windLevel = MineMain.storyteller.getWindMod();
			// A storm forces full wind, but only when a player is nearby.
			if(isPlayerNear && this.getLocation().getWorld().hasStorm()) //Storm adjust.
			{
				windLevel = 1.0;
			}
			if(gustBonus == 0)
			{
				// A new 60-action gust starts when the roll is 0 or less.
				if(TUMaths.rollRange(0, 240) <= 0)
				{
					gustBonus = 60; 
				}
			}
			if(gustBonus > 0)
			{
				// A gust adds 0.25 to the wind level, capped at 1.0 before the planet factor is
				// applied.
				windLevel += 0.25;
				if(windLevel >1.0) windLevel = 1.0;
			}
			powerGen = (int) (powerGen * planetAdjustment(windLevel));
			
			lastPower = powerGen;
			this.getGrid().addPower(this,powerGen);
			this.setProducingPower(true);
		}
	}
	
	/**
	 * Multiplies the wind level by the wind factor of the planet for the turbine's world. A world
	 * with no planet returns the level unchanged.
	 */
	public double planetAdjustment(double windLevel)
	{
		//Adjust by planet
		Planet planet = PlanetHandler.getPlanetByWorld(this.getLocationREADONLY().getWorld().getName());
		if(planet != null)
		{
			return windLevel * planet.getWindLevels();
		}
		return windLevel;
	}
	
	/**
	 * Runs a breadth-first flood fill from start across face-adjacent blocks of targetMaterial,
	 * inside the inclusive box between the corners. The bounds are sorted per axis, so corner
	 * order does not matter. The start block is neither type-checked nor counted, and each
	 * matching neighbour is counted once because visited blocks are skipped. A null world returns
	 * 0.
	 */
	public static int getAirBlocks(Material targetMaterial, Location start, Location corner1, Location corner2) 
	{
        int air = 0;

        // Get the world from the start location
        World world = start.getWorld();

        if (world == null) 
        {
            // Handle the case where the world is null (perhaps the start location is not valid).
            return 0; // No air blocks found or invalid world.
        }

        // Calculate the minimum and maximum coordinates of the area
        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
        
        // Set of all connected blocks
        Set<Block> connectedBlocks = new HashSet<Block>();
        
        // Queue for flood fill algorithm
        Queue<Block> queue = new LinkedList<Block>();
        
        // Set to keep track of visited blocks
        Set<Block> visited = new HashSet<Block>();
        
        // Start from the initial block
        Block startBlock = start.getBlock();
        queue.add(startBlock);
        visited.add(startBlock);

        while (!queue.isEmpty()) 
        {
            Block currentBlock = queue.poll();
            connectedBlocks.add(currentBlock);

            // Check all 6 faces of the block
            for (BlockFace face : faces) {
                Block neighborBlock = currentBlock.getRelative(face);
                Location neighborLoc = neighborBlock.getLocation();

                if (neighborBlock.getType().equals(targetMaterial) && 
                    !visited.contains(neighborBlock) &&
                    neighborLoc.getBlockX() >= minX && neighborLoc.getBlockX() <= maxX &&
                    neighborLoc.getBlockY() >= minY && neighborLoc.getBlockY() <= maxY &&
                    neighborLoc.getBlockZ() >= minZ && neighborLoc.getBlockZ() <= maxZ) 
                {

                    air += 1;
                    queue.add(neighborBlock);
                    visited.add(neighborBlock);
                }
            }
        }

        return air;
    }
    /**
     * The six face directions that getAirBlocks walks. Diagonals are not followed, so air touching
     * only at an edge or corner is not reached.
     */
    private static ArrayList<BlockFace> faces = new ArrayList<BlockFace>();
    static 
    {
        faces.add(BlockFace.UP);
        faces.add(BlockFace.DOWN);
        faces.add(BlockFace.NORTH);
        faces.add(BlockFace.SOUTH);
        faces.add(BlockFace.WEST);
        faces.add(BlockFace.EAST);
    }
	
	/**
	 * Registers the class under its display name and adds its guide entry in the power category.
	 * It also adds a basic recipe of 3 smooth stone, 4 iron bars and 2 copper cable. The
	 * null-location instances only supply the item stack.
	 */
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, WindTurbine.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new WindTurbine(null).getDeviceStack(),false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE,3));
		ings.add(new ItemStack(Material.IRON_BARS,4));
		ings.add(MineItems.getIndustrialItem("Copper Cable",2));
		RecipeUtils.addDefaultRecipe(new WindTurbine(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
