/*
 * Keeps a static registry of placed devices keyed by block, and runs one power cycle over all of
 * them each time tickDevices is called. In a cycle, generators tick first. Each device draws its
 * idle power from its grid, counts its action timer down faster with overdrive, then runs action
 * or actionNotPowered, adds pollution, refreshes its icon and, when someone is viewing it, its UI.
 * Subclasses configure themselves through the setters in their constructors and fill in the hooks.
 * Slot contents survive saving through savedSlots, written in onSave and read back in
 * onCreate(false). removeDevice ends a device's life: it unregisters the device, detaches it from
 * its grid and deletes its save.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Base of every placed device. Saved under "Device Data" as world==x==y==z. A device built with a
 * null location is a template that only makes its item: it is neither registered nor saved.
 * equals/hashCode stay the identity ones, devices are used as map keys.
 */
public abstract class Device extends Saveable {

	private static final long serialVersionUID = -2718281828459045235L;

	/**
	 * Keys of storedLiquids and maxLiquids; a device holds only the types registered through
	 * addLiquidType.
	 */
	public enum LiquidType {
		WATER, OIL, STEAM, HEAVYOIL, LIGHTOIL, PETROL, LUBRICANT, SULFURIC_ACID
	}

	/**
	 * With ON, tick draws idle power and runs action. With OFF_BREAKER, no idle power is drawn,
	 * actionNotPowered runs instead and isPowered returns false.
	 */
	public enum PoweredState {
		ON, OFF_BREAKER
	}

	/**
	 * PDC key (BOOLEAN) on every display entity spawned for devices, belts and lifts.
	 */
	public static NamespacedKey iconStackKey = new NamespacedKey(MineMain.getPlugin(), "mt-icon");

	/**
	 * Live devices by block, key world==x==y==z (the save file name).
	 */
	private static LinkedHashMap<String, Device> devices = new LinkedHashMap<String, Device>();

	/**
	 * Subclass constructors set this only after the Device constructor has returned, so it is null
	 * inside that constructor. It is also the filter in getDevices(String) and the value stored
	 * under the "mt-device" key.
	 */
	protected String deviceName;
	protected Material materialType;
	public boolean chainingMoverBehavior = false;
	public boolean standardMoverBehavior = false;
	protected int displayRotationOffset = 0;
	protected int displayYawOffset = 0;
	protected float displayYScaleShift = 0f;
	protected boolean displayLockedHorizontal = false;
	protected boolean lockRotation = false;
	/**
	 * Radius used by getCrowdingEffeciency to count devices of the same name.
	 */
	protected int crowdingDistance = 10;

	/**
	 * Rebuilt on load by onCreate. If a subclass assigns its own inventory here, createInventory
	 * and getInventory no longer retitle it or copy its contents, because they act only while inv
	 * == createdInv.
	 */
	protected transient Inventory inv;
	/**
	 * The inventory this class made and the name in its title.
	 */
	private transient Inventory createdInv;
	private transient String createdInvName;
	/**
	 * Block-aligned and rebuilt from worldName, x, y and z on load. It is null for templates and
	 * for loaded devices whose world is not loaded; such devices are never registered or ticked.
	 */
	private transient Location location;
	private transient PowerGrid grid;
	/**
	 * Reset at the start of every tick. It becomes true when the idle cost is zero or was paid
	 * this cycle, and isPowered reads it.
	 */
	private transient boolean idleMet = false;
	/**
	 * The spawned icon entity; showIcon spawns a new one when this is null or dead.
	 */
	private transient ItemDisplay iconDisplay;
	private transient float iconYaw = 0;

	/**
	 * The saved form of location, as block coordinates.
	 */
	private String worldName;
	private int x;
	private int y;
	private int z;
	private String placerUUID;
	/**
	 * Makes a second removeDevice call do nothing, and makes tickDevices skip the device.
	 */
	private boolean removed = false;

	/**
	 * actionTimer is the number of cycles between actions; currentTimer counts down towards the
	 * next one.
	 */
	private int actionTimer = 1;
	private int currentTimer = 1;
	private int actionPower = 0;
	private int idlePower = 0;
	private int powerGen = 0;
	private int pollutionGen = 0;
	private int gridRange = 0;
	/**
	 * Stored as any value of 0 or more, but getEffectiveDrive caps the part that speeds up the
	 * timer at 3.
	 */
	private int overDrive = 0;
	private boolean openable = false;
	private boolean useUI = false;
	private boolean refreshInv = false;
	private boolean storeForm = false;
	private boolean needsPower = true;
	private boolean allowPowerIndicator = true;
	private boolean usingAutoUI = false;
	private boolean deviceCrowding = false;
	private boolean consumingPower = false;
	private boolean producingPower = false;
	/**
	 * Reset to "None" just before each action, so it shows only what the latest action reported.
	 */
	private String failReason = "None";
	private PoweredState poweredState = PoweredState.ON;
	private ArrayList<String> tags = new ArrayList<String>();

