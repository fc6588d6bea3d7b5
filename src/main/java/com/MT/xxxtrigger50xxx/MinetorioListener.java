/*
 * Reacts to Bukkit events to place, use, guard and break the plug-in's devices, and keeps their
 * shared static state: the name-to-class registry, a map from opened inventories back to their
 * devices, per-player cooldown sets, pending Item Teleporter selections and a per-tick cache of
 * player locations. Placing reads a device name from the item's persistent data, checks the
 * registry and, when technology is on, the placer's research, then builds the device by
 * reflection. Right-clicks pass through Mover, tech cards, levers, tools, protection and sharing
 * checks before a device inventory is opened and recorded in openDevices. The click, drag and
 * close handlers use that map to guard which slots may change. Mover gets the first say in
 * placing, breaking and interacting.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Events.TUClickEvent;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belt;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Defense.MobBlocker;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;
import com.MT.xxxtrigger50xxx.Devices.Transport.HumanTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporter;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.PluginSupport.TownySupport;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * The plug-in's main listener and the registry of device classes: placing, using, clicking and
 * breaking devices, plus the cached "player nearby" checks devices use every tick.
 */
public class MinetorioListener implements Listener {

	/**
	 * Device name → class; filled by each device's addDevice() or by registerDevice.
	 */
	public static Map<String, Class<? extends Device>> deviceClasses = new LinkedHashMap<String, Class<? extends Device>>();

	/**
	 * Inventories opened from devices, so clicks find their device.
	 */
	private static HashMap<Inventory, Device> openDevices = new HashMap<Inventory, Device>();
	/**
	 * Players whose device right-clicks are ignored for now; a task scheduled by delayRightClick
	 * takes each entry out again.
	 */
	private static HashSet<UUID> rightClickDelay = new HashSet<UUID>();
	/**
	 * Players who just rode an elevator; each entry lasts 10 ticks, because a move or sneak event
	 * can fire several times during one jump or press.
	 */
	private static HashSet<UUID> elevatorCooldown = new HashSet<UUID>();
	/**
	 * The Item Teleporter each player picked with the wire tool and has not linked yet; the next
	 * wire click on a teleporter always takes the entry out.
	 */
	private static HashMap<UUID, ItemTeleporter> selectedItemTeleporters = new HashMap<UUID, ItemTeleporter>();

	/**
	 * Null means no list has been read this tick; getPlayerLocations fills it on first use.
	 */
	private static ArrayList<Location> playerLocations = null;

