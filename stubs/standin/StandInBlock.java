// Stand-in for the Bukkit API: a view of one block position in the in-memory world.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** Cheap to create; every read and write goes to the world's block table. Equal when world and position are. */
public class StandInBlock implements Block {

	/** What a block drops when mined with the right tool (others drop themselves). */
	private static final Map<String, String> DROPS = Map.ofEntries(Map.entry("STONE", "COBBLESTONE"), Map.entry("DEEPSLATE", "COBBLED_DEEPSLATE"),
			Map.entry("GRASS_BLOCK", "DIRT"), Map.entry("COAL_ORE", "COAL"), Map.entry("DEEPSLATE_COAL_ORE", "COAL"),
			Map.entry("IRON_ORE", "RAW_IRON"), Map.entry("DEEPSLATE_IRON_ORE", "RAW_IRON"), Map.entry("COPPER_ORE", "RAW_COPPER"),
			Map.entry("DEEPSLATE_COPPER_ORE", "RAW_COPPER"), Map.entry("GOLD_ORE", "RAW_GOLD"), Map.entry("DEEPSLATE_GOLD_ORE", "RAW_GOLD"),
			Map.entry("DIAMOND_ORE", "DIAMOND"), Map.entry("DEEPSLATE_DIAMOND_ORE", "DIAMOND"), Map.entry("EMERALD_ORE", "EMERALD"),
			Map.entry("DEEPSLATE_EMERALD_ORE", "EMERALD"), Map.entry("LAPIS_ORE", "LAPIS_LAZULI"), Map.entry("DEEPSLATE_LAPIS_ORE", "LAPIS_LAZULI"),
			Map.entry("REDSTONE_ORE", "REDSTONE"), Map.entry("DEEPSLATE_REDSTONE_ORE", "REDSTONE"), Map.entry("NETHER_QUARTZ_ORE", "QUARTZ"),
			Map.entry("NETHER_GOLD_ORE", "GOLD_NUGGET"));
	/** Pickaxe tier a block needs to drop anything: 1 stone, 2 iron, 3 diamond. */
	private static final Map<String, Integer> TIER = Map.ofEntries(Map.entry("IRON_ORE", 1), Map.entry("DEEPSLATE_IRON_ORE", 1),
			Map.entry("COPPER_ORE", 1), Map.entry("DEEPSLATE_COPPER_ORE", 1), Map.entry("LAPIS_ORE", 1), Map.entry("DEEPSLATE_LAPIS_ORE", 1),
			Map.entry("IRON_BLOCK", 1), Map.entry("RAW_IRON_BLOCK", 1), Map.entry("COPPER_BLOCK", 1), Map.entry("RAW_COPPER_BLOCK", 1),
			Map.entry("GOLD_ORE", 2), Map.entry("DEEPSLATE_GOLD_ORE", 2), Map.entry("DIAMOND_ORE", 2), Map.entry("DEEPSLATE_DIAMOND_ORE", 2),
			Map.entry("EMERALD_ORE", 2), Map.entry("DEEPSLATE_EMERALD_ORE", 2), Map.entry("REDSTONE_ORE", 2), Map.entry("DEEPSLATE_REDSTONE_ORE", 2),
			Map.entry("GOLD_BLOCK", 2), Map.entry("DIAMOND_BLOCK", 2), Map.entry("EMERALD_BLOCK", 2), Map.entry("OBSIDIAN", 3),
			Map.entry("CRYING_OBSIDIAN", 3), Map.entry("ANCIENT_DEBRIS", 3), Map.entry("NETHERITE_BLOCK", 3));
	private static final Set<String> PICKAXE_WORDS = Set.of("STONE", "ORE", "DEEPSLATE", "COBBLE", "ANDESITE", "DIORITE", "GRANITE", "BRICK",
			"FURNACE", "SMOKER", "DROPPER", "DISPENSER", "OBSERVER", "HOPPER", "CONCRETE", "TERRACOTTA", "OBSIDIAN", "NETHERRACK", "COPPER",
			"IRON", "GOLD_BLOCK", "DIAMOND_BLOCK", "EMERALD_BLOCK", "NETHERITE", "ANVIL", "CAULDRON", "BASALT", "BLACKSTONE", "CALCITE",
			"TUFF", "QUARTZ", "PRISMARINE", "PURPUR", "END_STONE", "LANTERN", "RAIL", "DEBRIS", "AMETHYST", "BEACON", "LODESTONE", "SPAWNER");
	private static final Set<String> SHOVEL_WORDS = Set.of("DIRT", "GRASS_BLOCK", "SAND", "GRAVEL", "CLAY", "POWDER", "SNOW", "MUD", "PODZOL",
			"MYCELIUM", "FARMLAND", "SOUL_SOIL");
	private static final Set<String> AXE_WORDS = Set.of("LOG", "PLANKS", "WOOD", "CHEST", "BARREL", "CRAFTING_TABLE", "BOOKSHELF", "FENCE",
			"STEM", "HYPHAE", "LECTERN", "LOOM", "COMPOSTER", "NOTE_BLOCK", "JUKEBOX");