	/**
	 * These lists decide which slots onSave persists, removeDevice drops and the input and output
	 * getters read.
	 */
	private ArrayList<Integer> inputSlots = new ArrayList<Integer>();
	private ArrayList<Integer> outputSlots = new ArrayList<Integer>();
	private ArrayList<Integer> clickableSlots = new ArrayList<Integer>();
	/**
	 * Contents of the input, output and clickable slots, written in onSave.
	 */
	private HashMap<Integer, String> savedSlots = new HashMap<Integer, String>();

	/**
	 * The keys of maxLiquids are the accepted types. addLiquid and removeLiquid keep each stored
	 * amount between 0 and its maximum.
	 */
	private LinkedHashMap<LiquidType, Integer> storedLiquids = new LinkedHashMap<LiquidType, Integer>();
	private LinkedHashMap<LiquidType, Integer> maxLiquids = new LinkedHashMap<LiquidType, Integer>();

	/**
	 * Runs before the subclass constructor body, so the subclass setters that follow already see
	 * location set and the device registered.
	 */
	protected Device(Location loc) {
		// A template passes a null file name and never builds a location key, so it needs no
		// world.
		super("Device Data", loc == null ? null : locationKey(loc));
		// Called before the template check, so templates also own an inventory.
		createInventory();
		if (loc == null) {
			setSave(false);
			remove();
			return;
		}
		// Going through the block drops fractional coordinates, yaw and pitch, so location matches
		// the saved ints and the registry key.
		location = loc.getBlock().getLocation();
		worldName = location.getWorld().getName();
		x = location.getBlockX();
		y = location.getBlockY();
		z = location.getBlockZ();
		// A second device made at the same block replaces the first in the registry.
		devices.put(getFileName(), this);
		// Marks the grids for a rebuild so the new device gets placed on one.
		PowerGrid.markDirty();
	}

	/**
	 * The Saveable constructor calls this with true before any field of this class is set, so only
	 * a load (false) does work: rebuild location, inventory and registry, then postCreate(false).
	 */
	@Override
	public void onCreate(boolean isFirstTime) {
		if (isFirstTime) {
			return;
		}
		// The world is looked up first, but slots are restored whatever the result, so an unloaded
		// world still leaves the inventory filled.
		World world = worldName == null ? null : Bukkit.getWorld(worldName);
		createInventory();
		if (savedSlots != null) {
			for (Integer slot : savedSlots.keySet()) {
				// Saved indices outside the inventory's size are ignored.
				if (slot >= 0 && slot < inv.getSize()) {
					inv.setItem(slot, TUItems.createStackFromString(savedSlots.get(slot)));
				}
			}
		}
		// With no loaded world the device is not registered and postCreate does not run, so it is
		// not ticked and getDevice does not find it.
		if (world == null) {
			return;
		}
		location = new Location(world, x, y, z);
		devices.put(getFileName(), this);
		PowerGrid.markDirty();
		postCreate(false);
	}

	/**
	 * Rebuilds savedSlots from the live inventory so the slot contents are persisted with the
	 * other fields.
	 */
	@Override
	public void onSave() {
		// Starts from a fresh map, so a slot that was emptied since the last save does not keep
		// its old item.
		savedSlots = new HashMap<Integer, String>();
		if (inv == null) {
			return;
		}
		// A slot listed more than once is stored once, because the map is keyed by slot.
		ArrayList<Integer> slots = new ArrayList<Integer>(inputSlots);
		slots.addAll(outputSlots);
		slots.addAll(clickableSlots);
		for (Integer slot : slots) {
			if (slot < 0 || slot >= inv.getSize()) {
				continue;
			}
			ItemStack stack = inv.getItem(slot);
			if (TUItems.isValid(stack)) {
				savedSlots.put(slot, TUItems.createStackString(stack));
			}
		}
	}

	/**
	 * For example, block (10, 64, -3) in "world" gives "world==10==64==-3". This is the same
	 * string handed to Saveable as the file name, so getFileName() matches the registry key.
	 */
	private static String locationKey(Location loc) {
		return loc.getWorld().getName() + "==" + loc.getBlockX() + "==" + loc.getBlockY() + "==" + loc.getBlockZ();
	}

	/**
	 * A 27-slot inventory titled with the device name. During construction deviceName is not set
	 * yet, so the spaced class name stands in until getInventory() can retitle it.
	 */
	private void createInventory() {
		String name = deviceName;
		if (name == null) {
			// Puts a space before each capital that follows a lowercase letter or digit, so
			// "ElectricFurnace" becomes "Electric Furnace".
			name = getClass().getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1 $2");
		}
		Inventory fresh = Bukkit.createInventory(null, 27, ChatColor.GOLD + "" + ChatColor.BOLD + name);
		// Items are carried over only from the inventory this class made, which lets a retitle
		// keep its contents.
		if (inv != null && inv == createdInv) {
			fresh.setContents(inv.getContents());
		}
		inv = fresh;
		createdInv = fresh;
		// Records deviceName as it was at creation; it is null during construction. getInventory
		// compares against it.
		createdInvName = deviceName;
	}

	// ---------------------------------------------------------------- hooks

	public abstract ArrayList<String> stackDescription();

	public abstract void updateUI();

	/**
	 * Run by tick when the timer expires and the state is ON.
	 */
	public abstract void action();