	/**
	 * Registers a device class that has no addDevice(): a template gives its name and item, and the
	 * item goes to the item menu under the category of the class's package.
	 */
	public static void registerDevice(Class<? extends Device> c) {
		// The template is built with a null location, so a device registered here must accept one
		// in its constructor. Any reflective failure is printed and the class stays unregistered.
		try {
			Device template = newDevice(c, null);
			deviceClasses.put(template.getName(), c);
			ItemMenu.registerDeviceStack(template.getName(), categoryOf(c), template.getDeviceStack(), false);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a device with its (Location) constructor, or (Location, boolean) for devices such as
	 * the Biter Nest that only have that one.
	 */
	static Device newDevice(Class<? extends Device> c, Location loc) throws ReflectiveOperationException {
		// getConstructor finds only public constructors. If neither shape exists, the second
		// lookup throws NoSuchMethodException, which the caller receives as a
		// ReflectiveOperationException.
		try {
			Constructor<? extends Device> constructor = c.getConstructor(Location.class);
			return constructor.newInstance(loc);
		} catch (NoSuchMethodException e) {
			// The boolean is always passed as false.
			return c.getConstructor(Location.class, boolean.class).newInstance(loc, false);
		}
	}

	/**
	 * Goes by the last package segment: a class in a package ending ".Transport" falls in
	 * LOGISTICS, one directly in ".Devices" in POWER, and any unmatched package in AUTOMATION.
	 */
	private static ItemMenu.Category categoryOf(Class<? extends Device> c) {
		String pack = c.getPackage().getName();
		if (pack.endsWith(".Generators") || pack.endsWith(".Devices")) {
			return ItemMenu.Category.POWER;
		}
		if (pack.endsWith(".Defense") || pack.endsWith(".Pollution")) {
			return ItemMenu.Category.DEFENSE;
		}
		if (pack.endsWith(".Manufactoring")) {
			return ItemMenu.Category.MANUFACTORING;
		}
		if (pack.endsWith(".Liquids") || pack.endsWith(".Transport") || pack.endsWith(".Spaceship")) {
			return ItemMenu.Category.LOGISTICS;
		}
		return ItemMenu.Category.AUTOMATION;
	}

	// ---------------------------------------------------------------- nearby checks

	/**
	 * Player locations, read once per server tick: the cache is dropped on the next tick.
	 */
	private static ArrayList<Location> getPlayerLocations() {
		// The first call in a tick reads every online player and schedules runTask, which runs on
		// the next tick and clears the cache; later calls in the same tick reuse the list, so its
		// positions can be one tick old.
		if (playerLocations == null) {
			ArrayList<Location> list = new ArrayList<Location>();
			for (Player player : Bukkit.getOnlinePlayers()) {
				list.add(player.getLocation());
			}
			playerLocations = list;
			Bukkit.getScheduler().runTask(MineMain.getPlugin(), () -> playerLocations = null);
		}
		return playerLocations;
	}

	/**
	 * Compares squared distances so no square root is taken: radius 4 gives 16, and a player
	 * offset by (2, 3, 0) has 13, so counts as nearby. Worlds are compared first because
	 * Location.distanceSquared throws for locations in different worlds.
	 */
	public static boolean isPlayerNearbyOPT(Location loc, double radius) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		double max = radius * radius;
		for (Location player : getPlayerLocations()) {
			if (loc.getWorld().equals(player.getWorld()) && player.distanceSquared(loc) <= max) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Height is ignored, so a player high above the spot still counts. Radius 10 gives 100;
	 * offsets dx 6 and dz 8 give 36 + 64 = 100, which is within.
	 */
	public static boolean isPlayerNearby2DOPT(Location loc, double radius) {
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		double max = radius * radius;
		for (Location player : getPlayerLocations()) {
			if (loc.getWorld().equals(player.getWorld())) {
				double dx = player.getX() - loc.getX();
				double dz = player.getZ() - loc.getZ();
				if (dx * dx + dz * dz <= max) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gives the same result as isPlayerNearby2DOPT.
	 */
	public static boolean isPlayerNearby2DOPTDEBUG(Location loc, double radius) {
		return isPlayerNearby2DOPT(loc, radius);
	}

	/**
	 * Within radius on each axis separately (a cube around the location).
	 */
	public static boolean isPlayerNearby1DOPT(Location loc, double radius) {
		// Radius 5 accepts a player offset by (5, 5, 5), although the straight-line distance there
		// is about 8.7.
		if (loc == null || loc.getWorld() == null) {
			return false;
		}
		for (Location player : getPlayerLocations()) {
			if (loc.getWorld().equals(player.getWorld()) && Math.abs(player.getX() - loc.getX()) <= radius
					&& Math.abs(player.getY() - loc.getY()) <= radius && Math.abs(player.getZ() - loc.getZ()) <= radius) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the device's placer may build at the location (town protection when Towny is used).
	 */
	public static boolean canBuild(Device device, Location loc) {
		// Without Towny every location is allowed.
		if (!TownySupport.usingTowny) {
			return true;
		}
		// Bukkit.getPlayer returns null for an offline placer; then only land outside any town
		// passes.
		Player placer = device.getPlacerUUID() == null ? null : Bukkit.getPlayer(device.getPlacerUUID());
		if (placer == null) {
			return TownySupport.getAPI().getTown(loc) == null;
		}
		return TownySupport.canOpenDevice(placer, loc);
	}

	/**
	 * The delay is in server ticks. Entries are a set, not a count, so after repeated calls the
	 * first scheduled removal already lifts the delay.
	 */
	public static void delayRightClick(Player player, int ticks) {
		UUID id = player.getUniqueId();
		rightClickDelay.add(id);
		Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> rightClickDelay.remove(id), ticks);
	}

	/**
	 * The name stored under the "mt-device" key in the item's persistent data; null for items
	 * without meta or without that entry.
	 */
	private static String getDeviceName(ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return null;
		}
		return stack.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(MineMain.getPlugin(), "mt-device"), PersistentDataType.STRING);
	}

	// ---------------------------------------------------------------- placing and breaking

	@EventHandler(ignoreCancelled = true)
	public void onPlace(BlockPlaceEvent event) {
		// When Mover handles the placement, nothing below runs.
		if (Mover.handlePlace(event)) {
			return;
		}
		// Items with no device name are plain blocks and are left to the game.
		String name = getDeviceName(event.getItemInHand());
		if (name == null) {
			return;
		}
		Player player = event.getPlayer();
		Class<? extends Device> c = deviceClasses.get(name);
		// The item names a device, but no class is registered under that name; cancelling keeps
		// the block from being placed.
		if (c == null) {
			event.setCancelled(true);
			MineUtil.sendWarning(player, "This device is not registered: " + name);
			return;
		}
		if (MineMain.useTechnology) {
			// The lookup uses the upper-case device name; null means no research is needed.
			String tech = TechTree.getNeededTech(name.toUpperCase());
			if (tech != null) {
				PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
				// A player with no stored data counts as lacking the technology.
				if (pd == null || !pd.hasTech(tech)) {
					event.setCancelled(true);
					MineUtil.sendWarning(player, "You need the technology " + tech + " to place this device.");
					return;
				}
			}
		}
		Location loc = event.getBlockPlaced().getLocation();
		// A device already registered at this spot blocks the placement.
		if (Device.isDevice(loc)) {
			event.setCancelled(true);
			return;
		}
		try {
			Device device = newDevice(c, loc);
			device.setPlacerUUID(player.getUniqueId());
			device.postCreate(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			e.printStackTrace();
			Device broken = Device.getDevice(loc);
			if (broken != null) {
				broken.removeDevice(false);
			}
			event.setCancelled(true);
			MineUtil.sendWarning(player, "This device could not be placed.");
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onBreak(BlockBreakEvent event) {
		// When Mover handles the break, nothing below runs.
		if (Mover.handleBreak(event)) {
			return;
		}
		Device device = Device.getDevice(event.getBlock());
		if (device == null) {
			return;
		}
		Player player = event.getPlayer();
		// The block's own drops are turned off; the device's item is read before removeDevice and
		// given back instead. Creative players get nothing, and whatever addItem could not fit is
		// dropped at the block.
		event.setDropItems(false);
		ItemStack stack = device.getDeviceStack();
		device.removeDevice(true);
		if (!player.getGameMode().equals(GameMode.CREATIVE)) {
			for (ItemStack left : player.getInventory().addItem(stack).values()) {
				event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), left);
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onEntityExplode(EntityExplodeEvent event) {
		// Device blocks are taken out of the explosion's block list, so the other blocks still
		// break while devices stay.
		event.blockList().removeIf(block -> Device.isDevice(block.getLocation()));
	}

	@EventHandler(ignoreCancelled = true)
	public void onBlockExplode(BlockExplodeEvent event) {
		event.blockList().removeIf(block -> Device.isDevice(block.getLocation()));
	}

	@EventHandler(ignoreCancelled = true)
	public void onPistonExtend(BlockPistonExtendEvent event) {
		// One device among the pushed blocks cancels the whole push, so pistons never move
		// devices.
		for (Block block : event.getBlocks()) {
			if (Device.isDevice(block.getLocation())) {
				event.setCancelled(true);
				return;
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onPistonRetract(BlockPistonRetractEvent event) {
		// The same guard for pulls by sticky pistons.
		for (Block block : event.getBlocks()) {
			if (Device.isDevice(block.getLocation())) {
				event.setCancelled(true);
				return;
			}
		}
	}

	// ---------------------------------------------------------------- using

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInteract(PlayerInteractEvent event) {
		// When Mover handles the click, nothing below runs.
		if (Mover.handleInteract(event)) {
			return;
		}
		// Tech cards work on a right-click in the air or on a block, main hand only; true from
		// useTechCard means the card was used.
		if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) && event.getHand() == EquipmentSlot.HAND
				&& TechTree.useTechCard(event.getPlayer(), event.getPlayer().getInventory().getItemInMainHand())) {
			event.setCancelled(true);
			return;
		}
		// The event fires once per hand, so the rest reacts only to main-hand block clicks, which
		// keeps every action from running twice.
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
			return;
		}
		Block block = event.getClickedBlock();
		Player player = event.getPlayer();
		// The event is not cancelled here, so the lever still flips as usual.
		if (block.getType().equals(Material.LEVER)) {
			togglePowerBreakers(block);
			return;
		}
		// Checked before the device lookup, so a charge works on any block.
		if (MineItems.isIndustrialItem(player.getInventory().getItemInMainHand(), "Seismic Charge")) {
			event.setCancelled(true);
			useSeismicCharge(player, block);
			return;
		}
		Device device = Device.getDevice(block);
		if (device == null) {
			return;
		}
		// While the player's delay lasts, device clicks are cancelled and nothing opens.
		if (rightClickDelay.contains(player.getUniqueId())) {
			event.setCancelled(true);
			return;
		}
		ItemStack hand = player.getInventory().getItemInMainHand();
		// Item Teleporters are linked here; other devices get onWireRightClick, and when that
		// returns false the click continues with the handling below.
		if (MineItems.isIndustrialItem(hand, "Wire Tool")) {
			if (device instanceof ItemTeleporter) {
				linkItemTeleporter(player, (ItemTeleporter) device);
				event.setCancelled(true);
				delayRightClick(player, 20);
				return;
			}
			if (device.onWireRightClick(event)) {
				return;
			}
		}
		// The pipe tool pulses the device's liquid connections instead of opening it.
		if (MineItems.isIndustrialItem(hand, "Pipe Tool")) {
			event.setCancelled(true);
			LiquidUtil.pulseConnectedDevices(player, device);
			return;
		}
		// Sneaking with a block places it against the device, as with any container.
		if (player.isSneaking() && hand != null && hand.getType().isBlock() && !hand.getType().equals(Material.AIR)) {
			return;
		}
		if (TownySupport.usingTowny && !TownySupport.canOpenDevice(player, block.getLocation())) {
			event.setCancelled(true);
			MineUtil.sendWarning(player, "You cannot use devices here.");
			return;
		}
		// A device is used by its placer, operators and the players the placer shares the factory with.
		PlayerData owner = device.getPlacerUUID() == null ? null : PlayerData.getPlayerData(device.getPlacerUUIDString());
		// Devices with no placer, or whose placer has no stored data, can be used by anyone.
		if (owner != null && !player.isOp() && !player.getUniqueId().equals(device.getPlacerUUID()) && !owner.isSharingWith(player.getUniqueId())) {
			event.setCancelled(true);
			MineUtil.sendWarning(player, "This factory is not shared with you.");
			return;
		}
		// Sneaking skips the teleport, so a sneak-click goes on to the device's normal handling.
		if (device instanceof HumanTeleporter && !player.isSneaking()) {
			HumanTeleporter teleporter = (HumanTeleporter) device;
			// Only a powered teleporter that is ready to teleport is used here; otherwise the
			// click continues below.
			if (teleporter.isPowered() && teleporter.canTeleport()) {
				event.setCancelled(true);
				// The price is checked before it is taken from the grid; without enough power the
				// player is warned, and the click is still cancelled and delayed.
				if (teleporter.getGrid().hasPower(teleporter.lastTPPrice)) {
					teleporter.getGrid().consumePower(teleporter, teleporter.lastTPPrice);
					teleporter.setConsumingPower(true);
					teleporter.teleport(player);
				} else {
					MineUtil.sendWarning(player, "The grid does not have the " + teleporter.lastTPPrice + " power this teleport needs.");
				}
				// 20 ticks, one second at the normal tick rate, keeps a held click from triggering
				// again.
				delayRightClick(player, 20);
				return;
			}
		}
		if (device.isOpenable() || device.isUseUI()) {
			event.setCancelled(true);
			// Refreshed before opening so the player sees current contents.
			device.updateUI();
			Inventory inv = device.getInventory();
			// An openable device without a UI of its own (Petroleum Engine, Overdriver) opens its block's container.
			if (!device.isUseUI() && block.getState() instanceof Container) {
				inv = ((Container) block.getState()).getInventory();
			}
			// The key is the inventory actually opened, the block's own one for container-backed
			// devices, so click and drag events find the device again.
			openDevices.put(inv, device);
			player.openInventory(inv);
			return;
		}
		// True from onRightClick leaves the event as it is.
		if (device.onRightClick(event)) {
			return;
		}
		// Any other right-click on a device is cancelled.
		event.setCancelled(true);
	}

	/**
	 * A seismic charge scans the clicked chunk once for a resource zone and is used up.
	 */
	private void useSeismicCharge(Player player, Block block) {
		// A chunk already scanned leaves the charge unused.
		if (ResourceZone.isScannedChunk(block.getChunk())) {
			MineUtil.sendWarning(player, "This chunk has already been scanned.");
			return;
		}
		ItemStack hand = player.getInventory().getItemInMainHand();
		// One charge is used before the scan, and the hand is emptied when none remain.
		hand.setAmount(hand.getAmount() - 1);
		player.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
		ResourceZone zone = ResourceZone.scanChunk(block.getLocation());
		if (zone == null) {
			MineUtil.sendMessage(player, "The scan found no resource zone in this chunk.");
		} else {
			MineUtil.sendMessage(player, "The scan found a " + zone.getResourceType() + " resource zone holding " + zone.getStoredResource() + ".");
		}
	}

	/**
	 * A lever on a Power Breaker switches it on and off.
	 */
	private void togglePowerBreakers(Block lever) {
		// All six neighbours are checked, so each adjacent Power Breaker toggles. Any state other
		// than ON, not only OFF_BREAKER, becomes ON.
		for (BlockFace face : new BlockFace[] { BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST }) {
			Device device = Device.getDevice(lever.getRelative(face));
			if (device != null && "Power Breaker".equals(device.getName())) {
				if (device.getPoweredState().equals(Device.PoweredState.ON)) {
					device.setPoweredState(Device.PoweredState.OFF_BREAKER);
				} else {
					device.setPoweredState(Device.PoweredState.ON);
				}
			}
		}
	}

	// ---------------------------------------------------------------- device inventories

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// The device is found by the top inventory, whichever inventory of the view was clicked.
		Inventory top = event.getView().getTopInventory();
		Device device = openDevices.get(top);
		if (device == null) {
			return;
		}
		// A device removed while its view is open blocks every click.
		if (device.isRemoved()) {
			event.setCancelled(true);
			return;
		}
		Inventory clicked = event.getClickedInventory();
		// A null clicked inventory means a click outside the window; nothing needs guarding.
		if (clicked == null) {
			return;
		}
		// A double-click gathers matching items from every slot in the view, device slots
		// included, so it is always blocked.
		if (event.getClick().equals(ClickType.DOUBLE_CLICK)) {
			event.setCancelled(true);
			return;
		}
		// Clicks in the player's own inventory stay free, except shift-clicks, which
		// shiftIntoDevice handles so items only reach input slots.
		if (!clicked.equals(top)) {
			if (event.isShiftClick()) {
				event.setCancelled(true);
				shiftIntoDevice(device, top, event);
			}
			return;
		}
		// A slot outside the clickable set is cancelled, but the device still gets onUIClick so
		// its buttons react.
		if (!device.getClickableSlots().contains(event.getSlot())) {
			event.setCancelled(true);
		}
		// Tagged TU inventories ("Crafter", "Item Forge") reach the device through TUClickEvent.
		if (TUInventory.isTUInv(top)) {
			// Tagged inventories already reach the device through onTUClick, so calling onUIClick
			// here too would handle the click twice.
			return;
		}
		device.onUIClick(event);
	}

	/**
	 * Shift-click from the player's inventory: fill the device's clickable input slots.
	 */
	private void shiftIntoDevice(Device device, Inventory top, InventoryClickEvent event) {
		// The stack in the player's clicked slot; it is changed in place and written back at the
		// end.
		ItemStack moving = event.getCurrentItem();
		if (moving == null || moving.getType().equals(Material.AIR)) {
			return;
		}
		// Input slots are filled in order: an empty slot takes all that remains, a similar stack
		// is topped up. With 60 of 64 there and 10 moving, 4 move and 6 go on to the next slot.
		for (Integer slot : device.getInSlots()) {
			// Skips slots that are not clickable, lie beyond the inventory, or come after
			// everything was moved.
			if (!device.getClickableSlots().contains(slot) || slot >= top.getSize() || moving.getAmount() <= 0) {
				continue;
			}
			ItemStack there = top.getItem(slot);
			if (there == null || there.getType().equals(Material.AIR)) {
				top.setItem(slot, moving.clone());
				moving.setAmount(0);
			} else if (there.isSimilar(moving) && there.getAmount() < there.getMaxStackSize()) {
				int move = Math.min(moving.getAmount(), there.getMaxStackSize() - there.getAmount());
				there.setAmount(there.getAmount() + move);
				top.setItem(slot, there);
				moving.setAmount(moving.getAmount() - move);
			}
		}
		// Whatever is left returns to the player's slot; null empties it.
		event.setCurrentItem(moving.getAmount() > 0 ? moving : null);
	}

	@EventHandler
	public void onTUClick(TUClickEvent event) {
		// Clicks on removed devices are ignored.
		Device device = openDevices.get(event.getInventory());
		if (device != null && !device.isRemoved()) {
			device.onUIClick(event.getEvent());
		}
	}

	@EventHandler
	public void onInventoryDrag(InventoryDragEvent event) {
		Inventory top = event.getView().getTopInventory();
		Device device = openDevices.get(top);
		if (device == null) {
			return;
		}
		// Raw slots below the top inventory's size belong to the device; with a size of 27, raw
		// slot 30 is in the player's inventory and is ignored. One non-clickable device slot
		// cancels the whole drag.
		for (int raw : event.getRawSlots()) {
			if (raw < top.getSize() && !device.getClickableSlots().contains(raw)) {
				event.setCancelled(true);
				return;
			}
		}
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		Inventory top = event.getInventory();
		// A device's inventory is reopened by its own menus (the recipe selector) and closed before
		// each reopen, so its entry is kept until the device is removed.
		if (openDevices.containsKey(top) && openDevices.get(top).isRemoved()) {
			// Entries of devices that are still in place stay in the map.
			openDevices.remove(top);
		}
	}

	/**
	 * Wire tool on Item Teleporters: the first click selects one, a click on another within 32
	 * blocks links the selected one to it (it sends its input items there).
	 */
	private void linkItemTeleporter(Player player, ItemTeleporter clicked) {
		// Taking the entry out means every attempt after this starts from a clean state; a first
		// click, or a second click on the same teleporter, stores it again.
		ItemTeleporter selected = selectedItemTeleporters.remove(player.getUniqueId());
		if (selected == null || selected.equals(clicked)) {
			selectedItemTeleporters.put(player.getUniqueId(), clicked);
			MineUtil.sendMessage(player, "You have selected this item teleporter, now select another item teleporter to link it to.");
			return;
		}
		// The sum of the differences on each axis: offsets of 10, 2 and 25 give 37, which is over
		// 32, so the link is refused and the player has to select again.
		int distance = TUMaths.getManhattanDistance(selected.getLocation(), clicked.getLocation());
		if (distance > 32) {
			MineUtil.sendWarning(player, "Process aborted, this teleporter is " + distance + " blocks away, it needs to be within 32 blocks.");
			return;
		}
		// The link is one-way: only the selected teleporter stores the clicked one's location
		// string.
		selected.setAttached(TUMaths.locationString(clicked.getLocation()));
		MineUtil.sendMessage(player, "You have linked the item teleporters!");
	}

	// ---------------------------------------------------------------- elevators

	@EventHandler(ignoreCancelled = true)
	public void onSwapHands(PlayerSwapHandItemsEvent event) {
		// Swapping hands on an elevator rides it; the game's pitch is positive when looking down,
		// so looking down rides down and looking up rides up. Cancelling keeps the items in place.
		Player player = event.getPlayer();
		Elevator elevator = getElevatorBelow(player.getLocation());
		if (elevator == null) {
			return;
		}
		event.setCancelled(true);
		useElevator(player, elevator, player.getLocation().getPitch() > 0);
	}

	@EventHandler(ignoreCancelled = true)
	public void onJump(PlayerMoveEvent event) {
		Location from = event.getFrom();
		Location to = event.getTo();
		// A jump is a rise of at least 0.1 in one move; flying players and moves without a target
		// are ignored.
		if (to == null || to.getY() - from.getY() < 0.1 || event.getPlayer().isFlying()) {
			return;
		}
		// The config flag gates jumping and sneaking; swapping hands always works.
		if (!MineMain.getPlugin().getConfig().getBoolean("Allow Classic Elevators")) {
			return;
		}
		// The starting position is used, so the block under the feet before the rise counts.
		Elevator elevator = getElevatorBelow(from);
		if (elevator != null) {
			useElevator(event.getPlayer(), elevator, false);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onSneak(PlayerToggleSneakEvent event) {
		// Only the start of a sneak rides, not its release.
		if (!event.isSneaking() || !MineMain.getPlugin().getConfig().getBoolean("Allow Classic Elevators")) {
			return;
		}
		Elevator elevator = getElevatorBelow(event.getPlayer().getLocation());
		if (elevator != null) {
			useElevator(event.getPlayer(), elevator, true);
		}
	}

	private Elevator getElevatorBelow(Location feet) {
		// Half a block below the feet is the block stood on: feet at y 65.0 look at 64.5, which is
		// the block at y 64.
		Device device = Device.getDevice(feet.clone().add(0, -0.5, 0));
		if (device instanceof Elevator) {
			return (Elevator) device;
		}
		return null;
	}

	private void useElevator(Player player, Elevator elevator, boolean down) {
		// During the cooldown the ride is ignored without a message.
		if (elevatorCooldown.contains(player.getUniqueId())) {
			return;
		}
		if (!elevator.isPowered()) {
			MineUtil.sendWarning(player, "This elevator is not powered.");
			return;
		}
		// The cooldown is only started when the ride happened.
		if (elevator.useTeleporter(player, down)) {
			UUID id = player.getUniqueId();
			elevatorCooldown.add(id);
			Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> elevatorCooldown.remove(id), 10);
		}
	}

	// ---------------------------------------------------------------- items and mobs

	private static boolean isNoPickup(Item item) {
		// Items in Belt.noPickups or carrying the no-pickup metadata can be picked up neither by
		// entities nor by hoppers.
		return Belt.noPickups.contains(item) || item.hasMetadata(MineMain.noPickupMetaValue);
	}

	@EventHandler(ignoreCancelled = true)
	public void onPickup(EntityPickupItemEvent event) {
		if (isNoPickup(event.getItem())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onHopperPickup(InventoryPickupItemEvent event) {
		if (isNoPickup(event.getItem())) {
			event.setCancelled(true);
		}
	}

	/**
	 * Powered Mob Blockers stop natural hostile spawns within 64 blocks (horizontally).
	 */
	@EventHandler(ignoreCancelled = true)
	public void onSpawn(CreatureSpawnEvent event) {
		Entity entity = event.getEntity();
		// Only natural spawns of monsters count; all other spawn reasons are left alone.
		if (!(entity instanceof Monster) || event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) {
			return;
		}
		Location loc = event.getLocation();
		for (Location blocked : MobBlocker.blockedLocations) {
			if (blocked.getWorld().equals(loc.getWorld())) {
				double dx = blocked.getX() - loc.getX();
				double dz = blocked.getZ() - loc.getZ();
				// 64 squared is 4096: a spawn at dx 40 and dz 50 gives 1600 + 2500 = 4100, just
				// outside, so it goes ahead.
				if (dx * dx + dz * dz <= 64 * 64) {
					event.setCancelled(true);
					return;
				}
			}
		}
	}
}
