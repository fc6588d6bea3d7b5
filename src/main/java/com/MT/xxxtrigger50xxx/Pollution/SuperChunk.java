package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;

/**
 * Pollution cell of 3x3 chunks (48x48 blocks) in one world. Cell x,z = floor(chunkX/3), floor(chunkZ/3).
 * Saved in "Super Chunks" as world==x==z.
 */
public class SuperChunk extends Saveable {

	private static final long serialVersionUID = 4417205993182630521L;

	private static HashMap<String, SuperChunk> superChunks = new HashMap<>();
	// Cell coordinates known in any world (PollutionMap asks without a world).
	private static HashSet<String> knownCells = new HashSet<>();

	public int x;
	public int z;
	private String worldName;
	private int pollution = 0;
	// Pollution taken up by the environment of this cell over its life; evolution grows with it.
	private long absorbedPollution = 0;
	private ArrayList<String> biomes = new ArrayList<>();
	private ArrayList<String> sampledChunks = new ArrayList<>();
	private ArrayList<String> nestLocations = new ArrayList<>();
	private HashMap<String, String> landMines = new HashMap<>();
	private int nestSpawnSeconds = 0;

	// Pollution absorbed for one evolution percent, at "Evolution Amount Percentage" 100.
	private static final int absorbedPerEvolution = 1000;
	// tickPollution runs every second; spread and dissipation run once per this many seconds.
	private static final int cycleSeconds = 10;
	private static int seconds = 0;
	private static int waveSeconds = -1;

	private SuperChunk(String worldName, int x, int z) {
		// The save id must keep the same world==x==z form as key(), since onCreate registers
		// loaded cells under key().
		super("Super Chunks", worldName + "==" + x + "==" + z);
		this.worldName = worldName;
		this.x = x;
		this.z = z;
		addToRegistry();
		sampleBiomes();
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		// On first creation the fields are still unset here; the constructor registers instead.
		if(!isFirstTime) {
			// Loaded fields can be null; they are replaced by empty collections before the cell
			// registers.
			if(biomes == null) {biomes = new ArrayList<>();}
			if(sampledChunks == null) {sampledChunks = new ArrayList<>();}
			if(nestLocations == null) {nestLocations = new ArrayList<>();}
			if(landMines == null) {landMines = new HashMap<>();}
			addToRegistry();
		}
	}

	private void addToRegistry() {
		superChunks.put(key(worldName, x, z), this);
		knownCells.add(x + "==" + z);
	}

	private static String key(String worldName, int x, int z) {
		return worldName + "==" + x + "==" + z;
	}

	public static SuperChunk getSuperChunk(Location loc) {
		// Block to chunk by shift, then chunk to cell by floorDiv; both round down for negatives.
		// Block -1 is in chunk -1 and cell -1, and block 47 is in chunk 2 and cell 0. The same
		// formula appears in findSuperChunk, contains and getPossibleNestLocation and must stay
		// identical.
		int cx = Math.floorDiv(loc.getBlockX() >> 4, 3);
		int cz = Math.floorDiv(loc.getBlockZ() >> 4, 3);
		return getSuperChunk(cx, cz, loc.getWorld().getName());
	}

	public static SuperChunk getSuperChunk(int x, int z, String worldName) {
		SuperChunk sc = superChunks.get(key(worldName, x, z));
		if(sc == null) {
			sc = new SuperChunk(worldName, x, z);
		}
		return sc;
	}

	/**
	 * The cell containing the location, or null when it has not been created.
	 */
	public static SuperChunk findSuperChunk(Location loc) {
		int cx = Math.floorDiv(loc.getBlockX() >> 4, 3);
		int cz = Math.floorDiv(loc.getBlockZ() >> 4, 3);
		return superChunks.get(key(loc.getWorld().getName(), cx, cz));
	}

	public static boolean superChunkExists(int x, int z) {
		// Ignores the world, so a cell with these coordinates in any world counts.
		return knownCells.contains(x + "==" + z);
	}

	public static Collection<SuperChunk> getAllSuperChunks() {
		// A copy: tickPollution creates neighbour cells while walking this list.
		return new ArrayList<>(superChunks.values());
	}

	public World getWorld() {
		return Bukkit.getWorld(worldName);
	}

	public int getPollution() {
		return pollution;
	}

	public void setPollution(int pollution) {
		this.pollution = Math.max(0, pollution);
	}

