/*
 * Turns input items into stored experience points and fills glass bottles into experience bottles
 * once 7.1 points are stored. Each powered action consumes one unit of the first non-bottle input
 * while the store is below 7.1. When nothing was consumed, it instead spends 7.1 points and one
 * glass bottle to place an experience bottle in the output slot, and otherwise records a fail
 * reason. getExperience sets each item's worth, and exp and lastEXP feed the info lore.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class ExperienceSynthesizer extends Device{

	private static final long serialVersionUID = 4211610198705429712L;

	private static String classSpacedNamed = "Experience Synthesizer";

	public ExperienceSynthesizer(Location loc) {
		super(loc);
		setMaterial("PRISMARINE_BRICK_SLAB");
		deviceName = classSpacedNamed;
		setIdlePower(1);
		setActionTimer(1);
		setActionPower(10);
		setPollutionGen(2);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
	}

	@Override
	public int getGridScore() {
		return 4;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor+"- Extracts experience from input items.");
		lore.add(MineItems.descColor+"- Uses glass bottles from inputs to make exp bottles.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		return TUItems.basicLore((MineUtil.colon(" Stored EXP", ""+TUMaths.roundDouble(exp, 3)+"/7.1")),
				(MineUtil.colon(" Last Extracted", ""+TUMaths.roundDouble(lastEXP, 3))));
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.EXPERIENCE_BOTTLE, 0.5f);
	}

	/**
	 * Points stored so far; this can end above 7.1, because a whole item's worth is added whenever
	 * the store is still below 7.1.
	 */
	private double exp = 0;
	private double lastEXP = 0;
	
	@Override
	public void action() {
		// When the device is unpowered or the grid cannot pay the action power, nothing happens
		// and no fail reason is set.
		if(isPowered() && getGrid().hasPower(getActionPower())){
			//check for exp
			boolean extracted = false;
			ItemStack glassBottle = null;
			// At most one item is consumed per action, since the loop breaks after the first
			// extraction. While exp is at or above 7.1 the loop goes through every input and keeps
			// the last glass bottle it sees.
			for(ItemStack item : getInputItems()){
				//if bottle, save
				if(item.getType().equals(Material.GLASS_BOTTLE)){
					glassBottle = item;
				}else{
					//if filling, check if can extract
					if(exp < 7.1){
						extracted = true;
						lastEXP = getExperience(item);
						exp += lastEXP;
						item.setAmount(item.getAmount()-1);
						if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 8)){
							getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 2);
						}
						break;
					}
				}
			}
			//if nothing extracted, try another action
			if(!extracted){
				//if has glass bottle, try to fill
				if(glassBottle != null){
					//check for space
					if(getOutputSlot() != -1){
						//if has space and 7.1 exp, require 7.1 to fill
						if(exp >= 7.1){
							// Example: after eight amethyst shards exp is 8.0, so one bottle is
							// made and 0.9 stays stored; extraction resumes on the next action,
							// since 0.9 is below 7.1.
							exp = exp - 7.1;
							glassBottle.setAmount(glassBottle.getAmount()-1);
							getInventory().setItem(getOutputSlot(), new ItemStack(Material.EXPERIENCE_BOTTLE));
							if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 8)){
								getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 1.8f);
							}
						}else{
							setFailReason("Need at least 7.1 stored EXP");
						}
					}else{
						//has bottle but no space
						setFailReason("No output slot");
					}
				}else if(exp >= 7.1){
					//no bottle to fill
					setFailReason("Missing glass bottle");
				}else{
					//no input to extract and not enough exp
					setFailReason("Nothing to extract");
				}
			}
		}
	}

	/**
	 * Minetorio items and any vanilla material not listed are worth 0.01 points. Reaching 7.1
	 * therefore takes 29 lapis lazuli, since 28 give only 7.0, or 8 amethyst shards.
	 */
	public static double getExperience(ItemStack stack){
		if(!MineItems.isMinetorioItem(stack)){
			Material material = stack.getType();
			if(material.equals(Material.REDSTONE)){
				return 0.1;
			}
			if(material.equals(Material.LAPIS_LAZULI)){
				return 0.25;
			}
			if(material.equals(Material.AMETHYST_SHARD)){
				return 1;
			}
			if(material.equals(Material.SPIDER_EYE) || material.equals(Material.ENDER_PEARL) || material.equals(Material.BONE) || material.equals(Material.ROTTEN_FLESH) ||
					material.equals(Material.SLIME_BALL) || material.equals(Material.MAGMA_CREAM)){
				return 0.2;
			}
			
		}
		return 0.01;
	}
	
	/**
	 * Registers the class and its automation menu stack, then a basic crafting recipe built from
	 * circuits, lapis blocks and a redstone block.
	 */
	public static void addDevice(){
		MinetorioListener.deviceClasses.put(classSpacedNamed, ExperienceSynthesizer.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new ExperienceSynthesizer(null).getDeviceStack(), false);
		//add recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(new ItemStack(Material.LAPIS_BLOCK, 2));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK, 1));
		RecipeUtils.addDefaultRecipe(new ExperienceSynthesizer(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
