/*
 * Runs a grid connector block: on each action it draws its action power from its grid when the
 * grid can cover it, then draws particle links while a player holding the Wire Tool is close. Its
 * 27-slot UI shows grid statistics in slot 13 and the upgrade button in slot 8, with gold panes
 * everywhere else. A click on slot 8 goes to pylonUpgradeClick. That method takes the next-tier
 * item from the player, removes this device, returns its item and places the upgraded device on
 * the same location.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * The basic grid connector: devices in its range join its grid, and pylons in each other's range
 * share one grid. Slot 8 of its UI upgrades it to a Power Pylon Mk2.
 */
public class PowerPylon extends Device {

	private static final long serialVersionUID = -3923232797254450001L;

	public PowerPylon(Location loc) {
		super(loc);
		setMaterial("LIGHTNING_ROD");
		deviceName = "Power Pylon";
		setActionTimer(6);
		setActionPower(1);
		setOpenable(true);
		// Grid range 10 matches the "within 10 blocks" line of the item lore.
		setGridRange(10);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
	}

	/**
	 * Generators whose power counts as renewable in the pylon statistics.
	 */
	public static boolean isReneweable(String deviceName) {
		// Matching is exact and case-sensitive, and a null name gives false.
		return deviceName != null && (deviceName.equals("Solar Panel") || deviceName.equals("Wind Turbine")
				|| deviceName.equals("Geothermal Generator") || deviceName.equals("Tidal Generator"));
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Connects devices within 10 blocks to a power grid.");
		lore.add("- Pylons within range of each other share one grid.");
		return lore;
	}

	@Override
	public void updateUI() {
		ArrayList<String> gridInfo = new ArrayList<String>();
		PowerGrid grid = getGrid();
		if (grid != null) {
			gridInfo.add(MineUtil.colon(" Power Production", MineItems.getEnergyIcon() + grid.getLastGenerate()));
			gridInfo.add(MineUtil.colon(" Power Usage", MineItems.getEnergyIcon() + grid.getLastConsume()));
			gridInfo.add(MineUtil.colon(" Stored Power", MineItems.getEnergyIcon() + grid.batteryPower() + "/" + MineItems.getEnergyIcon() + grid.batteryMaxCapacity()));
			gridInfo.add(MineUtil.colon(" Connections", grid.gridSize() + ""));
			gridInfo.add(MineUtil.colon(" Grid Score", grid.getGridScore() + ""));
		} else {
			gridInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Information", gridInfo);

		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		inv.setItem(8, createUpgradeStack());
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills slots 0 through 26 except 13 and 8, so the inventory must have at least 27 slots.
		for (int i = 0; i <= 26; i++) {
			if (i != 13 && i != 8) {
				inv.setItem(i, gPane);
			}
		}
	}

	@Override
	public void action() {
		if (getGrid() != null) {
			// Power is only taken when the whole amount is available; otherwise nothing is drawn,
			// and the visual check below still runs.
			if (getGrid().hasPower(getActionPower())) {
				getGrid().consumePower(this, getActionPower());
			}
		}
		checkPylonVisualUpdate();
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		pylonUpgradeClick(getLocation(), getFacing(), event);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.LIGHTNING_ROD, 1.0);
	}

	/**
	 * Name of the device this pylon upgrades into, or null at the last tier.
	 */
	private String upgradeName() {
		// Any device name other than exactly "Power Pylon" has no next tier.
		if ("Power Pylon".equals(deviceName)) {
			return "Power Pylon Mk2";
		}
		return null;
	}

	/**
	 * Slot 8: the next tier's item with how to upgrade, or a note that this is the last tier.
	 */
	public ItemStack createUpgradeStack() {
		String next = upgradeName();
		if (next == null) {
			return TUItems.createItem(Material.BARRIER, MineItems.whiteBold() + "Upgrade", TUItems.basicLore(ChatColor.GRAY + " This pylon is fully upgraded."));
		}
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Upgrade To", next));
		lore.add(ChatColor.GRAY + " Click with a " + next + " in your inventory.");
		return TUItems.createItem(Material.NETHER_STAR, MineItems.whiteBold() + "Upgrade", lore);
	}

