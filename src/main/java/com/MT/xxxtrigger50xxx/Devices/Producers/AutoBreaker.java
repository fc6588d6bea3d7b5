/*
 * Breaks the block the device faces, using a pickaxe from its input slots, and puts the drops in
 * its output slots. The facing is read from the block's Directional data when placed and reread
 * whenever a player is within 6 blocks. It is stored as a string and turned back into a BlockFace
 * to find the neighbouring block. An action needs power, output space, a player within
 * distantDistance, build permission, and a breakable block that is not air or fluid. The block
 * must also prefer one of the pickaxes. A stone pickaxe is tried before the highest-tier one.
 * addRecipe registers the crafting recipe for the device item.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.ItemStack;

public class AutoBreaker extends Device{
	
	private static final long serialVersionUID = 7232923070728037023L;
	
	/**
	 * Holds a BlockFace enum name such as "NORTH" for BlockFace.valueOf in action; it stays null
	 * when the device is built with a null location.
	 */
	private String direction = null;

	public AutoBreaker(Location loc) {
		super(loc);
		setMaterial("DISPENSER");
		deviceName = "Auto Breaker";
		setActionTimer(3);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setUsingAutoUI(true);
		setPollutionGen(5);
		
		// addRecipe builds the device with a null location just to get its item, so the block data
		// is read only for a real location.
		if (loc != null) {
			Directional dis = (Directional) getLocation().getBlock().getBlockData();
			direction = dis.getFacing().toString();
		}
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- This will break whatever block is in front of it.");
		lore.add("- Uses pickaxes to break blocks.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GOLDEN_PICKAXE, 1);
	}
	
	@Override
	public void action() {
		if(isPowered() && getGrid().hasPower(getActionPower())) {
			if(getOutputSlot() != -1) {
				
				// Refreshing only near a player picks up a rotated dispenser without reading block
				// data on every action.
				if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 6)) {
					Directional dis = (Directional) getLocation().getBlock().getBlockData();
					direction = dis.getFacing().toString();
				}
				
				if(TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance)){
					BlockFace facing = BlockFace.valueOf(direction);
					Block block = getLocation().getBlock().getRelative(facing);
					// When building is refused the method returns without setting a fail reason.
					if(!MinetorioListener.canBuild(this, block.getLocation())) {
						return;
					}
					if(!block.getType().equals(Material.AIR)
							&& !block.getType().equals(Material.WATER)
							&& !block.getType().equals(Material.LAVA)) {
						// Hardness -1 marks unbreakable blocks such as bedrock; they are reported
						// as "Nothing to break".
						if(block.getType().getHardness() != -1) {
							
							ItemStack bestPickaxe = getBestPickaxe();
							ItemStack stonePickaxe = getStonePickaxe();
							ItemStack chosenPickaxe = null;
							
							// With a stone and a diamond pickaxe in the input, stone is mined with
							// the stone one; for obsidian the stone one is not preferred, so the
							// diamond one is used.
							if(stonePickaxe != null) {
								if(block.isPreferredTool(stonePickaxe)) {
									chosenPickaxe = stonePickaxe;
								}
							}
							if(chosenPickaxe == null) {
								if(bestPickaxe != null) {
									if(block.isPreferredTool(bestPickaxe)) {
										chosenPickaxe = bestPickaxe;
									}
								}
							}
							
							if(chosenPickaxe != null) {
								// The chosen pickaxe is damaged once per broken block, before the
								// drops are collected.
								MineUtil.damageItemStack(chosenPickaxe, getLocation(), this.getInventory());
								for(ItemStack drop : block.getDrops(chosenPickaxe)) {
									// The output slot is queried again for each drop; when it
									// reports -1, the drop falls into the world at the block's
									// centre instead.
									if(getOutputSlot() != -1) {
										getInventory().setItem(getOutputSlot(), drop);
									}else {
										block.getWorld().dropItemNaturally(TUMaths.centerLocation(block.getLocation(), 0.5), drop);
									}
								}
								block.setType(Material.AIR);
								if(TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)) {
									block.getWorld().playSound(block.getLocation(), Sound.BLOCK_CALCITE_BREAK, 1, 1);
								}
							}else {
								if(stonePickaxe == null && bestPickaxe == null) {
									setFailReason("Missing pickaxe");
								}else {
									setFailReason("Need better tool");
								}
							}
						}else {
							setFailReason("Nothing to break");
						}
					}else {
						setFailReason("Nothing to break");
					}
				}else {
					setFailReason("Need player nearby");
				}
			}else {
				setFailReason("No output space");
			}
			
		}
	}
	
	/**
	 * Collects every valid input stack whose material name contains "PICKAXE".
	 */
	private ArrayList<ItemStack> getPicks(){
		ArrayList<ItemStack> picks = new ArrayList<ItemStack>();
		for(ItemStack stack : getInputItems()) {
			if(TUItems.isValid(stack)) {
				if(stack.getType().toString().contains("PICKAXE")) {
					picks.add(stack);
				}
			}
		}
		return picks;
	}
	
	/**
	 * Upgrades go to any higher tier: wood or gold to anything, stone to iron or better, iron to
	 * diamond or netherite, diamond to netherite. The NETHERITE check stops the loop early once one
	 * is chosen.
	 */
	private ItemStack getBestPickaxe() {
		ItemStack best = null;
		for(ItemStack pickaxe : getPicks()) {
			if(best == null) {
				best = pickaxe;
				continue;
			}
			// Trace with STONE, WOODEN, IRON: best starts as STONE, WOODEN matches no branch, then
			// IRON replaces STONE. A golden best is replaced by anything but wood, including
			// another golden one.
			if(best.getType().equals(Material.WOODEN_PICKAXE) || best.getType().equals(Material.GOLDEN_PICKAXE)) {
				if(!pickaxe.getType().equals(Material.WOODEN_PICKAXE)) {
					best = pickaxe;
				}
			}
			if(best.getType().equals(Material.STONE_PICKAXE)) {
				if(pickaxe.getType().equals(Material.IRON_PICKAXE) || pickaxe.getType().equals(Material.DIAMOND_PICKAXE) || pickaxe.getType().equals(Material.NETHERITE_PICKAXE)) {
					best = pickaxe;
				}
			}
			if(best.getType().equals(Material.IRON_PICKAXE)) {
				if(pickaxe.getType().equals(Material.DIAMOND_PICKAXE) || pickaxe.getType().equals(Material.NETHERITE_PICKAXE)) {
					best = pickaxe;
				}
			}
			if(best.getType().equals(Material.DIAMOND_PICKAXE)) {
				if(pickaxe.getType().equals(Material.NETHERITE_PICKAXE)) {
					best = pickaxe;
				}
			}
			
			if(best != null) {
				if(best.getType().equals(Material.NETHERITE_PICKAXE)) {
					break;
				}
			}
		}
		return best;
	}
	
	/**
	 * Returns the first STONE_PICKAXE stack among the input items, or null if none.
	 */
	private ItemStack getStonePickaxe() {
		for(ItemStack stack : getInputItems()) {
			if(stack.getType().equals(Material.STONE_PICKAXE)) {
				return stack;
			}
		}
		return null;
	}
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.CLOCK));
		ings.add(new ItemStack(Material.DISPENSER));
		ings.add(new ItemStack(Material.SMOOTH_STONE,7));
		// A throwaway device with a null location exists only to supply the item stack used as the
		// recipe result.
		RecipeUtils.addDefaultRecipe(new AutoBreaker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
