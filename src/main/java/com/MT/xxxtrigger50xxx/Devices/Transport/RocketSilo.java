/*
 * Turns the silo's contents into a rocket flight. tryLaunch checks the link, power, fuel, cargo
 * and output room, then burns the canisters, turns the cargo into strings in payload and calls
 * launch. launch spawns the block-display rocket and two repeating tasks: a heat task that burns
 * nearby living entities, and a flight task that lifts the displays, emits smoke and finally calls
 * removeRocketEntity. removeRocketEntity is the only place that clears launching; it deletes the
 * displays and hands the payload to the pad named in payloadPad, or drops it. Until then the
 * launching flag blocks a second launch, and cleanup runs the same call.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoPad;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Launches a rocket that carries the silo's cargo to the linked cargo pad. A launch burns hydrogen
 * canisters and power; the pad receives the cargo when the rocket has left the sky.
 */
public class RocketSilo extends Device {

	private static final long serialVersionUID = -4263061879552830817L;

	private static String classSpacedNamed = "Rocket Silo";

	/**
	 * Hydrogen canisters taken per launch; the same count of empty canisters goes into the output
	 * row.
	 */
	private static final int fuelNeeded = 10;
	/**
	 * Power drawn from the grid once per launch, on top of the idle draw of 2 set in the
	 * constructor.
	 */
	private static final int launchPower = 50;
	/**
	 * The launch task runs every 2 ticks for at most 100 runs.
	 */
	private static final int launchTicks = 200;

	/**
	 * Name of the pad chosen in the UI; payloadPad copies it at launch, so changing the target
	 * mid-flight does not redirect cargo already in the air.
	 */
	private String linkedPad;
	/**
	 * Cargo in flight, as stack strings, and the pad it goes to.
	 */
	private ArrayList<String> payload = new ArrayList<String>();
	private String payloadPad;

	/**
	 * Transient, like launching, so neither the displays nor the flag survive serialization, while
	 * payload and payloadPad keep the cargo.
	 */
	private transient List<BlockDisplay> rocket;
	private transient boolean launching = false;

	public RocketSilo(Location loc) {
		super(loc);
		setMaterial("POLISHED_DEEPSLATE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(2);
		// Action power is 0 because the launch cost is drawn directly in tryLaunch.
		setActionPower(0);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();

		updateDeviceHeadItem();
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Launches rockets that carry cargo to a cargo pad.");
		lore.add("- Each launch burns " + fuelNeeded + " hydrogen canisters and " + launchPower + " power.");
		lore.add("- Everything else in the input row is sent as cargo.");
		lore.add("- The launch pad stays hot for a while!");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();

		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineUtil.colon(" Hydrogen Canisters", getFuelCount() + "/" + fuelNeeded));
		lore.add(MineUtil.colon(" Cargo Stacks", "" + getCargoSlots().size()));
		lore.add(" ");
		if (launching) {
			lore.add(ChatColor.YELLOW + "  Rocket in flight");
		} else {
			lore.add(ChatColor.YELLOW + "  -> Click to launch");
		}
		// Slot 11 is the launch button that onUIClick watches; its lore shows fuel against the
		// need, e.g. "7/10", and the number of cargo stacks.
		getInventory().setItem(11, TUItems.createItem(Material.FIREWORK_ROCKET, MineItems.whiteBold() + "Launch Rocket", lore));

		ItemStack target = TUItems.createItem(Material.TARGET, MineItems.whiteBold() + "Target Pad");
		ArrayList<String> padLore = new ArrayList<>();
		padLore.add(" ");
		// The first entry is "None"; it carries the >> marker only when no pad is linked, matching
		// the null that getNextEntry returns after the last pad.
		if (linkedPad == null) {
			padLore.add(ChatColor.WHITE + "  >> " + "None");
		} else {
			padLore.add(ChatColor.WHITE + "  " + "None");
		}
		boolean foundPad = false;
		// Pads are listed in the order getPads returns, which is also the order that clicks on
		// slot 15 step through.
		ArrayList<CargoPad> pads = CargoPad.getPads(getPlacerUUID());
		for (CargoPad pad : pads) {
			if (pad.getCargoName().equals(linkedPad)) {
				foundPad = true;
				padLore.add(ChatColor.WHITE + "  >> " + pad.getCargoName());
			} else {
				padLore.add(ChatColor.WHITE + "  " + pad.getCargoName());
			}
		}
		// A linked name with no matching pad is still shown, in red, so the player sees why
		// launches fail.
		if (linkedPad != null && !foundPad) {
			padLore.add(ChatColor.RED + "  >> " + linkedPad + " (Missing Pad)");
		}
		if (pads.size() > 0) {
			padLore.add(" ");
			padLore.add(ChatColor.YELLOW + "  -> Click to change target");
		}
		TUItems.addLore(target, padLore);
		getInventory().setItem(15, target);
	}