	/**
	 * Called every tick with whether a player is within MineMain.farDistance.
	 */
	public void visualUpdate(boolean nearbyPlayer) {
	}

	public int getGridScore() {
		return 1;
	}

	/**
	 * Run by removeDevice and by disableAll.
	 */
	public void cleanup() {
	}

	public void onUIClick(InventoryClickEvent event) {
	}

	public ArrayList<String> extraInfoLore() {
		return new ArrayList<String>();
	}

	/**
	 * The code shown calls this only from onCreate, with false, after a loaded device has been
	 * registered again.
	 */
	public void postCreate(boolean isFirstTime) {
	}

	public void onDeviceRemove() {
	}

	/**
	 * Run instead of action when the timer expires while the breaker is off.
	 */
	public void actionNotPowered() {
	}

	/**
	 * Run by setPoweredState only when the state actually changes.
	 */
	public void onStateChange() {
	}

	public boolean onRightClick(PlayerInteractEvent event) {
		return false;
	}

	public boolean onWireRightClick(PlayerInteractEvent event) {
		return false;
	}

	public Inventory getInventory() {
		// Replaces the construction-time inventory once deviceName is set and differs from the
		// title. It waits until nobody is viewing, because open views would stay on the old
		// object.
		if (inv == null || (inv == createdInv && deviceName != null && !deviceName.equals(createdInvName) && inv.getViewers().isEmpty())) {
			createInventory();
		}
		return inv;
	}

	// ---------------------------------------------------------------- registry

	public static Device getDevice(Location loc) {
		if (loc == null || loc.getWorld() == null) {
			return null;
		}
		// The key uses block coordinates, so any location inside the block finds the device.
		return devices.get(locationKey(loc));
	}

	public static Device getDevice(Block block) {
		if (block == null) {
			return null;
		}
		return getDevice(block.getLocation());
	}

	public static boolean isDevice(Location loc) {
		return getDevice(loc) != null;
	}

	public static Collection<Device> getDevices() {
		// A copy, so callers can remove devices while they loop over it.
		return new ArrayList<Device>(devices.values());
	}

	public static Collection<Device> getDevices(String deviceName) {
		ArrayList<Device> list = new ArrayList<Device>();
		for (Device device : devices.values()) {
			if (device.deviceName != null && device.deviceName.equals(deviceName)) {
				list.add(device);
			}
		}
		return list;
	}

	public static ArrayList<Device> getNearbyDevices(Location loc, int radius) {
		ArrayList<Device> list = new ArrayList<Device>();
		if (loc == null || loc.getWorld() == null) {
			return list;
		}
		final Location center = loc.clone();
		// Radius is squared once so distanceSquared can be compared without square roots.
		double max = (double) radius * radius;
		for (Device device : devices.values()) {
			Location dl = device.location;
			// Other worlds are filtered out first, because Location.distanceSquared throws across
			// worlds.
			if (dl != null && dl.getWorld().equals(center.getWorld()) && dl.distanceSquared(center) <= max) {
				list.add(device);
			}
		}
		// Nearest first.
		list.sort(Comparator.comparingDouble(d -> d.location.distanceSquared(center)));
		return list;
	}

	public static ArrayList<Device> getNearbyDevicesByType(Location loc, int radius, String deviceName) {
		ArrayList<Device> list = new ArrayList<Device>();
		for (Device device : getNearbyDevices(loc, radius)) {
			if (device.deviceName != null && device.deviceName.equals(deviceName)) {
				list.add(device);
			}
		}
		return list;
	}

	/**
	 * Breaks the device: cleanup, onDeviceRemove, optionally drops what its input, output and
	 * clickable slots hold, then unregisters it and deletes its save file. The block is left alone.
	 */
	public void removeDevice(boolean dropContents) {
		// A second call returns at once.
		if (removed) {
			return;
		}
		// Both hooks run while the device is still registered and still holds its grid.
		cleanup();
		onDeviceRemove();
		if (dropContents && location != null) {
			Inventory inventory = getInventory();
			ArrayList<Integer> slots = new ArrayList<Integer>();
			// Removes duplicates, so a slot listed in several lists is visited once.
			for (Integer slot : inputSlots) {
				if (!slots.contains(slot)) slots.add(slot);
			}
			for (Integer slot : outputSlots) {
				if (!slots.contains(slot)) slots.add(slot);
			}
			for (Integer slot : clickableSlots) {
				if (!slots.contains(slot)) slots.add(slot);
			}
			Location drop = location.clone().add(0.5, 0.5, 0.5);
			for (Integer slot : slots) {
				if (slot < 0 || slot >= inventory.getSize()) {
					continue;
				}
				ItemStack stack = inventory.getItem(slot);
				if (TUItems.isValid(stack)) {
					// A clone is dropped and the slot is then cleared, so the item cannot be
					// dropped again or saved.
					location.getWorld().dropItemNaturally(drop, stack.clone());
					inventory.setItem(slot, null);
				}
			}
		}
		// Loops over a copy, because closeInventory changes the viewer list during the loop.
		for (org.bukkit.entity.HumanEntity viewer : new ArrayList<org.bukkit.entity.HumanEntity>(getInventory().getViewers())) {
			viewer.closeInventory();
		}
		removeIconDisplay();
		removed = true;
		if (location != null) {
			// Only placed devices were ever added to the registry.
			devices.remove(getFileName());
		}
		if (grid != null) {
			grid.removeDevice(this);
		}
		PowerGrid.markDirty();
		// Saving is turned off before delete.
		setSave(false);
		delete();
	}

