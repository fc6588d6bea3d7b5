/*
 * Generates grid power from daylight, reduced by storms, cloud level, debris buildup and a
 * planet's sun bonus. postCreate chooses a cold, temperate or hot cloud environment once from the
 * biome temperature. Each action tick then may add debris, refreshes the cached sky light only
 * with a player within 8 blocks, and adds getSolarGen's output to the grid when that light is 15.
 * updateUI and its stack builders show the same factors, so the panel explains the figure
 * getSolarGen returns.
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
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe.RecipeType;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.StoryTeller.CloudEnviroment;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class SolarPanel extends Device{	

	private static final long serialVersionUID = -3929409797254451315L;

	
	/**
	 * Set only in postCreate; while null, action makes no power and debris rolls use the base
	 * chance.
	 */
	private CloudEnviroment cEnv;	
	/**
	 * Ranges upward from 0 and stops rising at 100 in action; 25 or more costs 1 power and 75 or
	 * more costs 2 more.
	 */
	private int debris = 0;
	/**
	 * Last sky light read. Power is made only while it is 15, and with no player nearby the old
	 * reading stays in use.
	 */
	private int lastLight = 0;
	
	public SolarPanel(Location loc) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = "Solar Panel";
		
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setGridRange(5);
		setStoreForm(false);
		
		setPowerGen(3);
		
		updateDeviceHeadItem();
		
		displayYScaleShift = -1.25f;
	}
	
	/**
	 * Key used for class registration and the guide entry in addDevice.
	 */
	private static String classSpacedNamed = "Solar Panel";
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- This needs clear sky access! Light level 15!");
		lore.add("- Creates max power output during mid day.");
		lore.add("- Power generation can shift up and down.");
		lore.add("- This is due to cloud coverage.");
		lore.add("- This can be avoided by going above the clouds!");
		lore.add("- This device can still be used as a daylight detector!");
		
		return lore;
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		// The null guard keeps an existing environment. A temperature of 0.3 or below gives cold,
		// 1.0 or above gives hot, and anything between gives temperate.
		if(cEnv == null) {
			double temp = getLocation().getBlock().getTemperature();
			cEnv = CloudEnviroment.TEMPERATE;
			if(temp <= 0.3)cEnv = CloudEnviroment.COLD;
			if(temp >= 1.0)cEnv = CloudEnviroment.HOT;
			lastLight = getLocation().getBlock().getLightFromSky();
		}
	}
	
	//updates the ui inventory that users can see
	public void updateUI() {
		// Fills slots 0-8 and 18-26 with gold panes around the four info items placed in slots 10,
		// 12, 14 and 16.
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i,MainMenu.createGoldPane());
			getInventory().setItem(i+18,MainMenu.createGoldPane());
		}
		
		getInventory().setItem(10 , createCloudStack());
		getInventory().setItem(12 , createTempStack());
		getInventory().setItem(14 , createDebrisStack());
		getInventory().setItem(16 , outputStack());
	}
	
	private ItemStack createCloudStack() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Current Clouds", MineItems.whiteBold() + MineMain.storyteller.getCloudCoverage().toString().replace("_", " ")));
		lore.add(MineUtil.colon(" Current Cloud Level",(MineMain.storyteller.getCurrentCloudLevel(getCloudEnviroment()))+""));
		
		Material material = Material.WHITE_WOOL;
		// Heavier cover gives darker wool; any coverage not listed keeps white wool.
		switch(MineMain.storyteller.getCloudCoverage()) {
		case MOSTLY_CLEAR:material = Material.LIGHT_GRAY_WOOL;break;
		case PARTLY_CLOUDY:material = Material.GRAY_WOOL;break;
		case MOSTLY_CLOUDLY:material = Material.GRAY_WOOL;break;
		case OVERCAST:material = Material.BLACK_WOOL;break;
		case SCATTERED_CLOUDS:material = Material.LIGHT_GRAY_WOOL;break;
		case BROKEN_CLOUDS:material = Material.GRAY_WOOL;break;		
		default:
		}
		
		return TUItems.createItem(material, MineItems.whiteBold() + "Cloud Coverage", lore);
	}
	
	private ItemStack createTempStack() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Enviroment", cEnv.toString()));
		Material material = Material.GRASS_BLOCK;
		// Only the label changes here; the number used for power comes from getCurrentCloudLevel
		// with this environment.
		switch(cEnv) {
			case COLD:material = Material.ICE;lore.add(ChatColor.RED + " +1 Cloud Level");break;
			case HOT:material = Material.SAND;lore.add(ChatColor.GREEN + " -1 Cloud Level");break;
			default:
		}
		return TUItems.createItem(material, MineItems.whiteBold() + "Cloud Enviroment", lore);
	}
	
	private ItemStack createDebrisStack() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Debris", debris +"/100"));
		Material material = Material.DIRT;
		String debrisType = "Dust";
		switch(cEnv) {
			case COLD:material = Material.SNOW_BLOCK;debrisType = "Snow";break;
			case HOT:material = Material.SAND;debrisType = "Sand";break;
			default:
		}
		// At 75 or more both lines show, matching the total of -3 in getSolarGen.
		if(debris >= 25)lore.add(ChatColor.RED + " -1 Power Output - Clean With Brush");
		if(debris >= 75)lore.add(ChatColor.RED + " -2 Power Output - Clean With Brush");
		return TUItems.createItem(material, MineItems.whiteBold() + debrisType +" Buildup", lore);
	}
	
	private ItemStack outputStack() {
		int power = getSolarGen();
		// Negative totals are shown as 0; action adds no power for them either.
		if(power < 0)power = 0;
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Current Output",power+"")," ");
		
		World world = getLocationREADONLY().getBlock().getWorld();
		
		// Follows the same tick thresholds as getSolarGen so the lore lines add up to the shown
		// output.
		if(world.getTime() >= 12000) {
			lore.add(ChatColor.RED + " 0 Power, Nighttime");
		}else {
			int sunPower = 0;
			if(world.getTime() >= 0)sunPower += 1;
			if(world.getTime() >= 2000)sunPower += 1;
			if(world.getTime() >= 4000)sunPower += 1;
			if(world.getTime() >= 8000)sunPower -= 1;
			if(world.getTime() >= 10000)sunPower -= 1;
			lore.add(ChatColor.GREEN + " +"+sunPower+" Power - Day");
		}
		
		if(world.hasStorm())lore.add(ChatColor.RED + " -Storm, Power/2");
		
		
		if(debris >= 25)lore.add(ChatColor.RED + " -1 Power Output - Clean With Brush");
		if(debris >= 75)lore.add(ChatColor.RED + " -2 Power Output - Clean With Brush");
		
		if(getLocationREADONLY().getY() < MineMain.cloudYLevel) {
			int clouds = (MineMain.storyteller.getCurrentCloudLevel(getCloudEnviroment()));
			if(clouds > 0)lore.add(ChatColor.RED + " -"+clouds+" Power Output - From Current Clouds");
		}
		
		return TUItems.createItem(Material.YELLOW_CONCRETE, MineItems.whiteBold() + "Power Output", lore);
	}

	
	public int getDebris() {
		return debris;
	}

	public void setDebris(int debris) {
		this.debris = debris;
	}

	public void action() {
	   if(getGrid() != null) {
		   	//check debris
		   if(debris < 100 && MineMain.solarDustRate != 0) {
		   		int chance = 1;
		   		if(cEnv != null) {
		   			if(cEnv.equals(CloudEnviroment.COLD))chance += 2;
		   			if(cEnv.equals(CloudEnviroment.HOT))chance += 3;
		   		}
		   		// One roll in 1..500*solarDustRate per tick. With a rate of 1, the chance of a
		   		// debris point is 1/500 when temperate, 3/500 when cold and 4/500 when hot.
		   		if(TUMaths.rollRange(1,(int) (500*MineMain.solarDustRate)) <= chance)debris++;
		   }
		   	if(MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), 8))lastLight = getLocationREADONLY().getBlock().getLightFromSky();
		   // The producing flag is reset only inside this branch, so without full light it keeps
		   // its last value.
		   if(lastLight == 15 && cEnv != null) {
			   setProducingPower(false);
			   int power = getSolarGen();
			   // Zero or negative output adds nothing and leaves the panel marked not producing.
			   if(power > 0) {
				   getGrid().addPower(this, power);
				   if(power > 0)setProducingPower(true);
			   }
		   }
	   }
	}
	
	/**
	 * World time in ticks gives 1 from 0, 2 from 2000 and 3 from 4000, dropping back to 2 at 8000
	 * and 1 at 10000, then 0 from 12000. A storm halves positive values by integer division. Below
	 * the cloud Y level the current cloud level is subtracted, then the debris penalties, and the
	 * planet scale is applied last. Example: tick 5000, storm, cloud level 1, debris 30 gives 3 →
	 * 1 → 0 → -1, so the result can be negative.
	 */
	public int getSolarGen() {

		int power = 0;
		
		World world = getLocationREADONLY().getBlock().getWorld();
		
		if(world.getTime() >= 0)power += 1;
		if(world.getTime() >= 2000)power += 1;
		if(world.getTime() >= 4000)power += 1;
		if(world.getTime() >= 8000)power -= 1;
		if(world.getTime() >= 10000)power -= 1;
		if(world.getTime() >= 12000)power = 0;//night
		
		if(power > 0 && world.hasStorm()) {
			power /= 2;
		}
				
		if(getLocationREADONLY().getY() < MineMain.cloudYLevel)power -= MineMain.storyteller.getCurrentCloudLevel(getCloudEnviroment());
		
		
		if(debris >= 25)power -= 1;
		if(debris >= 75)power -= 2;
		
		power = planetAdjustment(power);
		
		return power;
	}
	
	/**
	 * Worlds with no registered planet get the power unchanged. The cast truncates toward zero, so
	 * -3 at 0.5 gives -1.
	 */
	public int planetAdjustment(int power) {
		
		Planet planet = PlanetHandler.getPlanetByWorld(getLocationREADONLY().getWorld().getName());
		if(planet != null) {
			// The result is scaled by the planet's sun bonus and truncated; for example 3 * 0.5
			// becomes 1.
			return (int) (power * planet.getSunBonus());
		}
		
		return power;
		
	}

	public CloudEnviroment getCloudEnviroment() {
		return cEnv;
	}

	/**
	 * Registers the class under its spaced name, adds a power-category guide stack and a basic
	 * recipe of two copper cables, glass, quartz and redstone. Each stack comes from a panel built
	 * with a null location only to read its device stack.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SolarPanel.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new SolarPanel(null).getDeviceStack(),false);
		
		//recipes
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();		
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		ings.add(new ItemStack(Material.GLASS));
		ings.add(new ItemStack(Material.QUARTZ));
		ings.add(new ItemStack(Material.REDSTONE));
		RecipeUtils.addDefaultRecipe(new SolarPanel(null).getDeviceStack(), ings, RecipeType.BASIC, false);
	}
}
