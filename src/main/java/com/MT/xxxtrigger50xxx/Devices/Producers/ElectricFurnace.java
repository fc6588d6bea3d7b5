/*
 * Runs a grid-powered furnace whose working inventory lives in a detached Furnace block state
 * rather than in the world block, so smelting, the fuel display and cook progress are all driven
 * by action(). Each action takes one tick off a fake burn time and advances the cook arrow through
 * updateArrow. Then, if the grid can pay the action power and the input has a result with room in
 * the output, it refills the burn time and charges power. The fuel slot only ever shows a status
 * stack. cleanup saves the slots and burn time into serialisable fields that createFurnace
 * restores, and visualUpdate copies the burn time onto the real block for nearby players.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * A basic implementation of a furnace, except without fuel
 * powering and instead drawing power from the grid
 * Gets power first, then (if avail) smelting, then fuel 
 *
 */
public class ElectricFurnace extends Device{

	private static final long serialVersionUID = 4286610198705481795L;

	/**
	 * Real block state in the world, fetched only while a player is within 32 blocks and dropped
	 * otherwise; it only receives the burn time, so the block looks lit.
	 */
	private transient Furnace visualFurnace;
	/**
	 * Detached block state that holds the working inventory and timers; it is transient, so
	 * createFurnace rebuilds it after loading from smeltingString, resultString and lastFuel.
	 */
	private transient Furnace furnace;

	/**
	 * Serialised copies of the input and output stacks, written by cleanup and read, then cleared,
	 * by createFurnace.
	 */
	private String smeltingString;
	private String resultString;

	public ElectricFurnace(Location loc) {
		super(loc);
		setMaterial("FURNACE");
		deviceName = "Electric Furnace";
		setActionTimer(1);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(15);
		setOpenable(true);
		setStoreForm(false);
		setUseUI(true);
		// Slots 0 and 2 are the input and output of a furnace inventory; slot 1, the fuel slot, is
		// left out because action fills it with a status stack.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(2);
		setClickableSlots(slots);
		setPollutionGen(3);
	}

	@Override
	public int getGridScore() {
		return 3;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor+"- Uses power from the grid to smelt items.");
		lore.add(MineItems.descColor+"- Behaves like a normal furnace otherwise.");
		return lore;
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void cleanup(){

		// Snapshots the transient furnace into serialisable fields; an empty slot leaves its
		// string as it was, which after createFurnace is null.
		if(getFurnace() != null){

			if(getFurnace().getInventory().getSmelting() != null){
				smeltingString = TUItems.createStackString(getFurnace().getInventory().getSmelting());
			}
			if(getFurnace().getInventory().getResult() != null){
				resultString = TUItems.createStackString(getFurnace().getInventory().getResult());
			}
			lastFuel = getFurnace().getBurnTime();
		}

	} 

