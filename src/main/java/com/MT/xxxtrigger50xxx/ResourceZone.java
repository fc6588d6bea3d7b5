/*
 * Tracks resource deposits placed in the world. Each zone holds a location string, its resource (a
 * serialized item stack or a liquid type), a remaining amount with a ceiling, and a radius.
 * onCreate adds every zone to one shared static set. The static lookups walk a copy of that set
 * and compare 2D Manhattan distance against a zone's radius or a configured spacing. scanChunk
 * marks a chunk in its persistent data so a zone is generated there at most once, and the
 * determine methods roll odds weighted by biome and temperature. Extraction and regeneration keep
 * the stored amount between zero and the ceiling, and an emptied zone may be removed and deleted.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ResourceZone extends Saveable {

	private static final long serialVersionUID = -6912964258331840557L;

	/**
	 * Shared registry of live zones, filled by onCreate and emptied by removeResourceZone. Callers
	 * get copies through getAllResourceZones, so a zone removing itself while the caller is
	 * looping does not disturb that loop.
	 */
	private static HashSet<ResourceZone> zones = new HashSet<>();

	private String storedLocation = null;

	/**
	 * Material name that getResourceStack turns into stackString on first use and then clears.
	 */
	private String resourceType = null;
	private String stackString = null;

	private int storedResource = 0;
	/**
	 * Ceiling for regenResource, raised whenever the stored amount is found above it.
	 */
	private int maxResource;

	private int zoneSize = 0;

	private Device.LiquidType storedLiquid;

	/**
	 * Not saved; getLocation rebuilds it lazily from storedLocation.
	 */
	private transient Location cached;

	public ResourceZone(Location loc, ItemStack stack) {
		// The save key is the utility location string with each slash replaced by "==".
		super("Resource Zones", TUMaths.locationString(loc, "UTILITY").replace("/", "=="));
		stackString = TUItems.createStackString(stack);
		this.storedLocation = TUMaths.locationString(loc);
		// Four independent rolls of 0..99, with thresholds 50, 25, 10 and 5, each add 0.25, so the
		// multiplier ranges from 1.0 to 2.0. For example, a base roll of 20 with two bonuses gives
		// a radius of (int)(20 * 1.5) = 30.
		double size = 1;
		if (TUMaths.rollRange(0, 99) <= 50)
			size += 0.25;
		if (TUMaths.rollRange(0, 99) <= 25)
			size += 0.25;
		if (TUMaths.rollRange(0, 99) <= 10) 
			size += 0.25;
		if (TUMaths.rollRange(0, 99) <= 5)
			size += 0.25;
		zoneSize = (int) (TUMaths.rollRange(16, 32) * size);
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		if (!zones.contains(this)) zones.add(this);
		// When a zone is reloaded with deleteRZonEmpty set, an empty zone is taken out of the
		// registry again and deleted. Otherwise the ceiling is lifted to the saved amount.
		if (MineMain.deleteRZonEmpty && !isFirstTime) {
			if (storedResource <= 0) {
				zones.remove(this);
				setSave(false);
				delete();
			}
		} else {
			if (storedResource > maxResource)
				maxResource = storedResource;
		}
	}

	public Location getLocation() {
		if (cached == null)
			cached = TUMaths.getStringLocation(storedLocation);			
		return cached;
	}

	/**
	 * The liquid name wins. Otherwise the name comes from a one-item stack: "AIR" when the zone
	 * had no stack and removed itself, the colour-stripped display name if there is one, else the
	 * material name.
	 */
	public String getResourceType() {
		if (storedLiquid != null)
			return storedLiquid.toString();
		ItemStack stack = getResourceStack(1);
		if (stack != null) {
			if (stack.getType().equals(Material.AIR)) return "AIR";
			if (stack.getItemMeta().hasDisplayName())
				return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
			return stack.getType().toString();
		}
		return null;
	}

	public int getStoredResource() {
		return storedResource;
	}

	/**
	 * Also resets the ceiling to this amount, so later regeneration refills only up to it.
	 */
	public void setStoredResource(int storedResource) {
		this.storedResource = storedResource;
		maxResource = storedResource;
	}

	public boolean inResourceZone(Location loc) {
		// Example: with zoneSize 30, an offset of (10, 15) gives a distance of 25, which is
		// inside.
		if (TUMaths.get2DManhattanDistance(loc, getLocation()) <= zoneSize)
			return true;
		return false;
	}

	public static HashSet<ResourceZone> getAllResourceZones() {
		return new HashSet<>(zones);
	}

	/**
	 * Only the key's presence matters; the stored value is fixed text.
	 */
	private static NamespacedKey scannedChunk = new NamespacedKey(MineMain.getPlugin(), "MT-SCAN");

	public static boolean isScannedChunk(Chunk chunk) {
		return (chunk.getPersistentDataContainer().has(scannedChunk));
	}

	/**
	 * The chunk is marked before generation. Returns null for a chunk that was already scanned,
	 * otherwise whatever generateResourceZone returns.
	 */
	public static ResourceZone scanChunk(Location loc) {
		Chunk chunk = loc.getChunk();
		PersistentDataContainer pdc = chunk.getPersistentDataContainer();
		ResourceZone rz = null;
		if (pdc.has(scannedChunk) == false) {
			pdc.set(scannedChunk, PersistentDataType.STRING, "MT-SCAN");
			rz = MinetorioTables.generateResourceZone(loc);
		}
		return rz;
	}

	public static boolean hasNearResourceZone(Location loc) {
		for (ResourceZone rc : getAllResourceZones()) {
			// Compares against the configured rzSpacing, not each zone's own radius.
			if (TUMaths.get2DManhattanDistance(loc, rc.getLocation()) <= MineMain.rzSpacing)
				return true;
		}
		return false;
	}

	public static ResourceZone getNearResourceZone(Location loc) {
		for (ResourceZone rc : getAllResourceZones()) {
			// Returns the first match in HashSet iteration order, which is unspecified; use
			// getNearResourceZones to get every match.
			if (rc.inResourceZone(loc)) return rc;
		}
		return null;
	}
	
	public static ArrayList<ResourceZone> getNearResourceZones(Location loc) {
		ArrayList<ResourceZone> zones = new ArrayList<>();
		for (ResourceZone rc : getAllResourceZones()) {
			if (rc.inResourceZone(loc))
				zones.add(rc);
		}
		return zones;
	}

	@SuppressWarnings("deprecation")
	public static boolean determineOil(Location from, Chunk chunk) {
		double temp = from.getBlock().getTemperature();
		Biome biome = from.getBlock().getBiome();
		// Biome names containing DEEP, DESERT or BADLANDS add 5 to the temperature. The chance is
		// temp * 2 percent against a roll of 1..100; for example, temp 2.0 becomes 7, giving a 14%
		// chance. A temperature of 0 or below never yields oil.
		if (biome.toString().contains("DEEP") ||
				biome.toString().contains("DESERT") ||
				biome.toString().contains("BADLANDS")) temp += 5;
		if (temp > 0) {
			double chance = temp *  2;
			double rolled = TUMaths.rollRange(1.0, 100.0);
			if (rolled <= chance) return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean determineMineral(Location from, Chunk chunk, String type) {
		if (MineMain.disabledResourceChunks.contains(type)) return false;
		double temp = from.getBlock().getTemperature();
		Biome biome = from.getBlock().getBiome();
		double chance = 0;

		if (type.equals(Material.RAW_IRON.toString())) {
			chance +=  1;
			if (biome.toString().contains("CAVE")) chance += 10;
			// Cold bonus is (0.5 - temp) * 4. For example, temp 0.0 adds 2, for a total of 3 with
			// the base; temp 0.25 adds 1.
			if (temp <= 0.25) {
				temp -= 0.5;
				chance += (temp *  4) * -1;
			}
		}

		if (type.equals(Material.RAW_COPPER.toString())) {
			chance += 3;
			if (biome.toString().contains("SAVANNA") ||
					biome.toString().contains("PLAINS")) chance += 10;
		}

		if (type.equals(Material.RAW_GOLD.toString())) {
			// Gold has no base chance, only 1 at Y of -32 or below.
			if (from.getY() <= -32)
				chance += 1;
		}

		if (type.equals(Material.REDSTONE.toString())) if (biome.toString().contains("LUSH")) chance += 10;

		if (type.equals(Material.COAL.toString())) {
			chance += 1;
			if (biome.toString().contains("SWAMP")) chance += 10;
			if (biome.toString().contains("FOREST")) chance += 2;
		}

		if (type.equals(Material.LIME_DYE.toString())) {
			// LIME_DYE needs freezing, non-ocean biomes; getResourceStack turns this type into the
			// "Uranium Ore" item.
			if (from.getBlock().getTemperature() <= 0 && !biome.toString().contains("OCEAN")) chance += 10;
		}

		// A type that matches no branch stays at 0 and always fails.
		if (chance <= 0) return false;
		double rolled = TUMaths.rollRange(1.0, 100.0);
		if (rolled <= chance) return true;

		return false;
	}

	public int getZoneSize() {
		return zoneSize;
	}

	public void changeZoneSize(int newSize) {
		zoneSize = newSize; 
	}

	public void regenResource() {
		if (storedResource > maxResource)
			maxResource = storedResource;
		// Adds maxResource * regenZoneAmount (at least 1), clamped to the ceiling. For example,
		// max 1000 at 0.05 adds 50. With max 0, the added 1 is clamped straight back to 0.
		int amount = (int) (maxResource * MineMain.regenZoneAmount);
		if (amount <= 0) amount = 1;
		storedResource += amount;
		if (storedResource > maxResource)
			storedResource = maxResource;
	}

	public void extractResource(int amount) {
		storedResource -= amount;
		// Amounts clamp at 0; with deleteRZonEmpty set, the zone deletes itself.
		if (storedResource <= 0) {
			storedResource = 0;
			if (MineMain.deleteRZonEmpty)
				removeResourceZone();
		}
	}

	public void removeResourceZone() {
		zones.remove(this);
		setSave(false);
		delete();
	}

	public ItemStack getResourceStack(int amount) {
		// An unknown material name leaves resourceType set and falls through to stackString.
		if (resourceType != null) {
			Material potential = Material.matchMaterial(resourceType);
			if (potential != null) {
				if (potential.toString().contains("LIME_DYE"))
					stackString = TUItems.createStackString(MineItems.getIndustrialItem("Uranium Ore"));
				else 
					stackString = TUItems.createStackString(new ItemStack(potential));
				resourceType = null;
			}
		}
		// A zone with no resource removes itself and reports air.
		if (stackString == null) {
			removeResourceZone();
			return new ItemStack(Material.AIR);
		}
		ItemStack stack = TUItems.createStackFromString(stackString);
		stack.setAmount(amount);
		return stack;
	}

	public Device.LiquidType getStoredLiquid() {
		return storedLiquid;
	}

	public void setStoredLiquid(Device.LiquidType storedLiquid) {
		this.storedLiquid = storedLiquid;
	}
}