	/**
	 * Pollution the environment removes per cycle: each biome sample gives 3 (forests, jungles,
	 * swamps), 2 (grass lands) or 1 (others; also each chunk not sampled yet), times config
	 * "Dissapation Multiplier".
	 */
	public int getDissapation() {
		// Each of the 9 chunks counts 1 until sampled. Example: 4 sampled forests plus 5 unsampled
		// chunks give 12 + 5 = 17 before the multiplier.
		double amount = Math.max(0, 9 - biomes.size());
		for(String biome : biomes) {
			String name = biome.toUpperCase().replace(" ", "_");
			if(name.contains("FOREST") || name.contains("JUNGLE") || name.contains("TAIGA") || name.contains("SWAMP")
					|| name.contains("GROVE") || name.contains("BAMBOO")) {
				amount += 3;
			}else if(name.contains("PLAINS") || name.contains("MEADOW") || name.contains("SAVANNA") || name.contains("RIVER")
					|| name.contains("MUSHROOM") || name.contains("LUSH")) {
				amount += 2;
			}else {
				amount += 1;
			}
		}
		return (int) Math.round(amount * config().getDouble("Dissapation Multiplier"));
	}

	/**
	 * Grows by one per 1000 pollution absorbed at "Evolution Amount Percentage" 100; may exceed 100.
	 */
	public int getEvolutionPercent() {
		// Multiplies before dividing, in long. Example: 50000 absorbed at 100 gives 50000 * 100 /
		// 100 / 1000 = 50.
		return (int) (absorbedPollution * config().getInt("Evolution Amount Percentage") / 100 / absorbedPerEvolution);
	}

	public ArrayList<String> getBiomes() {
		return biomes;
	}

	public int getNestCount() {
		return nestLocations.size();
	}

	/**
	 * The eight neighbouring cells, without this one. With true missing cells are created, with
	 * false only existing ones are returned.
	 */
	public Collection<SuperChunk> getNeibors(boolean create) {
		ArrayList<SuperChunk> near = new ArrayList<>();
		for(int dx = -1; dx <= 1; dx++) {
			for(int dz = -1; dz <= 1; dz++) {
				if(dx == 0 && dz == 0) {continue;}
				SuperChunk sc = superChunks.get(key(worldName, x + dx, z + dz));
				if(sc == null && create) {
					sc = new SuperChunk(worldName, x + dx, z + dz);
				}
				if(sc != null) {near.add(sc);}
			}
		}
		return near;
	}

	public boolean contains(Location loc) {
		return loc.getWorld() != null && loc.getWorld().getName().equals(worldName)
				&& Math.floorDiv(loc.getBlockX() >> 4, 3) == x && Math.floorDiv(loc.getBlockZ() >> 4, 3) == z;
	}

