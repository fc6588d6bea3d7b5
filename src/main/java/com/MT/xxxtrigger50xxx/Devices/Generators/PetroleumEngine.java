/*
 * Turns stored petrol into grid power on each action tick while the device is attached to a grid.
 * Each tick with at least 10 units stored, 10 are removed and the base power generation times an
 * efficiency factor is added to the grid. Grindstones beside the block raise that factor. Players
 * nearby see the furnace burning and hear smoke, and anyone with its inventory open sees the
 * stored petrol level in the result slot.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

public class PetroleumEngine extends Device{	

	private static final long serialVersionUID = -3929409797254451315L;

	
	/**
	 * Facing of the block, read on the first fuelled tick while null; being transient, it is read
	 * again after deserialization.
	 */
	transient private BlockFace faceDir;
	
	public PetroleumEngine(Location loc) {
		super(loc);
		setMaterial("BLAST_FURNACE");
		deviceName = "Petroleum Engine";
		
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		
		addLiquidType(LiquidType.PETROL, 100);
		
		setPowerGen(60);
		
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		setClickableSlots(slots);
		
		setPollutionGen(20);
		
		updateDeviceHeadItem();
		
		displayRotationOffset = 180;
	}
	
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.RED + "- 10\uD83D\uDCA7");
		lore.add("- Convert petroleum into energy.");
		lore.add("- Requires petroleum piping connection.");
		
		lore.add("- Placing grindstones on the left and right");
		lore.add("- Will increase power efficiency");
		
		return lore;
	}
	
	public void updateUI() {
		
	}
	
	public void action() {
		if(getGrid() != null) {
			
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance);
			boolean playerReallyClose = TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance);
			
			Block block = getLocation().getBlock();
			BlastFurnace state = null;
			
			// Cleared first so the device reports not producing whenever the petrol check below
			// fails.
			setProducingPower(false);
			
			// Needs a full 10-unit charge: with 9 stored, nothing is consumed and no power is
			// added.
			if(getStoredLiquid(LiquidType.PETROL) >= 10) {
				if(playerNear) {
					// Burn time is only refreshed when a player is near, and the fetched state is
					// kept for reuse in the viewer check below.
					state = (BlastFurnace) block.getState();
					state.setBurnTime((short)30);
					state.update();
				}
				if(faceDir == null) {
					BlastFurnace smoker = (BlastFurnace) block.getState();
					Directional directionalData = (Directional) smoker.getBlockData();
					faceDir = directionalData.getFacing();
				}
				removeLiquid(LiquidType.PETROL, 10);
				
				// Base factor with no grindstones; each side grindstone adds 0.33. With the
				// generation of 60 set in the constructor, none gives (int)(60*0.34)=20 and one
				// gives (int)(60*0.67)=40.
				double eff = 0.34;
				
				if(playerReallyClose)block.getWorld().playSound(block.getLocation(), Sound.BLOCK_SMOKER_SMOKE, 1f, 1f);
				
				// Rotating the facing by 90 and by 270 reaches the two blocks beside the front,
				// one on each side.
				if(block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getType().equals(Material.GRINDSTONE)){
					eff+=0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getLocation(), playerNear);
				}
				if(block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getType().equals(Material.GRINDSTONE)){
					eff+=0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getLocation(), playerNear);
				}
				
				getGrid().addPower(this, (int) (getPowerGen()*eff) );
				setProducingPower(true);
			}
			
			if(playerReallyClose) {
				// Reuses the state fetched above when there was one, so getState is only called
				// again if the petrol branch skipped it.
				BlastFurnace smoker = state;
				if(smoker == null)smoker = (BlastFurnace) block.getState();
				// The result slot is only rewritten while someone views the inventory; it shows
				// stored/max petrol, such as 40/100.
				if(smoker.getInventory().getViewers().size() > 0) {
					ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Petroleum", getStoredLiquid(LiquidType.PETROL)+"/"+getMaxLiquid(LiquidType.PETROL)));
					smoker.getInventory().setResult(TUItems.setModelData(TUItems.createItem(Material.GLASS, MineItems.goldBold() + " Stored Petroleum", lore), 9529));
				}
			}
		}
	}
	
	/**
	 * Does nothing unless a player is near. Otherwise it schedules three tasks at delays of 0, 10
	 * and 20 ticks that share and shift the passed Location, starting one block up at the block
	 * centre. Each task moves it up 0.33, giving heights of 1.33, 1.66 and 1.99, and spawns one
	 * smoke particle unless the block there is solid.
	 */
	private void steamSmoke(Location loc, boolean nearby) {
		if(!nearby)return;
		loc.add(0.5, 1, 0.5);
		
		for(int i = 0; i < 3; i++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				
				@Override
				public void run() {
					loc.add(0,0.33,0);
					if(!loc.getBlock().getType().isSolid())loc.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 1, 0,0,0, 0.00000000001);
					
				}
			}, 10*i);
		}
	}
	
	@Override
	public int getGridScore() {
		return 2;
	}

}