	// ---------------------------------------------------------------- ticking

	/**
	 * Called by MineMain every 20 ticks: one power cycle. Generators tick first so consumers see
	 * this cycle's generation.
	 */
	public static void tickDevices() {
		// startCycle and endCycle bracket every tick of this cycle.
		PowerGrid.startCycle();
		boolean requireLoaded = MineMain.getPlugin().getConfig().getBoolean("Require Loaded Chunks");
		// "Disable Devices When Offline": every 10 minutes, devices of offline players who are not
		// operators are stopped until the next check finds their placer online.
		if (++offlineCheck % 600 == 0) {
			boolean disableOffline = MineMain.getPlugin().getConfig().getBoolean("Disable Devices When Offline");
			for (Device device : devices.values()) {
				OfflinePlayer placer = device.getPlacerUUID() == null ? null : Bukkit.getOfflinePlayer(device.getPlacerUUID());
				// A device with no placer is never disabled. Between checks the flag keeps its
				// last value, and before the first check at cycle 600 it is false.
				device.placerOffline = disableOffline && placer != null && !placer.isOnline() && !placer.isOp();
			}
		}
		ArrayList<Device> list = new ArrayList<Device>(devices.values());
		// A stable sort with key 0 for generators and 1 for the rest, so each group keeps registry
		// order.
		list.sort(Comparator.comparingInt(d -> d.powerGen > 0 ? 0 : 1));
		for (Device device : list) {
			if (device.removed || device.location == null || device.placerOffline) {
				continue;
			}
			// Block to chunk coordinates by arithmetic shift: x = -3 gives chunk -1, x = 31 gives
			// chunk 1.
			if (requireLoaded && !device.location.getWorld().isChunkLoaded(device.x >> 4, device.z >> 4)) {
				continue;
			}
			try {
				// An exception in one device is printed and the other devices still tick.
				device.tick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PowerGrid.endCycle();
	}

	private static int offlineCheck = 0;
	private transient boolean placerOffline;

	/**
	 * One cycle for one device. Example: actionTimer 5 and overdrive 2 take currentTimer from 5 to
	 * 2, then to -1, so action runs on the second cycle and the timer resets to 5.
	 */
	private void tick() {
		idleMet = false;
		// With the breaker off or no grid, idleMet stays false.
		if (poweredState == PoweredState.ON && grid != null) {
			if (idlePower <= 0) {
				idleMet = true;
			} else if (grid.hasPower(idlePower)) {
				grid.consumePower(this, idlePower);
				idleMet = true;
			}
		}
		currentTimer -= 1 + getEffectiveDrive();
		if (currentTimer <= 0) {
			// The floor of 1 keeps an actionTimer of 0 or less to one action per cycle.
			currentTimer = Math.max(1, actionTimer);
			failReason = "None";
			// Cleared so that only this action's setConsumingPower or setProducingPower calls
			// decide whether it pollutes.
			consumingPower = false;
			producingPower = false;
			if (poweredState == PoweredState.ON) {
				action();
			} else {
				actionNotPowered();
			}
			// The action may have removed the device, and then nothing more is done for it.
			if (removed) {
				return;
			}
			if ((consumingPower || producingPower) && pollutionGen > 0) {
				createPollution(true);
			}
		}
		// Visuals update every cycle, not only when an action runs.
		visualUpdate(MinetorioListener.isPlayerNearbyOPT(location, MineMain.farDistance));
		if (refreshInv) {
			Inventory inventory = getInventory();
			// updateUI runs only while someone has the inventory open.
			if (inventory != null && !inventory.getViewers().isEmpty()) {
				updateUI();
			}
		}
	}

	/**
	 * Called by MineMain at disable, before Saveable.saveAll: every device stashes its state and
	 * drops its display entities.
	 */
	public static void disableAll() {
		// A copy of the registry is looped over, so a hook that removes a device cannot break the
		// loop.
		for (Device device : new ArrayList<Device>(devices.values())) {
			try {
				device.cleanup();
			} catch (Exception e) {
				e.printStackTrace();
			}
			device.removeIconDisplay();
		}
	}

	// ---------------------------------------------------------------- setup setters

	public void setMaterial(String materialName) {
		Material material = Material.matchMaterial(materialName);
		if (material == null) {
			// A name that matches no material falls back to the version's replacement slab, or
			// STONE when no version is set.
			material = MineMain.version != null ? MineMain.version.getReplacementSlab() : Material.STONE;
		}
		materialType = material;
		// Only placed devices change their block, and only when it differs.
		if (location != null && !location.getBlock().getType().equals(material)) {
			location.getBlock().setType(material);
		}
	}

	public void setActionTimer(int seconds) {
		actionTimer = seconds;
		// Lowering the interval pulls the countdown down with it, so the next action is not later
		// than the new interval; raising it leaves the current countdown alone.
		if (currentTimer > seconds) {
			currentTimer = seconds;
		}
	}

	public void setActionPower(int power) {
		actionPower = power;
	}

	public void setIdlePower(int power) {
		idlePower = power;
	}

	public void setOpenable(boolean openable) {
		this.openable = openable;
	}

	public void setGridRange(int range) {
		// For a placed device, a range change marks the grids for a rebuild.
		if (range != gridRange && location != null) {
			PowerGrid.markDirty();
		}
		gridRange = range;
	}

	public void setUseUI(boolean useUI) {
		this.useUI = useUI;
	}

	public void setRefreshInv(boolean refreshInv) {
		this.refreshInv = refreshInv;
	}

	public void setStoreForm(boolean storeForm) {
		this.storeForm = storeForm;
	}

	public void setNeedsPower(boolean needsPower) {
		this.needsPower = needsPower;
	}

	public void setAllowPowerIndicator(boolean allow) {
		this.allowPowerIndicator = allow;
	}

	public void setPollutionGen(int pollution) {
		pollutionGen = pollution;
	}

	public void setPowerGen(int power) {
		powerGen = power;
	}

	public void setInputSlots(ArrayList<Integer> slots) {
		inputSlots = new ArrayList<Integer>(slots);
	}

	public void setOutputSlots(ArrayList<Integer> slots) {
		outputSlots = new ArrayList<Integer>(slots);
	}

	public void setClickableSlots(ArrayList<Integer> slots) {
		clickableSlots = new ArrayList<Integer>(slots);
	}

	/**
	 * Inputs are the top row (0-8), outputs the bottom row (18-26); both are clickable.
	 */
	public void useAutoSlots() {
		// Gives inputs 0..8 and outputs 18..26; the middle row 9..17 is left to the UI.
		ArrayList<Integer> in = new ArrayList<Integer>();
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i <= 8; i++) {
			in.add(i);
			out.add(18 + i);
		}
		setInputSlots(in);
		setOutputSlots(out);
		ArrayList<Integer> all = new ArrayList<Integer>(in);
		all.addAll(out);
		setClickableSlots(all);
	}

	/**
	 * Standard UI: panes across the middle row with the info item in slot 13.
	 */
	public void useAutoUI() {
		// Fills slots 9 to 17 with panes, skipping 13, which gets the info item.
		Inventory inventory = getInventory();
		ItemStack pane = MainMenu.createGoldPane();
		for (int i = 9; i <= 17; i++) {
			if (i != 13) {
				inventory.setItem(i, pane);
			}
		}
		inventory.setItem(13, createInfoIcon());
	}

	public void setUsingAutoUI(boolean using) {
		usingAutoUI = using;
	}

	public boolean isUsingAutoUI() {
		return usingAutoUI;
	}

	public void setDeviceCrowding(boolean crowding) {
		deviceCrowding = crowding;
	}

	public void addTag(String tag) {
		// Duplicates are ignored; getDeviceStack shows each tag as a red lore line.
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	/**
	 * Rebuilds the icon shown above the block: the current display is dropped and the next visual
	 * update spawns it again.
	 */
	public void updateDeviceHeadItem() {
		removeIconDisplay();
	}

	// ---------------------------------------------------------------- identity and location

	public String getName() {
		return deviceName;
	}

	public Location getLocation() {
		// A copy. getLocationREADONLY returns the shared object, which callers must not change.
		return location == null ? null : location.clone();
	}

	public Location getLocationREADONLY() {
		return location;
	}

	public UUID getPlacerUUID() {
		return placerUUID == null ? null : UUID.fromString(placerUUID);
	}

	public String getPlacerUUIDString() {
		return placerUUID;
	}

	public void setPlacerUUID(UUID uuid) {
		placerUUID = uuid == null ? null : uuid.toString();
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isOpenable() {
		return openable;
	}

	public boolean isUseUI() {
		return useUI;
	}

	public ArrayList<Integer> getClickableSlots() {
		return clickableSlots;
	}

	public BlockFace getFacing() {
		// Blocks without a facing report NORTH.
		if (location != null && location.getBlock().getBlockData() instanceof Directional) {
			return ((Directional) location.getBlock().getBlockData()).getFacing();
		}
		return BlockFace.NORTH;
	}

	/**
	 * The device item: material of the block, gold name, description lore and the "mt-device" tag.
	 * Built only from constructor settings, so any two instances give similar stacks.
	 */
	public ItemStack getDeviceStack() {
		Material material = materialType == null ? Material.STONE : materialType;
		ItemStack stack = new ItemStack(material);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + deviceName);
		ArrayList<String> lore = new ArrayList<String>();
		for (String line : stackDescription()) {
			lore.add(ChatColor.GRAY + line);
		}
		for (String tag : tags) {
			lore.add(ChatColor.RED + tag);
		}
		meta.setLore(lore);
		// Stores deviceName under the "mt-device" key in the item's persistent data.
		meta.getPersistentDataContainer().set(new NamespacedKey(MineMain.getPlugin(), "mt-device"), PersistentDataType.STRING, deviceName);
		stack.setItemMeta(meta);
		return stack;
	}

	// ---------------------------------------------------------------- power state

	public PowerGrid getGrid() {
		return grid;
	}

	/**
	 * Set by PowerGrid when grids are rebuilt.
	 */
	public void setGrid(PowerGrid grid) {
		this.grid = grid;
	}

	public boolean isPowered() {
		// Example: a device with needsPower false on a grid with the breaker on is powered even
		// when it has paid no idle cost this cycle.
		if (poweredState != PoweredState.ON || grid == null) {
			return false;
		}
		return idleMet || !needsPower;
	}

	public int getIdlePower() {
		return idlePower;
	}

	public int getActionPower() {
		return actionPower;
	}

	public int getGridRange() {
		return gridRange;
	}

	public int getActionTimer() {
		return actionTimer;
	}

	public int getCurrentTimer() {
		return currentTimer;
	}

	public int getPowerGen() {
		return powerGen;
	}

	public void setConsumingPower(boolean consuming) {
		consumingPower = consuming;
	}

	public void setProducingPower(boolean producing) {
		producingPower = producing;
	}

	public PoweredState getPoweredState() {
		return poweredState;
	}

	public String getPoweredStateString() {
		if (poweredState == PoweredState.OFF_BREAKER) {
			return "Off (Breaker)";
		}
		return "On";
	}

	public void setPoweredState(PoweredState state) {
		// A null state, or the current one, changes nothing and calls no hook.
		if (state == null || state == poweredState) {
			return;
		}
		poweredState = state;
		onStateChange();
	}

	public int getOverDrive() {
		return overDrive;
	}

	public void setOverDrive(int overDrive) {
		// Negative values become 0.
		this.overDrive = Math.max(0, overDrive);
	}

	/**
	 * Overdrive levels that count, at most 3; the ticker counts the action timer down 1 + this per
	 * second.
	 */
	public int getEffectiveDrive() {
		return Math.min(overDrive, 3);
	}

	/**
	 * 1.0 alone; minus perDevicePenalty for each device of the same name within crowdingDistance.
	 */
	public double getCrowdingEffeciency(double perDevicePenalty) {
		if (!deviceCrowding || location == null) {
			return 1.0;
		}
		// The search finds the device itself, hence the -1. Example: with a penalty of 0.1 and two
		// others in range, the result is 0.8; it never goes below 0.
		int others = getNearbyDevicesByType(location, crowdingDistance, deviceName).size() - 1;
		return Math.max(0, 1.0 - others * perDevicePenalty);
	}

	/**
	 * Adds this device's pollution to its super chunk; with applyMultiplier the config "Pollution
	 * Multiplier" scales it.
	 */
	public void createPollution(boolean applyMultiplier) {
		if (location == null || pollutionGen <= 0) {
			return;
		}
		double multiplier = 1.0;
		if (applyMultiplier) {
			multiplier = MineMain.getPlugin().getConfig().getDouble("Pollution Multiplier", 1.0);
		}
		SuperChunk sc = SuperChunk.getSuperChunk(location);
		// Example: pollutionGen 3 with multiplier 1.5 gives 4.5, which Math.round turns into 5.
		sc.setPollution(sc.getPollution() + (int) Math.round(pollutionGen * multiplier));
	}

	// ---------------------------------------------------------------- inventory and slots

	public ArrayList<ItemStack> getInputItems() {
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
		Inventory inventory = getInventory();
		// Returns the live stacks, so changing them changes the inventory; getInputItemsAsClones
		// gives copies.
		for (Integer slot : inputSlots) {
			ItemStack stack = inventory.getItem(slot);
			if (TUItems.isValid(stack)) {
				list.add(stack);
			}
		}
		return list;
	}

	public ArrayList<ItemStack> getInputItemsAsClones() {
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
		for (ItemStack stack : getInputItems()) {
			list.add(stack.clone());
		}
		return list;
	}

	public ArrayList<ItemStack> getOutputItems() {
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
		Inventory inventory = getInventory();
		for (Integer slot : outputSlots) {
			ItemStack stack = inventory.getItem(slot);
			if (TUItems.isValid(stack)) {
				list.add(stack);
			}
		}
		return list;
	}

	public ItemStack getInputStack(ItemStack similarTo) {
		if (similarTo == null) {
			return null;
		}
		for (ItemStack stack : getInputItems()) {
			if (stack.isSimilar(similarTo)) {
				return stack;
			}
		}
		return null;
	}

	public ArrayList<Integer> getInSlots() {
		return inputSlots;
	}

	public ArrayList<Integer> getOutSlots() {
		return outputSlots;
	}

	public int getOutputSlot() {
		Inventory inventory = getInventory();
		// The first empty output slot in list order, or -1 when all of them are full.
		for (Integer slot : outputSlots) {
			if (!TUItems.isValid(inventory.getItem(slot))) {
				return slot;
			}
		}
		return -1;
	}

	public int openSlotCount() {
		int count = 0;
		Inventory inventory = getInventory();
		for (Integer slot : outputSlots) {
			if (!TUItems.isValid(inventory.getItem(slot))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Totals per item; keys are clones of amount 1 so maps built from different lists can be
	 * looked up in each other.
	 */
	public HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stacks) {
		// Bukkit's ItemStack equality includes the amount, hence keys of amount 1. Example: 32 and
		// 10 oak planks give one key with 42. The linked map keeps first-seen order, and
		// crafterLore lists its lines in that order.
		HashMap<ItemStack, Integer> totals = new LinkedHashMap<ItemStack, Integer>();
		for (ItemStack stack : stacks) {
			if (!TUItems.isValid(stack)) {
				continue;
			}
			ItemStack key = stack.clone();
			key.setAmount(1);
			totals.put(key, totals.getOrDefault(key, 0) + stack.getAmount());
		}
		return totals;
	}

	private static final ArrayList<Tag<Material>> interchangeable = new ArrayList<Tag<Material>>();
	static {
		interchangeable.add(Tag.PLANKS);
		interchangeable.add(Tag.LOGS);
		interchangeable.add(Tag.WOOL);
		interchangeable.add(Tag.WOODEN_SLABS);
	}

	/**
	 * Plain vanilla ingredients that the inputs lack (for example oak planks) are swapped in place
	 * for an input item of the same family (for example spruce planks).
	 */
	public void updateCraftingMaterialChoices(ArrayList<ItemStack> ingredients) {
		ArrayList<ItemStack> inputs = getInputItems();
		for (int i = 0; i < ingredients.size(); i++) {
			ItemStack ing = ingredients.get(i);
			// Null ingredients and ones with a display name are never swapped.
			if (ing == null || (ing.hasItemMeta() && ing.getItemMeta().hasDisplayName())) {
				continue;
			}
			boolean present = false;
			for (ItemStack input : inputs) {
				if (input.isSimilar(ing)) {
					present = true;
					break;
				}
			}
			if (present) {
				continue;
			}
			for (Tag<Material> tag : interchangeable) {
				if (!tag.isTagged(ing.getType())) {
					continue;
				}
				for (ItemStack input : inputs) {
					if (tag.isTagged(input.getType()) && !(input.hasItemMeta() && input.getItemMeta().hasDisplayName())) {
						// The new ingredient keeps only the input's type and the ingredient's
						// amount; the first matching input in slot order wins.
						ingredients.set(i, new ItemStack(input.getType(), ing.getAmount()));
						present = true;
						break;
					}
				}
				if (present) {
					break;
				}
			}
		}
	}

	/**
	 * Ingredient status lines: a check mark when the stored amount covers the need, otherwise a
	 * cross with the amount still missing.
	 */
	public static ArrayList<String> crafterLore(Device device, ItemStack result, HashMap<ItemStack, Integer> needed, HashMap<ItemStack, Integer> stored) {
		ArrayList<String> lore = new ArrayList<String>();
		if (result != null) {
			lore.add(MineUtil.colon(" Crafting", stackName(result) + (result.getAmount() > 1 ? " x" + result.getAmount() : "")));
		}
		if (needed == null || needed.isEmpty()) {
			return lore;
		}
		lore.add(" ");
		boolean missing = false;
		for (ItemStack need : needed.keySet()) {
			int amount = needed.get(need);
			// An ingredient not stored counts as 0. The lookup matches only when stored has the
			// same amount-1 keys that getTotaledStacks makes.
			int have = stored == null ? 0 : stored.getOrDefault(need, 0);
			if (have >= amount) {
				lore.add("  " + MineItems.checkMark + ChatColor.GREEN + " " + amount + " " + stackName(need));
			} else {
				// Shows the shortfall: needing 8 with 3 stored gives 5.
				lore.add("  " + MineItems.xMark + ChatColor.RED + " " + (amount - have) + " " + stackName(need));
				missing = true;
			}
		}
		if (missing) {
			lore.add(MineUtil.colon(" Click", "List what is missing in /mt needs"));
		}
		return lore;
	}

	private static String stackName(ItemStack stack) {
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		// "OAK_PLANKS" becomes "Oak Planks".
		String name = stack.getType().toString().toLowerCase().replace("_", " ");
		StringBuilder out = new StringBuilder();
		for (String word : name.split(" ")) {
			if (word.length() > 0) {
				out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
			}
		}
		return out.toString().trim();
	}

	/**
	 * The standard info item: power, timing, fail reason and extraInfoLore().
	 */
	public ItemStack createInfoIcon() {
		ArrayList<String> lore = new ArrayList<String>();
		// Power lines are shown only for devices that need power and have some idle or action
		// cost.
		if (needsPower && (idlePower > 0 || actionPower > 0)) {
			lore.add(MineUtil.colon(" Powered", isPowered() ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"));
			lore.add(MineUtil.colon(" Idle Power", MineItems.getEnergyIcon() + idlePower));
			lore.add(MineUtil.colon(" Action Power", MineItems.getEnergyIcon() + actionPower));
		}
		if (powerGen > 0) {
			lore.add(MineUtil.colon(" Power Generation", MineItems.getEnergyIcon() + powerGen));
		}
		lore.add(MineUtil.colon(" Action Timer", actionTimer + "s"));
		if (poweredState != PoweredState.ON) {
			lore.add(ChatColor.RED + " " + getPoweredStateString());
		}
		lore.add(MineUtil.colon(" Status", getFailReason()));
		ArrayList<String> extra = extraInfoLore();
		if (extra != null && !extra.isEmpty()) {
			lore.add(" ");
			lore.addAll(extra);
		}
		return TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Device Information", lore);
	}

	public String getFailReason() {
		return failReason == null ? "None" : failReason;
	}

	public void setFailReason(String reason) {
		failReason = reason;
	}

	public void logItem(ItemStack stack, int delta) {
		if (grid != null && stack != null) {
			grid.logItem(stack, delta);
		}
	}

	public void logItem(ItemStack stack) {
		if (stack != null) {
			logItem(stack, stack.getAmount());
		}
	}

	// ---------------------------------------------------------------- liquids

	/**
	 * Registers a tank; an existing tank keeps its amount, capped to the new maximum.
	 */
	public void addLiquidType(LiquidType type, int max) {
		maxLiquids.put(type, max);
		// An existing 800 with a new maximum of 500 becomes 500; a new tank starts at 0.
		storedLiquids.put(type, Math.min(storedLiquids.getOrDefault(type, 0), max));
	}

	public void removeLiquidType(LiquidType type) {
		maxLiquids.remove(type);
		storedLiquids.remove(type);
	}

	public Collection<LiquidType> getLiquidTypes() {
		return new ArrayList<LiquidType>(maxLiquids.keySet());
	}

	public boolean acceptsLiquid(LiquidType type) {
		return maxLiquids.containsKey(type);
	}

	public int getStoredLiquid(LiquidType type) {
		return storedLiquids.getOrDefault(type, 0);
	}

	public int getMaxLiquid(LiquidType type) {
		return maxLiquids.getOrDefault(type, 0);
	}

	public void addLiquid(LiquidType type, int amount) {
		if (!acceptsLiquid(type)) {
			return;
		}
		// Example: maximum 1000, stored 900, adding 300 gives 1000; the excess is lost.
		storedLiquids.put(type, Math.min(getMaxLiquid(type), getStoredLiquid(type) + amount));
	}

	public void removeLiquid(LiquidType type, int amount) {
		if (!acceptsLiquid(type)) {
			return;
		}
		storedLiquids.put(type, Math.max(0, getStoredLiquid(type) - amount));
	}

	public boolean hasLiquid(LiquidType type, int amount) {
		return acceptsLiquid(type) && getStoredLiquid(type) >= amount;
	}

	// ---------------------------------------------------------------- visuals

	/**
	 * Spinning icon above the block while a player is near; removed otherwise. A device that needs
	 * power and lacks it shows a barrier instead (unless the power indicator is off).
	 */
	public void visualIconUpdate(boolean nearbyPlayer, Material icon, double spinSpeed) {
		ItemStack stack = icon == null ? null : new ItemStack(icon);
		// The barrier replaces the icon only for devices that draw power, allow the indicator and
		// are not powered.
		if (allowPowerIndicator && needsPower && (idlePower > 0 || actionPower > 0) && !isPowered()) {
			stack = new ItemStack(Material.BARRIER);
		}
		showIcon(nearbyPlayer, stack, spinSpeed);
	}

	public void visualIconUpdateAssembler(boolean nearbyPlayer, ItemStack icon) {
		showIcon(nearbyPlayer, icon == null ? null : icon.clone(), 1.0);
	}

	private void showIcon(boolean nearbyPlayer, ItemStack stack, double spinSpeed) {
		if (location == null) {
			return;
		}
		// Icons exist only near players: when nobody is near or there is no icon, the entity is
		// removed.
		if (!nearbyPlayer || stack == null) {
			removeIconDisplay();
			return;
		}
		if (iconDisplay == null || iconDisplay.isDead()) {
			// 0.5 centres the icon over the block; 1.35 raises it above the top face.
			Location spot = location.clone().add(0.5, 1.35, 0.5);
			iconDisplay = location.getWorld().spawn(spot, ItemDisplay.class);
			MineUtil.setDisposableEntity(iconDisplay);
			iconDisplay.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
			iconDisplay.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(), new Vector3f(0.4f, 0.4f, 0.4f), new AxisAngle4f()));
			// A new icon starts at the sum of the rotation and yaw offsets.
			iconYaw = displayRotationOffset + displayYawOffset;
		}
		// The entity's item is set only when it has changed.
		if (!stack.equals(iconDisplay.getItemStack())) {
			iconDisplay.setItemStack(stack);
		}
		if (!lockRotation) {
			// Turns by spinSpeed * 20 degrees per update: 0.5 gives 10 degrees, so one full turn
			// takes 36 updates.
			iconYaw = (float) ((iconYaw + spinSpeed * 20) % 360);
			iconDisplay.setRotation(iconYaw, 0);
		}
	}

	private void removeIconDisplay() {
		if (iconDisplay != null) {
			iconDisplay.remove();
			iconDisplay = null;
		}
	}

	public void spawnInactiveParticles() {
		if (location == null || MineMain.version == null) {
			return;
		}
		// Three particles spread slightly just above the block centre, using the version's
		// particle type.
		location.getWorld().spawnParticle(MineMain.version.getInactiveParticle(), location.clone().add(0.5, 1.1, 0.5), 3, 0.2, 0.1, 0.2, 0);
	}
}