	/**
	 * A click on slot 8 swaps this pylon for the next tier, taking one of that device from the
	 * player's inventory and giving this pylon's item back. The new block keeps the given facing.
	 */
	public void pylonUpgradeClick(Location loc, BlockFace facing, InventoryClickEvent event) {
		// Clicks on any other slot, or on a pylon without a location, do nothing.
		if (event.getSlot() != 8 || loc == null) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		String next = upgradeName();
		if (next == null) {
			return;
		}
		// The required item is recognised by the string stored under the plugin's "mt-device" key,
		// which must equal the next tier's name; the first matching slot wins.
		NamespacedKey key = new NamespacedKey(MineMain.getPlugin(), "mt-device");
		Inventory pinv = player.getInventory();
		int found = -1;
		for (int i = 0; i < pinv.getSize(); i++) {
			ItemStack stack = pinv.getItem(i);
			if (stack != null && stack.hasItemMeta() && next.equals(stack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING))) {
				found = i;
				break;
			}
		}
		if (found == -1) {
			MineUtil.sendWarning(player, "You need a " + next + " in your inventory to upgrade this pylon.");
			return;
		}
		ItemStack cost = pinv.getItem(found);
		// One item is paid: a stack of 3 becomes 2, and a stack of 1 leaves the slot empty.
		cost.setAmount(cost.getAmount() - 1);
		pinv.setItem(found, cost.getAmount() > 0 ? cost : null);

		player.closeInventory();
		// The device stack is read before removeDevice, while this pylon still exists.
		ItemStack old = getDeviceStack();
		removeDevice(false);
		// addItem returns the items that did not fit; those are dropped at the pylon so the old
		// item is never lost.
		for (ItemStack left : pinv.addItem(old).values()) {
			loc.getWorld().dropItemNaturally(loc, left);
		}

		PowerPylonMk2 upgraded = new PowerPylonMk2(loc);
		upgraded.setPlacerUUID(getPlacerUUID());
		BlockData data = loc.getBlock().getBlockData();
		// The facing is applied only when the block is directional and allows that face; otherwise
		// the block keeps its current data.
		if (data instanceof Directional && ((Directional) data).getFaces().contains(facing)) {
			((Directional) data).setFacing(facing);
			loc.getBlock().setBlockData(data);
		}
		upgraded.postCreate(true);
		MineUtil.sendMessage(player, "The pylon has been upgraded to a " + next + "!");
		player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.5f, 1.2f);
	}

	/**
	 * While a player near the pylon holds the Wire Tool, particle lines show which devices joined
	 * the grid through this pylon.
	 */
	public void checkPylonVisualUpdate() {
		Location loc = getLocationREADONLY();
		if (loc == null || getGrid() == null) {
			return;
		}
		// Compared against squared distances to avoid square roots: a far distance of 50 gives
		// 2500.
		double range = (double) MineMain.farDistance * MineMain.farDistance;
		boolean wireNear = false;
		for (Player player : loc.getWorld().getPlayers()) {
			if (player.getLocation().distanceSquared(loc) <= range && MineItems.isIndustrialItem(player.getInventory().getItemInMainHand(), "Wire Tool")) {
				wireNear = true;
				break;
			}
		}
		if (!wireNear) {
			return;
		}
		Location from = loc.clone().add(0.5, 1, 0.5);
		HashMap<Device, Device> connected = getGrid().getConnectedDevices();
		for (Device device : connected.keySet()) {
			// The map pairs each device with the device it joined through; only the pairs that
			// point at this exact pylon are drawn.
			if (connected.get(device) == this) {
				MineUtil.spawnParticleLine(from, device.getLocation().add(0.5, 1, 0.5), Particle.ELECTRIC_SPARK, 1, 0.5);
			}
		}
	}
}
