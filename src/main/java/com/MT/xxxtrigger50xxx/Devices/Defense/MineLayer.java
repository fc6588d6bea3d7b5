/*
 * Dispenser device that takes Land Mine items from its inputs and registers mines in the
 * SuperChunk data on a grid of spots 16 blocks ahead of its facing. The facing is read once in the
 * constructor and kept as a string. Each action needs a grid with enough power for the action. It
 * then takes the first valid Land Mine stack and asks getOpenMineLocation for a free surface spot.
 * It adds a mine there under the placer's UUID and removes one item from the stack. Otherwise it
 * records a fail reason.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.ItemStack;

public class MineLayer extends Device{
	
	private static final long serialVersionUID = 8881974022228037011L;
	
	public MineLayer(Location loc){
		super(loc);
		setMaterial("DISPENSER");
		deviceName = "Mine Layer";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		// A null location is used for template instances; face then stays null, and such an
		// instance must not act.
		if(loc != null){
			Block block = this.getLocation().getBlock();
			Directional dis = (Directional) block.getBlockData();
			face = dis.getFacing().toString();
		}
	}

	/**
	 * Holds the name of a BlockFace, read back with valueOf. Rotating the block later does not
	 * change it.
	 */
	private String face;
	
	public ArrayList<String> stackDescription() {
    	ArrayList<String> lore = new ArrayList<String>();
    	lore.add("- Scatters land mines in front of it.");
    	lore.add("- Uses land mines from the input slots.");
    	lore.add("- Scatters landmines evenly 16 blocks in front of it.");
    	lore.add("- Spaces them out in a 9x9 area");
    	lore.add("- Direction is based on facing direction.");
    	return lore;
	}
	
	public void updateUI() {
		useAutoUI();
	}

	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.STONE_PRESSURE_PLATE, 1.0);
	}

	@Override
	public void action() {
		if(getGrid() == null){
			return;
		}
		if(getGrid().hasPower(this.getActionPower())){
			ItemStack mine = null;
			for(ItemStack stack : this.getInputItems()){
				if(!TUItems.isValid(stack)){
					continue;
				}
				// Invalid stacks are skipped first; the first stack that is a "Land Mine"
				// industrial item is used.
				if(MineItems.isIndustrialItem(stack, "Land Mine")){
					mine = stack;
					break;
				}
			}
			if(mine != null){
				Location loc = getOpenMineLocation();
				if(loc != null){
					SuperChunk sc = SuperChunk.getSuperChunk(loc);
					// The placer UUID string must be set and well formed, or UUID.fromString
					// throws before the mine is added or the stack is changed.
					sc.addLandMine(loc, UUID.fromString(getPlacerUUIDString()));
					this.logItem(mine, -1);
					// One mine is used per action, and the log entry records the same -1.
					mine.setAmount(mine.getAmount() - 1);
					if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance)) {
						this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_STONE_PRESSURE_PLATE_CLICK_ON, 0.5F, 0.8F);
					}
				}
				else{
					setFailReason("No open mine spot");
				}
			}
			else{
				setFailReason("Missing landmines");
			}
		}
	}
	
	private Location getOpenMineLocation(){
		BlockFace facing = BlockFace.valueOf(face);
		Block block = this.getLocation().getBlock();
		// Moves 16 blocks ahead in the stored facing to find the centre of the minefield.
		for(int i = 0; i < 16; i++){
			block = block.getRelative(facing);
		}
		// x and z each take 5 values (−9, −5, −1, +3, +7 from the centre), so 25 spots 4 blocks
		// apart are checked. The search goes x then z and returns the first that fits.
		for(int x = block.getX() - 9; x < block.getX() + 9; x += 4){
			for(int z = block.getZ() - 9; z < block.getZ() + 9; z += 4){
				// Y of 0 is a placeholder; getHighestBlockAt uses only x and z, and the +1 picks
				// the space above the surface.
				Location mineLoc = new Location(block.getWorld(), x, 0, z);
				Location topLoc = mineLoc.getWorld().getHighestBlockAt(mineLoc).getLocation().add(0, 1, 0);
				// A spot is skipped when its height differs from the centre block by more than 6,
				// e.g. centre y 64 and surface spot y 71, or when a mine is already there.
				if(Math.abs(block.getY() - topLoc.getY()) <= 6 && !SuperChunk.getSuperChunk(topLoc).hasLandMine(topLoc)){
					return topLoc;
				}
			}
		}
		// Null means all 25 spots are taken or out of height range, which action reports as "No
		// open mine spot".
		return null;
	}

	@Override
	public int getGridScore(){
		return 2;
	}
}