	private final StandInWorld world;
	private final int x;
	private final int y;
	private final int z;

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return world.typeAt(x, y, z);
	}

	public void setType(Material type) {
		setType(type, true);
	}

	/**
	 * applyPhysics is ignored, so neighbouring blocks get no physics update, unlike the server,
	 * which updates them when it is true.
	 */
	public void setType(Material type, boolean applyPhysics) {
		world.setBlock(x, y, z, StandInBlockData.create(type));
	}

	public BlockData getBlockData() {
		return world.dataAt(x, y, z).clone();
	}

	public void setBlockData(BlockData data) {
		setBlockData(data, true);
	}

	/** Same material keeps the block's inventory; another material replaces the block. */
	public void setBlockData(BlockData data, boolean applyPhysics) {
		// applyPhysics is ignored here as well.
		world.setBlock(x, y, z, (StandInBlockData) data.clone());
	}

	public BlockState getState() {
		return StandInBlockState.of(this);
	}

	public Block getRelative(int modX, int modY, int modZ) {
		return world.getBlockAt(x + modX, y + modY, z + modZ);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	public World getWorld() { return world; }
	public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Location getLocation() { return new Location(world, x, y, z); }

	/**
	 * Every block reports plains and a fixed temperature, unlike the server, which reads the biome
	 * at this position.
	 */
	public Biome getBiome() { return Biome.PLAINS; }

	/** Plains temperature. */
	public double getTemperature() { return 0.8; }

	/** 15 above the highest block of the column and in it when it lets light through (a daylight detector), 0 below it. */
	public byte getLightFromSky() {
		// Only 15 or 0 come out, from the column's highest block alone; the server spreads sky
		// light, so blocks under overhangs or beside open sky can get values in between.
		int highest = world.getHighestBlockYAt(x, z);
		return (byte) (y > highest || (y == highest && !getType().isOccluding()) ? 15 : 0);
	}

	public boolean isEmpty() { return getType().isAir(); }

	public boolean isLiquid() {
		Material type = getType();
		return type.name().equals("WATER") || type.name().equals("LAVA");
	}

	public boolean breakNaturally() {
		return breakNaturally(null);
	}

	/** Drops what the tool would get (and a container's contents) at the block, then makes it air. */
	public boolean breakNaturally(ItemStack tool) {
		if (getType().isAir()) return false;
		Location center = getLocation().add(0.5, 0.5, 0.5);
		List<ItemStack> drops = new ArrayList<ItemStack>(getDrops(tool));
		drops.addAll(containerContents());
		setType(Material.AIR);
		for (ItemStack drop : drops) world.dropItemNaturally(center, drop);
		return true;
	}

	/** Copies of the items in this block's inventory (empty for other blocks). */
	List<ItemStack> containerContents() {
		List<ItemStack> result = new ArrayList<ItemStack>();
		Inventory inventory = world.inventoryAt(x, y, z, false);
		if (inventory != null) {
			for (ItemStack item : inventory.getContents()) {
				if (item != null && !item.getType().isAir()) result.add(item.clone());
			}
		}
		return result;
	}

	public Collection<ItemStack> getDrops(ItemStack tool) {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		Material type = getType();
		String name = type.name();
		if (type.isAir() || name.equals("BEDROCK") || name.contains("GLASS") || name.endsWith("LEAVES")) return drops;
		if (needsPickaxe(name) && !isPreferredTool(tool)) return drops;
		// A fixed table stands in for the game's loot tables, so tool enchantments such as Fortune
		// and Silk Touch change nothing, and leaves never drop saplings or sticks.
		String drop = DROPS.get(name);
		Material dropType = drop == null ? type : Material.getMaterial(drop);
		if (dropType == null || !dropType.isItem()) return drops;
		// Lapis and redstone ore give exactly 4 here, where the game gives a random count.
		int amount = name.contains("LAPIS") ? 4 : name.contains("REDSTONE_ORE") ? 4 : 1;
		drops.add(new ItemStack(dropType, amount));
		return drops;
	}

	/** The tool mines this block fast and, for pickaxe blocks, is of a high enough tier to get drops. */
	public boolean isPreferredTool(ItemStack tool) {
		// Blocks are classed by words found in their names; for shovel and axe blocks only that
		// tool counts, whereas the server counts any tool, or none, as preferred for a block that
		// drops without the right tool.
		String name = getType().name();
		String toolName = tool == null ? "" : tool.getType().name();
		if (needsPickaxe(name)) {
			if (!toolName.endsWith("_PICKAXE")) return false;
			return pickaxeTier(toolName) >= TIER.getOrDefault(name, 0);
		}
		if (containsWord(name, SHOVEL_WORDS)) return toolName.endsWith("_SHOVEL");
		if (containsWord(name, AXE_WORDS)) return toolName.endsWith("_AXE");
		return true;
	}

	private static boolean needsPickaxe(String name) {
		return containsWord(name, PICKAXE_WORDS) && !containsWord(name, SHOVEL_WORDS) && !name.contains("SLAB") && !name.contains("BUTTON")
				&& !name.contains("PRESSURE_PLATE") && !name.contains("TORCH") && !name.equals("IRON_BARS") || TIER.containsKey(name);
	}

	private static int pickaxeTier(String toolName) {
		if (toolName.startsWith("STONE")) return 1;
		if (toolName.startsWith("IRON")) return 2;
		if (toolName.startsWith("DIAMOND")) return 3;
		if (toolName.startsWith("NETHERITE")) return 4;
		return 0;
	}

	private static boolean containsWord(String name, Set<String> words) {
		for (String word : words) {
			if (name.contains(word)) return true;
		}
		return false;
	}

	// Metadatable: block metadata stays with the position.

	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) { world.blockMetadata(x, y, z).setMetadata(metadataKey, newMetadataValue); }
	public List<MetadataValue> getMetadata(String metadataKey) { return world.blockMetadata(x, y, z).getMetadata(metadataKey); }
	public boolean hasMetadata(String metadataKey) { return world.blockMetadata(x, y, z).hasMetadata(metadataKey); }
	public void removeMetadata(String metadataKey, Plugin owningPlugin) { world.blockMetadata(x, y, z).removeMetadata(metadataKey, owningPlugin); }

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StandInBlock)) return false;
		StandInBlock other = (StandInBlock) obj;
		return other.world == world && other.x == x && other.y == y && other.z == z;
	}

	@Override
	public int hashCode() {
		return ((y * 31 + x) * 31 + z) * 31 + world.getName().hashCode();
	}

	@Override
	public String toString() {
		return "StandInBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
	}
}
