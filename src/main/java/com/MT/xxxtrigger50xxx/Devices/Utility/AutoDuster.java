/*
 * Moves debris from neighbouring solar panel devices into its own store and turns that store into
 * sand. On each action where the grid can supply the action power and an input slot holds a brush,
 * it takes 10 debris from one neighbouring panel and wears the brush. Once the store reaches 100
 * it stops cleaning and puts one sand in the output slot instead. The panel set is a transient
 * cache that builSolarPanels refills whenever a player is within 8 blocks, and on the first action
 * after it comes back null.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class AutoDuster extends Device
{
	private static final long serialVersionUID = -3929101797254229915L;
	private static String classSpacedNamed = "Auto Duster";
	
	public AutoDuster(Location loc)
	{
		super(loc);
		setMaterial("CUT_SANDSTONE_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(10);
		// This 5 is what hasPower checks before anything runs, and what each successful cleaning
		// consumes; outputting sand consumes nothing.
		setActionPower(5);
		setIdlePower(0);
		setGridRange(0);
		setUseUI(true);
		setOpenable(true);
		useAutoSlots();
		useAutoUI();
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String > lore = new ArrayList<>();
		lore.add("- Cleans the debris off solar panels.");
		lore.add("- Outputs sand after sometime.");
		lore.add("- Range is a 3x3x1 area");
		return lore;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		this.visualIconUpdate(nearbyPlayer, Material.BRUSH, 0.5);
	}

	@Override
	public void updateUI()
	{
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore()
	{
		ArrayList<String> lore = new ArrayList<>();
		int panels = 0;
		// The panel set is transient, so it can be null here after deserialization until action
		// rebuilds it.
		if(this.panels != null)
			panels = this.panels.size();
		lore.add(ChatColor.GOLD + " Adjacent Panels: " + ChatColor.WHITE + panels);
		lore.add(ChatColor.GOLD + " Stored Debris: " + ChatColor.WHITE + storedDebris + "%");
		return lore;
	}
	
	
	private transient HashSet<SolarPanel> panels = new HashSet<>();
	private int storedDebris = 0;

	@Override
	public void action()
	{
		// After deserialization the transient set is null, so it is recreated and filled before
		// the power check.
		if(panels == null)
		{
			panels = new HashSet<>();
			builSolarPanels();
		}
			
		if(getGrid() != null)
		{
			if(getGrid().hasPower(getActionPower()))
			{
				boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 8);
				
				// With no player within 8 blocks the cached set is reused, so panels placed or
				// broken meanwhile are seen only on a later tick with a player nearby.
				if(playerNear)
					builSolarPanels();
				
				//check for a brush
				ItemStack nextAvailable = null;
				for(ItemStack stack : getInputItems())
				{
					if(TUItems.isValid(stack))
					{
						// Any material whose name contains BRUSH matches, and the first such stack
						// in input order is the one that gets worn down.
						if(stack.getType().toString().contains("BRUSH"))
						{
							nextAvailable = stack;
							break;
						}
					}
				}
				
				if(nextAvailable == null)
				{
					if(playerNear)
						spawnInactiveParticles();
					setFailReason("Missing Brush");
					return;
				}
				else
				{
					//used to make sure only one panel is cleaned per action
					boolean cleaned = false;
					
					//clean a panel while the debris storage is not full
					if(storedDebris < 100)
					{
						if(panels.size() > 0)
						{
							// HashSet order is unspecified, so which eligible panel is cleaned is
							// not fixed, and the break stops after the first one. Example: a panel
							// at 25 drops to 15 while storedDebris goes from 90 to 100, so the
							// next action outputs sand instead.
							for(SolarPanel panel : panels)
								if(!panel.isRemoved())
									if(panel.getDebris() >= 10)
									{
										//can clean this
										panel.setDebris(panel.getDebris() - 10);
										storedDebris += 10;
										MineUtil.damageItemStack(nextAvailable, getLocation(), getInventory());
										cleaned = true;
										getGrid().consumePower(this, getActionPower());
										setConsumingPower(true);
										if(playerNear)
											getLocation().getWorld().playSound(getLocation(), Sound.ITEM_BRUSH_BRUSHING_SAND, 1, 1);
										break;
									}
							
							if(!cleaned)
								setFailReason("Not enough debris to clean");
						}
						else
							setFailReason("No nearby solar panels");
					}
					else
					{
						//debris storage is full, output it as sand if there is space
						if(getOutputSlot() != -1)
						{
							//out collected resources
							getInventory().setItem(getOutputSlot(), new ItemStack(Material.SAND));
							getLocation().getWorld().playSound(getLocation(), Sound.ITEM_BRUSH_BRUSHING_SAND_COMPLETE, 1, 1);
							// The store resets only after the sand is placed; with no output slot
							// it stays at 100 and cleaning stays blocked.
							storedDebris = 0;
						}
						else
							setFailReason("No space for debris output");
					}
				}
			}
		}
	}
	
	
	private void builSolarPanels()
	{
		panels.clear();
		
		// From the blocks TUMaths.getNearbyBlocks returns at distance 1, only daylight detectors
		// registered as SolarPanel devices are kept.
		for(Block block : TUMaths.getNearbyBlocks(getLocation().getBlock(), 1))
		{
			if(block.getType().equals(Material.DAYLIGHT_DETECTOR))
			{
				Device device = Device.getDevice(block.getLocation());
				
				if(device != null)
					if(device instanceof SolarPanel sp)
						panels.add(sp);
			}
		}
		
	}
	
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoDuster.class);
		// Maps the display name to this class, adds the device item to the automation menu, then
		// registers a basic recipe from the four ingredients below.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AutoDuster(null).getDeviceStack(), true);
		//register recipe
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 2));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 2));
		ings.add(new ItemStack(Material.BRUSH));
		
		RecipeUtils.addDefaultRecipe(new AutoDuster(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