	@Override
	public void onUIClick(InventoryClickEvent click) {
		if (click.getSlot() == 15) {
			// Cycles the link from none to the first pad, on through the list, then back to none.
			// E.g. with pads [A, B] and B linked, getNextEntry gives null and the next redraw
			// shows None.
			CargoPad next = getNextEntry(CargoPad.getPads(getPlacerUUID()), CargoPad.getPadByName(linkedPad));
			linkedPad = next == null ? null : next.getCargoName();
			getLocation().getWorld().playSound(getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			updateUI();
		}
		if (click.getSlot() == 11) {
			Player player = (Player) click.getWhoClicked();
			// On success the inventory closes so the player can watch the flight; on failure the
			// UI is redrawn after the warning.
			if (tryLaunch(player)) {
				player.closeInventory();
			} else {
				updateUI();
			}
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.FIREWORK_ROCKET, 1.0);
	}

	/**
	 * Only reports why the silo cannot launch; launching itself happens only from the slot-11
	 * click. The missing-pad check is last, so it needs no return.
	 */
	@Override
	public void action() {
		if (launching) {
			setFailReason("Rocket in flight");
			return;
		}
		if (linkedPad == null) {
			setFailReason("No linked pad");
			return;
		}
		if (CargoPad.getPadByName(linkedPad) == null) {
			setFailReason("Target pad is missing");
		}
	}

	@Override
	public void cleanup() {
		removeRocketEntity();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RocketSilo.class);
		// A device built with a null location supplies the stack for both the guide entry and the
		// crafting recipe.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new RocketSilo(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 10));
		ings.add(MineItems.getIndustrialItem("Processing Unit", 5));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 20));
		RecipeUtils.addDefaultRecipe(new RocketSilo(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	// ---------------------------------------------------------------- launching

	private boolean isFuel(ItemStack stack) {
		// Only stacks similar to the hydrogen gas canister count as fuel; every other valid input
		// item is cargo.
		return stack.isSimilar(MineItems.getGasCanister(Planet.Gas.HYDROGEN));
	}

	private int getFuelCount() {
		int count = 0;
		// Counts across all input stacks, so ten canisters split over several slots are enough.
		for (ItemStack stack : getInputItems()) {
			if (isFuel(stack)) {
				count += stack.getAmount();
			}
		}
		return count;
	}

	/**
	 * Input slots holding anything but fuel.
	 */
	private ArrayList<Integer> getCargoSlots() {
		ArrayList<Integer> slots = new ArrayList<>();
		for (Integer slot : getInSlots()) {
			ItemStack stack = getInventory().getItem(slot);
			if (TUItems.isValid(stack) && !isFuel(stack)) {
				slots.add(slot);
			}
		}
		return slots;
	}

	/**
	 * Launches when the silo is idle, linked to a pad, powered, fuelled and loaded; otherwise tells
	 * the player what is missing.
	 */
	private boolean tryLaunch(Player player) {
		// Checks run in this order, and the first failure warns the player and returns false
		// before anything is consumed, so a failed attempt changes no items or power.
		if (launching) {
			MineUtil.sendWarning(player, "A rocket is already in flight.");
			return false;
		}
		CargoPad pad = CargoPad.getPadByName(linkedPad);
		if (pad == null) {
			MineUtil.sendWarning(player, "Select a target cargo pad first.");
			return false;
		}
		// Needs both the silo powered and the grid able to supply launchPower.
		if (!isPowered() || !getGrid().hasPower(launchPower)) {
			MineUtil.sendWarning(player, "A launch needs " + launchPower + " power.");
			return false;
		}
		if (getFuelCount() < fuelNeeded) {
			MineUtil.sendWarning(player, "A launch needs " + fuelNeeded + " hydrogen canisters.");
			return false;
		}
		// Cargo slots are collected before fuel is burnt, and they exclude fuel, so canisters are
		// never sent as cargo.
		ArrayList<Integer> cargoSlots = getCargoSlots();
		if (cargoSlots.isEmpty()) {
			MineUtil.sendWarning(player, "There is no cargo to launch.");
			return false;
		}
		// The slot for the empty canisters is found before the fuel is consumed below.
		int emptySlot = getOutputSlot();
		if (emptySlot == -1) {
			MineUtil.sendWarning(player, "The output row needs room for the empty canisters.");
			return false;
		}

		// Takes canisters from the input stacks in order until 10 are gone; e.g. stacks of 6 and 8
		// end up as 0 and 4.
		int burn = fuelNeeded;
		for (ItemStack stack : getInputItems()) {
			if (burn > 0 && isFuel(stack)) {
				int take = Math.min(burn, stack.getAmount());
				stack.setAmount(stack.getAmount() - take);
				burn -= take;
			}
		}
		// The empties go into the slot found earlier as one stack of fuelNeeded.
		getInventory().setItem(emptySlot, MineItems.getIndustrialItem("Empty Gas Canister", fuelNeeded));

		// Each cargo stack is stored as a string and its slot emptied, so the items exist only in
		// payload until removeRocketEntity delivers them.
		payload = new ArrayList<String>();
		for (Integer slot : cargoSlots) {
			payload.add(TUItems.createStackString(getInventory().getItem(slot)));
			getInventory().setItem(slot, null);
		}
		// The pad name is fixed here; delivery later looks the pad up again by this name.
		payloadPad = pad.getCargoName();

		getGrid().consumePower(this, launchPower);
		setConsumingPower(true);
		// Payload and pad are set before the tasks start, since the flight task ends by calling
		// removeRocketEntity.
		launch();
		MineUtil.sendMessage(player, "Rocket launched to " + payloadPad + "!");
		return true;
	}

	private void launch() {
		launching = true;
		rocket = spawnRocket();
		getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 5, 0.5f);
		// The heat task runs once per second (20 ticks) from the moment of launch, independently
		// of the flight.
		new RocketHeatTask(this).runTaskTimer(MineMain.getPlugin(), 0, 20);
		// The lift step starts at 0, grows by 0.05 per run and is capped at 5; launchTicks is
		// passed as each thruster's flame duration, 100 runs of 2 ticks.
		new RocketLaunchTask(this, 0, 0.05, 5, rocket, launchTicks).runTaskTimer(MineMain.getPlugin(), 0, 2);
	}

	/**
	 * The rocket stands on the silo: four black shulker-box thrusters under a white body with a red
	 * nose.
	 */
	private List<BlockDisplay> spawnRocket() {
		List<BlockDisplay> parts = new ArrayList<>();
		// Parts are placed relative to the block above the silo.
		Location base = getLocation().add(0, 1, 0);
		// Thrusters of scale 0.45 sit at offsets 0.02 and 0.53, so each pair spans 0.02 to 0.47
		// and 0.53 to 0.98 of the block, with a gap between.
		parts.add(spawnPart(base, Material.BLACK_SHULKER_BOX, 0.45f, 0.02, 0, 0.02));
		parts.add(spawnPart(base, Material.BLACK_SHULKER_BOX, 0.45f, 0.53, 0, 0.02));
		parts.add(spawnPart(base, Material.BLACK_SHULKER_BOX, 0.45f, 0.02, 0, 0.53));
		parts.add(spawnPart(base, Material.BLACK_SHULKER_BOX, 0.45f, 0.53, 0, 0.53));
		// Four full body blocks start at heights 0.45, 1.45, 2.45 and 3.45, so the body rests on
		// the 0.45-high thrusters and ends at 4.45.
		for (int i = 0; i < 4; i++) {
			parts.add(spawnPart(base, Material.WHITE_CONCRETE, 1f, 0, 0.45 + i, 0));
		}
		// The offsets center the smaller blocks: (1 − 0.6) / 2 = 0.2 and (1 − 0.3) / 2 = 0.35; the
		// tip starts at 4.45 + 0.6 = 5.05.
		parts.add(spawnPart(base, Material.RED_CONCRETE, 0.6f, 0.2, 4.45, 0.2));
		parts.add(spawnPart(base, Material.RED_CONCRETE, 0.3f, 0.35, 5.05, 0.35));
		return parts;
	}

	private BlockDisplay spawnPart(Location base, Material material, float scale, double x, double y, double z) {
		BlockDisplay display = base.getWorld().spawn(base.clone().add(x, y, z), BlockDisplay.class);
		display.setBlock(Bukkit.createBlockData(material));
		Transformation form = display.getTransformation();
		// Scale is applied evenly on all three axes; a block display grows from its corner, which
		// is why the offsets do the centering.
		form.getScale().set(scale);
		display.setTransformation(form);
		MineUtil.setDisposableEntity(display);
		return display;
	}

	/**
	 * Ends the flight: removes the rocket displays and hands the cargo to the pad (or drops it at
	 * the silo when the pad is gone).
	 */
	public void removeRocketEntity() {
		// Both the flight task and cleanup call this; clearing rocket and payload makes any later
		// call do nothing beyond resetting launching.
		if (rocket != null) {
			for (BlockDisplay display : rocket) {
				display.remove();
			}
			rocket = null;
		}
		launching = false;
		if (payload == null || payload.isEmpty()) {
			return;
		}
		// The pad is looked up by payloadPad, the name fixed at launch, not by the current link.
		CargoPad pad = CargoPad.getPadByName(payloadPad);
		for (String data : payload) {
			ItemStack stack = TUItems.createStackFromString(data);
			if (!TUItems.isValid(stack)) {
				continue;
			}
			// Each stack goes to the pad's output slot while one is found, asked afresh per stack,
			// then falls back to dropping at the pad, or at the silo when the pad is gone.
			if (pad != null && pad.getOutputSlot() != -1) {
				pad.getInventory().setItem(pad.getOutputSlot(), stack);
			} else if (pad != null) {
				pad.getLocation().getWorld().dropItemNaturally(pad.getLocation().add(0.5, 1, 0.5), stack);
			} else if (getLocation() != null) {
				getLocation().getWorld().dropItemNaturally(getLocation().add(0.5, 1, 0.5), stack);
			}
		}
		// The arrival sound plays only when a player is within 6 blocks of the pad.
		if (pad != null && MinetorioListener.isPlayerNearbyOPT(pad.getLocation(), 6)) {
			pad.getLocation().getWorld().playSound(pad.getLocation(), Sound.BLOCK_VAULT_INSERT_ITEM, 1, 0.8f);
		}
		// Replaced with an empty list rather than null, so the early return above sees no cargo.
		payload = new ArrayList<String>();
		payloadPad = null;
	}

	/**
	 * Flames and smoke below one thruster for removeAfter ticks; thrusters alternate flame types.
	 */
	public void emitFireParticles(BlockDisplay display, int removeAfter, int thrusterIndex) {
		// Odd indexes get normal flame and even ones soul flame; the flight task numbers thrusters
		// from 1.
		Particle flame = thrusterIndex % 2 == 0 ? Particle.SOUL_FIRE_FLAME : Particle.FLAME;
		new BukkitRunnable() {
			int ticks = 0;

			@Override
			public void run() {
				ticks++;
				// Stops after removeAfter runs of one tick each, or as soon as the display is
				// removed.
				if (ticks > removeAfter || display.isDead()) {
					cancel();
					return;
				}
				// 0.225 is half the 0.45 thruster scale, so the nozzle sits under the thruster's
				// center.
				Location nozzle = display.getLocation().add(0.225, -0.1, 0.225);
				World world = nozzle.getWorld();
				for (int i = 0; i < 3; i++) {
					// With a count of 0, Bukkit reads the three offsets as a direction and the
					// next value as speed, so flames shoot downward with a little sideways jitter.
					world.spawnParticle(flame, nozzle, 0, TUMaths.rollRange(-0.1, 0.1), -1, TUMaths.rollRange(-0.1, 0.1), 0.4, null, true);
				}
				world.spawnParticle(Particle.SMOKE, nozzle, 0, 0, -1, 0, 0.2, null, true);
			}
		}.runTaskTimer(MineMain.getPlugin(), 0, 1);
	}

	/**
	 * Rings of smoke around the center, ring r at radius r/2, pushed outward at speed times r.
	 * Quick rings use plain smoke instead of lingering campfire smoke.
	 */
	public void spawnExpandingSmokeRing(Location center, int rings, int points, double speed, boolean quick) {
		World world = center.getWorld();
		if (world == null) {
			return;
		}
		Particle particle = quick ? Particle.SMOKE : Particle.CAMPFIRE_COSY_SMOKE;
		for (int r = 1; r <= rings; r++) {
			for (int p = 0; p < points; p++) {
				// With 20 points, neighbours are 18 degrees apart.
				double angle = 2 * Math.PI * p / points;
				Vector out = new Vector(Math.cos(angle), 0, Math.sin(angle));
				// Ring r sits r × 0.5 blocks out and drifts outward at speed × r, so outer rings
				// spread faster; ring 3 at speed 0.04 sits 1.5 blocks out, moving at 0.12.
				Location loc = center.clone().add(out.clone().multiply(r * 0.5));
				world.spawnParticle(particle, loc, 0, out.getX(), 0, out.getZ(), speed * r, null, true);
			}
		}
	}

	/**
	 * Ash and smoke rising from random points within radius of the location.
	 */
	public static void spawnRisingAsh(Location center, int count, int radius, double acceleration) {
		World world = center.getWorld();
		if (world == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// Halving the roll keeps points within radius / 2 horizontally, e.g. ±5 blocks for
			// radius 10, and 0 to 2 blocks above the center.
			Location loc = center.clone().add(TUMaths.rollRange(-radius, radius) / 2.0, TUMaths.rollRange(0.0, 2.0), TUMaths.rollRange(-radius, radius) / 2.0);
			world.spawnParticle(Particle.WHITE_ASH, loc, 3, 0.3, 0.3, 0.3, 0);
			// Count 0 again makes 0, 1, 0 a direction, so the smoke rises at the given speed.
			world.spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 0, 0, 1, 0, acceleration, null, true);
		}
	}

	/**
	 * Scorches the ground around the pad: soil turns to coarse dirt and plants burn away.
	 */
	public void cookBlocks() {
		Location center = getLocation();
		if (center == null) {
			return;
		}
		// Only blocks with x² + z² ≤ 16 count, a disc of radius 4, over three layers from one
		// below the silo to one above it.
		int radius = 4;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				if (x * x + z * z > radius * radius) {
					continue;
				}
				for (int y = -1; y <= 1; y++) {
					Block block = center.clone().add(x, y, z).getBlock();
					// Device blocks are skipped, so the scorching never changes another machine.
					if (Device.isDevice(block.getLocation())) {
						continue;
					}
					switch (block.getType()) {
					case GRASS_BLOCK:
					case DIRT:
					case PODZOL:
					case MYCELIUM:
					case DIRT_PATH:
						block.setType(Material.COARSE_DIRT);
						break;
					case SHORT_GRASS:
					case TALL_GRASS:
					case FERN:
					case LARGE_FERN:
						block.setType(Material.AIR);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * The element after current; the first one when current is null or not in the list, and null
	 * after the last one.
	 */
	public static <T> T getNextEntry(List<T> list, T current) {
		// Examples with [A, B, C]: null gives A, B gives C, C gives null, and an element not in
		// the list gives A, since indexOf returns −1.
		if (list.isEmpty()) {
			return null;
		}
		int index = current == null ? -1 : list.indexOf(current);
		if (index + 1 < list.size()) {
			return list.get(index + 1);
		}
		return null;
	}

	/**
	 * Once per run, sets fire to and damages every living entity in a box around a point two
	 * blocks above the silo; the box size follows the schedule below.
	 */
	static class RocketHeatTask extends BukkitRunnable{
		private Location smokeCenter;
		int seconds;
		final RocketSilo silo;
		RocketHeatTask(RocketSilo silo){
			this.silo = silo;
			smokeCenter = silo.getLocation().add(0.5, 2, 0.5);
			seconds = 0;
		}
		public void run(){
			seconds++;
			// The count is raised before the check, so damage happens on runs 1 through 29.
			if(seconds >= 30) {
				this.cancel();
				return;
			}
			double range = 0;
			// Radius grows to 10 by run 5 (1 gives 4.4), then drops to 7.6 at 6 and to 0.4 at 24, where it stays.
			if(seconds <= 5) {
				range = 3+seconds*1.4;
			}else {
				range = Math.max(0.4, 10-(seconds*0.4));
			}
			// getNearbyEntities takes half-sizes, so a range of 10 covers a cube 20 blocks wide.
			for(Entity entity : smokeCenter.getWorld().getNearbyEntities(smokeCenter, range,range,range)) {
				if(entity instanceof LivingEntity lent) {
					// Each run sets 60 fire ticks and deals 2 damage; only players not in creative
					// mode get the warning.
					lent.setFireTicks(60);
					lent.damage(2);
					if(lent.getType().equals(EntityType.PLAYER)) {
						Player player = (Player) lent;
						if(!player.getGameMode().equals(GameMode.CREATIVE)) {
							MineUtil.sendWarning(lent, "This area is to hot! I need to wait for it to cool down!");
						}
					}
				}
			}
		}
	}

	/**
	 * Lifts all rocket displays on every run and starts the thruster flames on the first run. It
	 * plays engine sounds, and during the first 40 runs it lays smoke rings before scheduling ash
	 * and scorching.
	 */
	static class RocketLaunchTask extends BukkitRunnable {
		double currentYIncrement, currentAceel;
		boolean isFirst;
		private int thurster, soundCounter;
		private Location smokeCenter;
		int ticks;
		BlockDisplay sound;
		final RocketSilo silo;
		private final double maxYIncrement;
		private final List<BlockDisplay> displays;
		private final int removeAfter;
		private final double acceleration;
		/**
		 * currentYIncrement is the lift per run and acceleration its growth per run; removeAfter
		 * is passed on to each thruster's flame timer.
		 */
		RocketLaunchTask(RocketSilo silo,double currentYIncrement,double acceleration,double maxYIncrement,List<BlockDisplay> displays,int removeAfter){
			this.silo = silo;
			this.acceleration = acceleration;
			this.maxYIncrement = maxYIncrement;
			this.displays = displays;
			this.removeAfter = removeAfter;
			this.currentYIncrement = currentYIncrement;
			this.currentAceel = acceleration;
			isFirst = true;
			thurster = 0;
			soundCounter = 5;
			smokeCenter = silo.getLocation().add(0.5, 2, 0.5);
			ticks = 0;
			sound = null;
		}
		public void run(){
			// The step grows by 0.05 from 0, so it nears 5 at about the same run that the count
			// reaches 100; whichever comes first ends the flight.
			if(currentYIncrement >= maxYIncrement || ticks >= 100) {
				silo.removeRocketEntity();
				this.cancel();
				return;
			}
			for(BlockDisplay display : displays) {
				// A 10-tick teleport duration lets clients glide between positions instead of
				// jumping.
				display.setTeleportDuration(10);
				display.setViewRange(MineMain.chunkViewDistance*2);
				// Only on the first run are thrusters picked out by their block data; the last one
				// found becomes the sound source.
				if(isFirst && display.getBlock().equals(Bukkit.createBlockData(Material.BLACK_SHULKER_BOX))) {
					thurster += 1;
					silo.emitFireParticles(display, removeAfter, thurster);
					sound = display;
				}
				Location loc = display.getLocation();
				// Every part moves by the same step, so the rocket keeps its shape while it
				// climbs; after n runs the step is 0.05 × n.
				loc.add(0,currentYIncrement,0);
				display.teleport(loc);
			}
			currentYIncrement += currentAceel;
			isFirst = false;
			soundCounter -= 1;
			// The counter starts at 5 and is reset to 5, so engine sounds repeat every 5 runs, or
			// 10 ticks.
			if(soundCounter <= 0) {
				soundCounter = 5;
				if(sound != null) {
					silo.getLocation().getWorld().playSound(sound.getLocation(),Sound.ENTITY_GUARDIAN_ATTACK,5,0.1f);
					silo.getLocation().getWorld().playSound(sound.getLocation(),Sound.BLOCK_VAULT_AMBIENT,5,0.5f);
				}
			}
			ticks += 1;
			if(ticks <= 40) {
				boolean quick = false;
				// Each ring burst rolls separately; a roll of 66 or less chooses quick smoke.
				if(TUMaths.rollRange(0,99) <= 66) quick = true;
				
				// Three-ring bursts come on every run, at a random height between half and all of
				// the current step; two-ring bursts on even runs and one-ring bursts on every
				// fourth run sit lower.
				silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/2,currentYIncrement),0), 3, 20, TUMaths.rollRange(0.02,0.05), quick);
				quick = false;
				if(TUMaths.rollRange(0,99) <= 66) quick = true;
				if(TUMaths.isMultipleOf(ticks,2)) {
					silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/4,currentYIncrement/2),0), 2, 10, TUMaths.rollRange(0.02,0.05), quick);
				}
				quick = false;
				if(TUMaths.rollRange(0,99) <= 66) quick = true;
				if(TUMaths.isMultipleOf(ticks,4)) {
					silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/8,currentYIncrement/4),0), 1, 5, TUMaths.rollRange(0.02,0.05), quick);
				}
				// At run 40 a task is scheduled 20 ticks later; it queues 40 ash bursts 10 ticks
				// apart, spanning 390 ticks, and scorches the ground at once.
				if(ticks == 40) {
					Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()-> {
						for(int i = 0; i < 40;i++) {
							Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()-> {
								RocketSilo.spawnRisingAsh(smokeCenter,TUMaths.rollRange(1,10),10,acceleration);
							}, 10*i);
						}
						silo.cookBlocks();
					}, 20);
				}
			}
		}
	}
}
