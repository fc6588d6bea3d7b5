/*
 * Keeps a single piped-in input tank, whose liquid type follows the selected recipe, and a
 * separate products map. Recipe changes from the UI swap the input tank's type. Each action first
 * checks the neighbouring pipe lines, then pushes the stored products to connected devices. It
 * then checks power, input and output room before turning 20 units of input into the recipe's
 * products.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Liquids.PipeLine;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Turns one liquid into others by the selected recipe (clicked through in its UI). The input
 * liquid arrives through pipes like any tank; the products are kept apart from the liquid map
 * (so pipes do not fill them) and pushed out through the connected pipes to devices that take
 * them.
 */
public class OilRefinery extends Device {

	private static final long serialVersionUID = 4419920374450817233L;
	private static String classSpacedNamed = "Oil Refinery";

	private static final String[] RECIPES = {"Oil Cracking", "Heavy Oil Cracking", "Light Oil Cracking", "Lubricant", "Sulfuric Acid"};
	private static final int INPUT_TANK = 200;
	private static final int OUTPUT_TANK = 200;

	private String recipeName = RECIPES[0];
	/**
	 * Stored amount of each product. A missing key means 0, and action keeps each amount at or
	 * below OUTPUT_TANK.
	 */
	private HashMap<LiquidType, Integer> products = new HashMap<LiquidType, Integer>();

	public OilRefinery(Location loc) {
		super(loc);
		setMaterial("LODESTONE");
		deviceName = classSpacedNamed;
		setActionTimer(2);
		setGridRange(5);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		setRefreshInv(true);
		setIdlePower(1);
		setActionPower(5);
		setPollutionGen(5);
		// Registers the input tank for the starting recipe, Oil Cracking, so that pipes can fill
		// it with oil.
		addLiquidType(getInputLiquid(), INPUT_TANK);
		updateDeviceHeadItem();
	}