	/**
	 * A device other than a biter nest stands in this cell.
	 */
	public boolean hasPollutionSource() {
		for(Device device : Device.getDevices()) {
			Location loc = device.getLocationREADONLY();
			if(loc != null && !device.getName().equals("Biter Nest") && contains(loc)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A free nest spot on the surface of a loaded chunk of this cell, away from players, devices
	 * and liquids, or null. With nearNests the spot is 6 to 12 blocks from a nest of this cell
	 * (when the cell has one).
	 */
	public Location getPossibleNestLocation(boolean nearNests) {
		World world = getWorld();
		if(world == null) {return null;}
		ArrayList<Location> nests = new ArrayList<>();
		for(String str : nestLocations) {
			Location nestLoc = TUMaths.getStringLocation(str);
			if(nestLoc != null) {nests.add(nestLoc);}
		}
		for(int attempt = 0; attempt < 10; attempt++) {
			int bx;
			int bz;
			if(nearNests && nests.size() > 0) {
				Location from = nests.get(TUMaths.rollRange(0, nests.size() - 1));
				bx = from.getBlockX() + TUMaths.rollRange(-12, 12);
				bz = from.getBlockZ() + TUMaths.rollRange(-12, 12);
			}else {
				bx = x * 48 + TUMaths.rollRange(0, 47);
				bz = z * 48 + TUMaths.rollRange(0, 47);
			}
			// Offsets around a nest can leave this cell; such spots are rejected.
			if(Math.floorDiv(bx >> 4, 3) != x || Math.floorDiv(bz >> 4, 3) != z) {continue;}
			// Skips unloaded chunks so the search never loads them.
			if(!world.isChunkLoaded(bx >> 4, bz >> 4)) {continue;}
			Block top = world.getHighestBlockAt(bx, bz);
			Material type = top.getType();
			if(type == Material.WATER || type == Material.LAVA || type == Material.SPAWNER || !type.isSolid()) {continue;}
			Location loc = top.getLocation().add(0, 1, 0);
			if(Device.isDevice(loc) || TUMaths.isPlayerNearby(loc, 24)) {continue;}
			if(nearFactory(loc)) {continue;}
			boolean spaced = true;
			// Without nests, or when nearNests is false, no nearby nest is needed. Otherwise at
			// least one must be within 12 blocks.
			boolean nearOne = nests.size() == 0 || !nearNests;
			for(Location nestLoc : nests) {
				// Location.distance throws for locations in different worlds.
				if(!nestLoc.getWorld().equals(world)) {continue;}
				double dist = nestLoc.distance(loc);
				if(dist < 6) {spaced = false;}
				if(dist <= 12) {nearOne = true;}
			}
			if(spaced && nearOne) {
				return loc;
			}
		}
		return null;
	}

	private static boolean nearFactory(Location loc) {
		for(Device device : Device.getNearbyDevices(loc, 16)) {
			if(!device.getName().equals("Biter Nest")) {return true;}
		}
		return false;
	}

	/**
	 * Places a nest at a possible nest location. Unless forced, it first rolls the spawn chance:
	 * a 1 in "Nest Spawn Chance Factor" chance per 100 pollution of this cell.
	 */
	public void attemptNestSpawn(boolean nearNests, boolean forced) {
		if(!forced) {
			int factor = Math.max(1, config().getInt("Nest Spawn Chance Factor"));
			// Below 100 pollution there is still 1 chance. Example: 250 pollution with factor 10
			// gives 2 chances, so a roll of 1 or 2 out of 10 (20%) passes.
			int chances = Math.max(1, pollution / 100);
			if(TUMaths.rollRange(1, factor) > chances) {return;}
		}
		Location loc = getPossibleNestLocation(nearNests);
		if(loc == null) {return;}
		new BiterNest(loc, true);
	}

	public void addNestLocation(Location loc) {
		String str = TUMaths.locationString(loc.getBlock());
		// Keyed by block, so each nest block is listed only once.
		if(!nestLocations.contains(str)) {nestLocations.add(str);}
	}

	public void removeNestLocation(Location loc) {
		nestLocations.remove(TUMaths.locationString(loc.getBlock()));
	}

	public void addLandMine(Location loc, UUID placer) {
		landMines.put(TUMaths.locationString(loc.getBlock()), placer.toString());
		Block block = loc.getBlock();
		// The mine is recorded even when the block is not air; only the plate placement is
		// skipped.
		if(block.getType().isAir()) {
			block.setType(Material.STONE_PRESSURE_PLATE);
		}
	}

	public boolean hasLandMine(Location loc) {
		return landMines.containsKey(TUMaths.locationString(loc.getBlock()));
	}

	/**
	 * Removes the mine at the location and gives its placer, or null when there was none.
	 */
	public UUID removeLandMine(Location loc) {
		String placer = landMines.remove(TUMaths.locationString(loc.getBlock()));
		if(placer == null) {return null;}
		return UUID.fromString(placer);
	}

	private void sampleBiomes() {
		World world = getWorld();
		// Stops after all 9 chunks are sampled. Chunks that were unloaded are tried again on every
		// cycle.
		if(world == null || sampledChunks.size() >= 9) {return;}
		for(int cx = x * 3; cx < x * 3 + 3; cx++) {
			for(int cz = z * 3; cz < z * 3 + 3; cz++) {
				String chunkKey = cx + "==" + cz;
				if(sampledChunks.contains(chunkKey) || !world.isChunkLoaded(cx, cz)) {continue;}
				int bx = cx * 16 + 8;
				int bz = cz * 16 + 8;
				int by = world.getHighestBlockYAt(bx, bz);
				// Stored readable, for example "minecraft:dark_forest" becomes "Dark Forest".
				// getDissapation upper-cases it and restores underscores before matching.
				biomes.add(readableName(world.getBlockAt(bx, by, bz).getBiome().toString()));
				sampledChunks.add(chunkKey);
			}
		}
	}

	private static String readableName(String constant) {
		String name = constant;
		if(name.contains(":")) {name = name.substring(name.indexOf(":") + 1);}
		StringBuilder builder = new StringBuilder();
		for(String word : name.toLowerCase().split("_")) {
			if(word.isEmpty()) {continue;}
			if(builder.length() > 0) {builder.append(" ");}
			builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return builder.toString();
	}

	private static FileConfiguration config() {
		return MineMain.getPlugin().getConfig();
	}

	/**
	 * MineMain calls this every 20 ticks (one second). Every 10 seconds pollution spreads to the
	 * neighbours ("Pollution Move Percent") and the environment absorbs its dissipation, which
	 * raises evolution. Every "Nest Spawn Timer" seconds a polluted cell without a pollution source
	 * may spawn a nest.
	 */
	public static void tickPollution() {
		seconds++;
		if(seconds % cycleSeconds == 0) {
			double movePercent = config().getDouble("Pollution Move Percent");
			// Deltas are collected first and applied afterwards, so every cell spreads from its
			// value at the start of the cycle, whatever the map order.
			HashMap<SuperChunk, Integer> moved = new HashMap<>();
			for(SuperChunk sc : getAllSuperChunks()) {
				if(sc.pollution <= 0) {continue;}
				// With 1000 pollution and a move value of 0.2: 200 / 8 = 25 to each neighbour and
				// 200 out. Below 8 moved units nothing spreads.
				int each = (int) (sc.pollution * movePercent) / 8;
				if(each <= 0) {continue;}
				Collection<SuperChunk> near = sc.getNeibors(true);
				// getNeibors(true) creates any missing neighbours, so near always holds 8 cells.
				moved.merge(sc, -each * near.size(), Integer::sum);
				for(SuperChunk other : near) {
					moved.merge(other, each, Integer::sum);
				}
			}
			for(SuperChunk sc : moved.keySet()) {
				sc.pollution = Math.max(0, sc.pollution + moved.get(sc));
			}
			// A fresh list, so cells created by spreading this cycle are sampled and dissipate
			// too.
			for(SuperChunk sc : getAllSuperChunks()) {
				sc.sampleBiomes();
				if(sc.pollution <= 0) {continue;}
				// Never absorbs more than the cell holds; what it absorbs counts towards
				// evolution.
				int absorbed = Math.min(sc.pollution, sc.getDissapation());
				sc.pollution -= absorbed;
				sc.absorbedPollution += absorbed;
			}
		}
		int nestTimer = config().getInt("Nest Spawn Timer");
		if(nestTimer > 0) {
			for(SuperChunk sc : getAllSuperChunks()) {
				// The timer advances only while the cell is polluted and is not reset when
				// pollution drops to zero.
				if(sc.pollution <= 0) {continue;}
				sc.nestSpawnSeconds++;
				if(sc.nestSpawnSeconds >= nestTimer) {
					sc.nestSpawnSeconds = 0;
					// Cells with a device other than a nest do not spawn nests.
					if(!sc.hasPollutionSource()) {
						sc.attemptNestSpawn(false, false);
					}
				}
			}
		}
		tickLandMines();
	}

	/**
	 * Sets off mines that a hostile mob (or biter) stands on, for mobs that do not press plates.
	 */
	private static void tickLandMines() {
		for(SuperChunk sc : getAllSuperChunks()) {
			if(sc.landMines.isEmpty()) {continue;}
			// Walks a copy of the keys so the map can change while mines go off.
			for(String str : new ArrayList<>(sc.landMines.keySet())) {
				Location loc = TUMaths.getStringLocation(str);
				// Mines in unloaded chunks are skipped.
				if(loc == null || !loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {continue;}
				Location center = TUMaths.centerLocation(loc, 0);
				for(Entity entity : loc.getWorld().getNearbyEntities(center, 0.8, 1, 0.8)) {
					if(PollutionListener.isHostile(entity)) {
						PollutionListener.detonateLandMine(loc);
						break;
					}
				}
			}
		}
	}

	/**
	 * MineMain calls this every 20 ticks (one second) for config "Use Wave Defense": every "Wave
	 * Interval" seconds, give or take "Interval Variance", each grid that can be attacked gets a
	 * wave (BiterWaves).
	 */
	public static void tickWaves() {
		if(!config().getBoolean("Use Wave Defense")) {return;}
		// -1 means no countdown yet, so the first wave also waits a full interval.
		if(waveSeconds < 0) {waveSeconds = nextWaveSeconds();}
		waveSeconds--;
		if(waveSeconds > 0) {return;}
		waveSeconds = nextWaveSeconds();
		// A set, so each grid gets at most one wave however many devices it has.
		HashSet<PowerGrid> grids = new HashSet<>();
		for(Device device : Device.getDevices()) {
			if(device.getGrid() != null) {grids.add(device.getGrid());}
		}
		for(PowerGrid grid : grids) {
			if(BiterWaves.canBeAttacked(grid)) {
				BiterWaves.createWaveAttack(grid);
			}
		}
	}

	private static int nextWaveSeconds() {
		int interval = config().getInt("Wave Interval");
		int variance = config().getInt("Interval Variance");
		// Example: interval 300 with variance 60 gives 240 to 360 seconds, never below 1.
		if(variance > 0) {interval += TUMaths.rollRange(-variance, variance);}
		return Math.max(1, interval);
	}
}