	@Override
	public void action() {
		if(furnace == null){
			createFurnace(materialType);
		}
		if(getGrid() != null){
			boolean reset = false;
			//decrement fake furnace
			if(furnace.getBurnTime() > 0){
				furnace.setBurnTime((short) (furnace.getBurnTime() -1));

				updateArrow();

				lastFuel = getFurnace().getBurnTime();
			}
			//then check power + grow fuel
			if(getGrid().hasPower(getActionPower())){
				if(TUItems.isValid(furnace.getInventory().getSmelting())){
					if(getSmeltingResult(furnace.getInventory().getSmelting()) != null){
						boolean hasSpace = furnace.getInventory().getResult() == null;
						if(!hasSpace){
							// The result must be the input's product, with room for one more.
							hasSpace = getSmeltingResult(furnace.getInventory().getSmelting()).isSimilar(furnace.getInventory().getResult())
									&& furnace.getInventory().getResult().getAmount() < furnace.getInventory().getResult().getMaxStackSize();
						}
						if(hasSpace){
							// Refilling to 200 on each powered action keeps burn time above zero,
							// so the arrow keeps advancing on the next action; power is charged
							// per action, not per item.
							furnace.setBurnTime((short) 200);
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							//set a fancy fuel display
							furnace.getInventory().setFuel(haveFuelStack);
						}else{
							//no space, show it and reset the burn time
							furnace.getInventory().setFuel(outFullStack);
							reset = true;
						}
					}else{
						furnace.getInventory().setFuel(notSmeltableStack);
						reset = true;
					}
				}else{
					furnace.getInventory().setFuel(noOreStack);
					reset = true;
				}
			}else{
				reset = true;
				furnace.getInventory().setFuel(noPowerStack);
			}

			// Clearing burn time and arrow means a stalled furnace restarts its cook progress from
			// zero once it can run again.
			if(reset){
				furnace.setBurnTime((short) 0);
				arrow = 0;
				updateArrow();
			}
			visualUpdate(TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance));
		}else{
			// Without a grid the furnace only shows No Power; burn time is not decremented and the
			// arrow does not move.
			furnace.getInventory().setFuel(noPowerStack);
		}
	}

	@Override
	public Inventory getInventory() {
		// Builds the furnace on demand, so the inventory can be opened before the first action.
		if(furnace == null){
			createFurnace(materialType);
		}
		return getFurnace().getInventory();
	}

	@Override
	public void visualUpdate(boolean nearby){
		if(nearby){
			if(furnace == null){
				return;
			}
			// The world block is refreshed only while a player is within 32 blocks; otherwise the
			// cached state is dropped so it is fetched fresh next time.
			if(MinetorioListener.isPlayerNearbyOPT(getLocation(), 32)){
				if(visualFurnace == null){
					visualFurnace = (Furnace)getLocation().getBlock().getState();
				}
				visualFurnace.setBurnTime(furnace.getBurnTime());
				visualFurnace.update();
			}else{
				visualFurnace = null;
			}
		}
	}

	private short lastFuel = 0;

	public void createFurnace(Material furnaceType){
		// The state is made from block data, not from the world block, so its inventory is not
		// tied to the world until cleanup saves it.
		furnace = (Furnace) Bukkit.createBlockData(furnaceType).createBlockState();
		furnace.setCustomName(MineItems.goldBold()+deviceName);

		furnace.setCookTimeTotal(10);
		furnace.setBurnTime(lastFuel);
		updateArrow();

		if(smeltingString != null){
			furnace.getInventory().setSmelting(TUItems.createStackFromString(smeltingString));
		}
		if(resultString != null){
			furnace.getInventory().setResult(TUItems.createStackFromString(resultString));
		}

		// Cleared after the restore so a later cleanup with empty slots does not bring back stale
		// stacks.
		smeltingString = null;
		resultString = null;

		furnace.getInventory().setFuel(noPowerStack);
	}

	public Furnace getFurnace() {
		return furnace;
	}

	private short arrow = 0;
	public short arrowMax = 10;

	/**
	 * Advances cook progress by one step per call and turns one input into one output once arrow
	 * passes arrowMax. Example with arrowMax 10 and steady power: arrow goes from 1 to 10 over ten
	 * actions, the eleventh makes it 11, which resets it to 0 and moves one item, so one item per
	 * 11 actions.
	 */
	private void updateArrow(){
		// An arrowMax of 0 is replaced with 5 for blast furnaces and smokers and with 10
		// otherwise.
		if(arrowMax == 0){
			arrowMax = 10;
			if(materialType.equals(Material.BLAST_FURNACE) || materialType.equals(Material.SMOKER)){
				arrowMax = 5;
			}
		}
		FurnaceInventory vFurnace = furnace.getInventory();

		if(vFurnace.getSmelting() != null && !vFurnace.getSmelting().getType().equals(Material.AIR)){
			//check if can smelt
			ItemStack smelted = getSmeltingResult(vFurnace.getSmelting());
			if(smelted != null){
				arrow++;
			}else{
				arrow = 0;
			}
			//if no fuel, clear
			if(furnace.getBurnTime() == 0){
				arrow = 0;
			}
			//then if can smelt, and have space rest cook rate
			if(arrow > arrowMax){
				arrow = 0;
				//if no result slot, or still can add
				if(vFurnace.getResult() == null || vFurnace.getResult().getAmount() < vFurnace.getResult().getMaxStackSize()){
					//try to smelt
					if(smelted != null){
						if((vFurnace.getResult() != null && smelted.isSimilar(vFurnace.getResult())) || vFurnace.getResult() == null){
							if(vFurnace.getResult() == null){
								vFurnace.setResult(smelted);
								logItem(smelted, 1);
							}else{
								vFurnace.getResult().setAmount(vFurnace.getResult().getAmount()+1);
								logItem(vFurnace.getResult(), 1);
							}
							logItem(vFurnace.getSmelting(), -1);
							vFurnace.getSmelting().setAmount(vFurnace.getSmelting().getAmount()-1);
						}
					}else{
						TUMaths.dm("No smelting result for : "+vFurnace.getSmelting());
					}
				}
			}
		}
		//set smelt timing
		furnace.setCookTimeTotal(arrowMax);
		furnace.setCookTime(arrow);
	}


	//hash -> item, item
	private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<ItemStack, ItemStack>();
	/**
	 * Every furnace recipe from the server's recipe iterator. Results found in them are cached in
	 * the map above, but inputs with no recipe are not stored, so they are searched again on every
	 * call.
	 */
	private static HashSet<FurnaceRecipe> cachedSmeltingRecipes = new HashSet<FurnaceRecipe>();
	/**
	 * Zero means the cache is not built yet; if the server has no furnace recipes it stays zero,
	 * and the cache is rebuilt on each lookup.
	 */
	private static int smeltingCacheSize = 0;

	@SuppressWarnings("deprecation")
	private static void buildSmeltingCache(){
		cachedSmeltingRecipes.clear();
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while(iter.hasNext()){
			Recipe recipe = iter.next();
			if(recipe instanceof FurnaceRecipe fr){
				cachedSmeltingRecipes.add(fr);
			}
		}
		// Every log in the burnable-logs tag is mapped straight to charcoal, so those inputs never
		// search the recipe set.
		for(Material mat: Material.values()){
			if(Tag.LOGS_THAT_BURN.isTagged(mat)){
				furnaceSmeltingResults.put(new ItemStack(mat), new ItemStack(Material.CHARCOAL));
			}
		}
		smeltingCacheSize = cachedSmeltingRecipes.size();
	}

	@SuppressWarnings("deprecation")
	public ItemStack getSmeltingResult(ItemStack input){
		if(smeltingCacheSize == 0){
			buildSmeltingCache();
		}
		// Keyed by a one-item copy, so the amount and later changes of the slot's stack do not matter.
		input = input.clone();
		input.setAmount(1);
		if(furnaceSmeltingResults.containsKey(input)){
			return furnaceSmeltingResults.get(input);
		}else{
			ItemStack result = null;
			// The first recipe whose input is similar wins, and its result stack is returned and
			// cached as it is.
			for(FurnaceRecipe fr : new HashSet<FurnaceRecipe>(cachedSmeltingRecipes)){
				ItemStack recipeInput = fr.getInput();
				// A recipe whose input is sand is compared through a plain one-item SAND stack
				// instead of the recipe's own input stack.
				if(recipeInput.getType().equals(Material.SAND)){
					recipeInput = new ItemStack(Material.SAND);
				}
				if(recipeInput.isSimilar(input)){
					result = fr.getResult();
					break;
				}
			}
			if(result != null){
				furnaceSmeltingResults.put(input, result);
			}
			return result;
		}
	}

	//furnace stacks
	private static ItemStack haveFuelStack = TUItems.setModelData(TUItems.createItem(Material.GREEN_CONCRETE, ChatColor.GREEN+""+ChatColor.BOLD+"Smelting"), 9537);
	private static ItemStack outFullStack = TUItems.setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"No Output Space"), 9538);
	private static ItemStack noPowerStack = TUItems.setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"No Power"), 9538);
	private static ItemStack noOreStack = TUItems.setModelData(TUItems.createItem(Material.RED_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"Nothing To Smelt"), 9538);
	private static ItemStack notSmeltableStack = TUItems.setModelData(TUItems.createItem(Material.ORANGE_CONCRETE, ChatColor.RED+""+ChatColor.BOLD+"Cannot Smelt This"), 9538);

}