	@Override
	public int getGridScore() {return 5;}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Refines oil and its products through pipes.");
		lore.add("- Oil cracking gives petrol, heavy and light oil.");
		lore.add("- Heavy and light oil can be cracked further.");
		lore.add("- Also makes lubricant and sulfuric acid.");
		lore.add("- Click the recipe in its menu to change it.");
		return lore;
	}

	public String getRecipeName() {
		return recipeName;
	}

	/**
	 * The liquid the selected recipe uses up.
	 */
	public LiquidType getInputLiquid() {
		// Lubricant and Heavy Oil Cracking both take heavy oil; any name not listed falls back to
		// oil.
		switch (recipeName) {
			case "Heavy Oil Cracking": return LiquidType.HEAVYOIL;
			case "Light Oil Cracking": return LiquidType.LIGHTOIL;
			case "Lubricant": return LiquidType.HEAVYOIL;
			case "Sulfuric Acid": return LiquidType.PETROL;
			default: return LiquidType.OIL;
		}
	}

	private int getInputAmount() {
		return 20;
	}

	/**
	 * Products of one action of the selected recipe.
	 */
	private LinkedHashMap<LiquidType, Integer> getOutputs() {
		LinkedHashMap<LiquidType, Integer> outputs = new LinkedHashMap<LiquidType, Integer>();
		switch (recipeName) {
			case "Heavy Oil Cracking": outputs.put(LiquidType.LIGHTOIL, 15); break;
			case "Light Oil Cracking": outputs.put(LiquidType.PETROL, 15); break;
			case "Lubricant": outputs.put(LiquidType.LUBRICANT, 20); break;
			case "Sulfuric Acid": outputs.put(LiquidType.SULFURIC_ACID, 20); break;
			default:
				outputs.put(LiquidType.PETROL, 10);
				outputs.put(LiquidType.HEAVYOIL, 5);
				outputs.put(LiquidType.LIGHTOIL, 5);
				break;
		}
		return outputs;
	}

	private void nextRecipe() {
		// The tank of the old input is removed before the name changes, because getInputLiquid
		// reads recipeName.
		removeLiquidType(getInputLiquid());
		int index = 0;
		for (int i = 0; i < RECIPES.length; i++) {
			if (RECIPES[i].equals(recipeName)) index = i;
		}
		// The index wraps around, so after Sulfuric Acid (index 4) the recipe goes back to Oil
		// Cracking. If the name were not in the list, the index would stay 0 and the next recipe
		// would be Heavy Oil Cracking.
		recipeName = RECIPES[(index + 1) % RECIPES.length];
		addLiquidType(getInputLiquid(), INPUT_TANK);
	}

	@Override
	public void updateUI() {
		Inventory inv = getInventory();
		ItemStack pane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++) {
			inv.setItem(i, pane);
		}
		ArrayList<String> inLore = new ArrayList<String>();
		inLore.add(MineUtil.colon(" " + getInputLiquid(), getStoredLiquid(getInputLiquid()) + "/" + getMaxLiquid(getInputLiquid())));
		inLore.add(MineUtil.colon(" Uses", getInputAmount() + " per action"));
		inv.setItem(11, TUItems.createItem(Material.BUCKET, MineItems.whiteBold() + "Input", inLore));

		ArrayList<String> recipeLore = new ArrayList<String>();
		recipeLore.add(MineUtil.colon(" Recipe", recipeName));
		for (LiquidType type : getOutputs().keySet()) {
			recipeLore.add(ChatColor.GRAY + "  - " + getOutputs().get(type) + " " + type);
		}
		if (!getFailReason().equals("None")) {
			recipeLore.add(ChatColor.RED + " - " + getFailReason());
		}
		recipeLore.add(" ");
		recipeLore.add(MineUtil.colon(" Click", "Change Recipe"));
		inv.setItem(13, TUItems.createItem(Material.BLAST_FURNACE, MineItems.goldBold() + "Refinery Recipe", recipeLore));

		ArrayList<String> outLore = new ArrayList<String>();
		// Lists every type that is either stored or made by the current recipe, so products left
		// over from an earlier recipe still show.
		for (LiquidType type : LiquidType.values()) {
			int amount = products.getOrDefault(type, 0);
			if (amount > 0 || getOutputs().containsKey(type)) {
				outLore.add(MineUtil.colon(" " + type, amount + "/" + OUTPUT_TANK));
			}
		}
		inv.setItem(15, TUItems.createItem(Material.WATER_BUCKET, MineItems.whiteBold() + "Output", outLore));
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Only slot 13, the recipe item, reacts to a click; the clicker is cast to Player.
		if (event.getSlot() == 13) {
			Player player = (Player) event.getWhoClicked();
			nextRecipe();
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			updateUI();
		}
	}

	@Override
	public void action() {
		// Pipe lines are checked on all six sides before the power check, so they are kept up to
		// date even when the refinery is unpowered.
		for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
			PipeLine.pipeLineCheck(block);
		}
		if (!isPowered()) {setFailReason("Need Power"); return;}

		// Products are pushed even when the grid lacks the action power, as long as the refinery
		// is powered at all.
		pushProducts();

		if (!getGrid().hasPower(getActionPower())) {setFailReason("Not enough power"); return;}
		if (!hasLiquid(getInputLiquid(), getInputAmount())) {setFailReason("Needs " + getInputAmount() + " " + getInputLiquid()); return;}
		LinkedHashMap<LiquidType, Integer> outputs = getOutputs();
		for (LiquidType type : outputs.keySet()) {
			// Refuses to run when any single product would go over the tank. For example, 195
			// petrol plus 10 from oil cracking is 205, which is over 200, so the action stops with
			// "Output Full".
			if (products.getOrDefault(type, 0) + outputs.get(type) > OUTPUT_TANK) {setFailReason("Output Full"); return;}
		}
		removeLiquid(getInputLiquid(), getInputAmount());
		for (LiquidType type : outputs.keySet()) {
			products.put(type, products.getOrDefault(type, 0) + outputs.get(type));
		}
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		createPollution(true);
	}

	/**
	 * Transient, so it is null after loading and is rebuilt lazily in pushProducts.
	 */
	private transient HashMap<LiquidType, HashSet<Device>> cachedDevices = null;

	/**
	 * Shares every stored product evenly between the connected devices that take it, as the
	 * boiler does with steam.
	 */
	private void pushProducts() {
		if (cachedDevices == null) cachedDevices = new HashMap<LiquidType, HashSet<Device>>();
		// While a player is within 64 blocks, connected devices are looked up again on every push;
		// otherwise the cached set is reused.
		boolean rescan = TUMaths.isPlayerNearby(getLocation(), 64);
		for (LiquidType type : new ArrayList<LiquidType>(products.keySet())) {
			int stored = products.getOrDefault(type, 0);
			if (stored <= 0) continue;
			HashSet<Device> devices = cachedDevices.get(type);
			if (rescan || devices == null) {
				devices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), type);
				cachedDevices.put(type, devices);
			}
			for (Device device : new HashSet<Device>(devices)) {
				// Removed devices and the refinery itself are dropped from the cached set.
				if (device.isRemoved() || device.equals(this)) devices.remove(device);
			}
			if (devices.isEmpty()) continue;
			int each = stored / devices.size();
			// When there are more devices than units, the share would be 0. In that case the first
			// device with room takes everything. For example, 2 units and 3 devices gives each =
			// 2.
			if (each <= 0) each = stored;
			boolean given = false;
			for (Device device : devices) {
				if (stored <= 0) break;
				int room = device.getMaxLiquid(type) - device.getStoredLiquid(type);
				// Each device gets at most its free room, its share and what is still stored. A
				// device that is full leaves its share in the refinery for the next push.
				int give = Math.min(Math.min(room, each), stored);
				if (give > 0) {
					device.addLiquid(type, give);
					stored -= give;
					given = true;
				}
			}
			products.put(type, stored);
			if (given) {
				for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
					if (Pipe.isPipe(block)) {
						// The pipe object is read from the block's "MT-Pipe" metadata; the isPipe
						// check comes first.
						Pipe pipe = (Pipe) block.getMetadata("MT-Pipe").get(0).value();
						pipe.getLine().addLiquidType(type);
						pipe.getLine().decorTickPipeLine();
					}
				}
			}
		}
	}

	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 10));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 5));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 10));
		ings.add(new ItemStack(Material.BLAST_FURNACE));
		RecipeUtils.addDefaultRecipe(new OilRefinery(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}
