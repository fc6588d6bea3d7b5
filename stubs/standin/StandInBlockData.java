// Stand-in for the Bukkit API: block data of the in-memory server (material + facing, lit, powered...).
package standin;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Wall;

/**
 * One class holds every property; the nested subclasses only choose which block-data interfaces a
 * material has, so instanceof checks answer as on a real server.
 */
public class StandInBlockData implements BlockData {

	private static final Set<BlockFace> HORIZONTAL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
	private static final Set<BlockFace> ALL_SIX = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);
	private static final Set<BlockFace> HOPPER_FACES = EnumSet.of(BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

	/** Blocks that can face all six ways (the rest of the directional blocks face only sideways). */
	private static final Set<String> SIX_WAY = Set.of("DISPENSER", "DROPPER", "OBSERVER", "PISTON", "STICKY_PISTON", "BARREL", "END_ROD",
			"LIGHTNING_ROD", "SHULKER_BOX", "AMETHYST_CLUSTER");
	private static final Set<String> DIRECTIONAL = Set.of("CHEST", "TRAPPED_CHEST", "ENDER_CHEST", "HOPPER", "CARVED_PUMPKIN", "JACK_O_LANTERN",
			"LOOM", "STONECUTTER", "LECTERN", "BEEHIVE", "BEE_NEST", "LADDER", "GRINDSTONE", "BELL", "ANVIL", "CHIPPED_ANVIL", "DAMAGED_ANVIL",
			"CHISELED_BOOKSHELF", "VAULT", "DECORATED_POT", "WALL_TORCH", "SOUL_WALL_TORCH");
	private static final Set<String> DIRECTIONAL_LIGHTABLE = Set.of("FURNACE", "BLAST_FURNACE", "SMOKER", "CAMPFIRE", "SOUL_CAMPFIRE");
	private static final Set<String> DIRECTIONAL_POWERABLE = Set.of("OBSERVER", "COMPARATOR", "LEVER");
	private static final Set<String> LIGHTABLE = Set.of("REDSTONE_LAMP", "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE", "REDSTONE_TORCH", "CANDLE");
	private static final Set<String> ANALOGUE = Set.of("REDSTONE_WIRE", "LIGHT_WEIGHTED_PRESSURE_PLATE", "HEAVY_WEIGHTED_PRESSURE_PLATE",
			"DAYLIGHT_DETECTOR", "TARGET", "SCULK_SENSOR", "CALIBRATED_SCULK_SENSOR");
	private static final Set<String> MULTIPLE_FACING = Set.of("IRON_BARS", "GLASS_PANE", "VINE", "GLOW_LICHEN", "CHORUS_PLANT",
			"BROWN_MUSHROOM_BLOCK", "RED_MUSHROOM_BLOCK", "MUSHROOM_STEM", "SCULK_VEIN");

	protected final Material material;
	private BlockFace facing;
	private boolean lit;
	private boolean powered;
	private int power;
	private boolean open;
	private boolean waterlogged;
	private boolean up = true;
	private org.bukkit.block.data.Bisected.Half half = org.bukkit.block.data.Bisected.Half.BOTTOM;
	private EnumSet<BlockFace> faces = EnumSet.noneOf(BlockFace.class);
	private EnumMap<BlockFace, Wall.Height> heights = new EnumMap<BlockFace, Wall.Height>(BlockFace.class);

	protected StandInBlockData(Material material) {
		this.material = material;
		this.facing = material.name().equals("HOPPER") ? BlockFace.DOWN : BlockFace.NORTH;
	}

	/** Block data of the right kind for the material, with its default properties. */
	public static StandInBlockData create(Material material) {
		String name = material.name();
		if (name.endsWith("_TRAPDOOR")) return new TrapDoorData(material);
		if (name.endsWith("_WALL") && !name.endsWith("_WALL_SIGN")) return new WallData(material);
		if (name.equals("REPEATER")) return new RepeaterData(material);
		// Campfires come out here with lit false, while the server's default block data for a
		// campfire is lit=true; the redstone torch, made further down as LightableData, likewise
		// starts unlit here though its default on the server is lit.
		if (DIRECTIONAL_LIGHTABLE.contains(name)) return new DirectionalLightableData(material);
		if (DIRECTIONAL_POWERABLE.contains(name) || name.endsWith("_BUTTON")) return new DirectionalPowerableData(material);
		if (name.endsWith("COPPER_BULB")) return new LightablePowerableData(material);
		if (LIGHTABLE.contains(name) || name.endsWith("_CANDLE")) return new LightableData(material);
		if (ANALOGUE.contains(name)) return new AnaloguePowerableData(material);
		// Doors and fence gates get only Powerable here, so unlike on the server they are not
		// instanceof Openable, Directional, Door or Gate, and getAsString leaves out their facing,
		// open and half.
		if (name.endsWith("_PRESSURE_PLATE") || name.endsWith("_DOOR") || name.endsWith("_FENCE_GATE") || name.equals("NOTE_BLOCK")) {
			return new PowerableData(material);
		}
		if (MULTIPLE_FACING.contains(name) || name.endsWith("_GLASS_PANE") || (name.endsWith("_FENCE") && !name.endsWith("_FENCE_GATE"))) {
			return new MultipleFacingData(material);
		}
		// Stairs and beds get only Directional: the server's Stairs and Bed types are not
		// implemented, so instanceof checks against them fail here and getAsString writes no half,
		// shape, waterlogged or part for these blocks.
		if (SIX_WAY.contains(name) || DIRECTIONAL.contains(name) || name.endsWith("_GLAZED_TERRACOTTA") || name.endsWith("_STAIRS")
				|| name.endsWith("_SHULKER_BOX") || name.endsWith("_WALL_HEAD") || name.endsWith("_WALL_TORCH") || name.endsWith("_BED")) {
			return new DirectionalData(material);
		}
		return new StandInBlockData(material);
	}

	/** Parses "minecraft:furnace[facing=east,lit=true]" (the form getAsString writes). */
	public static StandInBlockData parse(String data) {
		String name = data;
		String props = null;
		int bracket = data.indexOf('[');
		if (bracket >= 0) {
			name = data.substring(0, bracket);
			props = data.substring(bracket + 1, data.lastIndexOf(']'));
		}
		Material material = Material.matchMaterial(name);
		if (material == null) throw new IllegalArgumentException("Could not parse data: " + data);
		StandInBlockData result = create(material);
		if (props != null && !props.isEmpty()) {
			for (String prop : props.split(",")) {
				String[] kv = prop.split("=", 2);
				result.setProperty(kv[0].trim(), kv[1].trim());
			}
		}
		return result;
	}

	private void setProperty(String key, String value) {
		switch (key) {
		case "facing": facing = BlockFace.valueOf(value.toUpperCase()); break;
		case "lit": lit = Boolean.parseBoolean(value); break;
		case "powered": powered = Boolean.parseBoolean(value); break;
		case "power": power = Integer.parseInt(value); break;
		case "open": open = Boolean.parseBoolean(value); break;
		case "waterlogged": waterlogged = Boolean.parseBoolean(value); break;
		case "up": up = Boolean.parseBoolean(value); break;
		// A delay or locked key on a block other than a repeater throws ClassCastException here,
		// where Bukkit.createBlockData reports unparsable data with IllegalArgumentException.
		case "delay": ((RepeaterData) this).delay = Integer.parseInt(value); break;
		case "locked": ((RepeaterData) this).locked = Boolean.parseBoolean(value); break;
		case "half": half = value.equals("top") ? org.bukkit.block.data.Bisected.Half.TOP : org.bukkit.block.data.Bisected.Half.BOTTOM; break;
		default:
			BlockFace face = BlockFace.valueOf(key.toUpperCase());
			if (this instanceof Wall) heights.put(face, Wall.Height.valueOf(value.toUpperCase()));
			else if (Boolean.parseBoolean(value)) faces.add(face);
			else faces.remove(face);
		}
	}

	public Material getMaterial() {
		return material;
	}

	protected Map<String, String> properties() {
		Map<String, String> props = new TreeMap<String, String>();
		if (this instanceof Directional) props.put("facing", facing.name().toLowerCase());
		if (this instanceof Lightable) props.put("lit", String.valueOf(lit));
		if (this instanceof Powerable) props.put("powered", String.valueOf(powered));
		if (this instanceof AnaloguePowerable) props.put("power", String.valueOf(power));
		if (this instanceof TrapDoor) {
			props.put("open", String.valueOf(open));
			props.put("half", half.name().toLowerCase());
			props.put("waterlogged", String.valueOf(waterlogged));
		}
		if (this instanceof MultipleFacing) {
			for (BlockFace face : getAllowedFaces()) props.put(face.name().toLowerCase(), String.valueOf(faces.contains(face)));
		}
		if (this instanceof Wall) {
			props.put("up", String.valueOf(up));
			props.put("waterlogged", String.valueOf(waterlogged));
			for (BlockFace face : HORIZONTAL) props.put(face.name().toLowerCase(), getHeight(face).name().toLowerCase());
		}
		return props;
	}

	public String getAsString() {
		StringBuilder out = new StringBuilder("minecraft:").append(material.name().toLowerCase());
		Map<String, String> props = properties();
		if (!props.isEmpty()) {
			out.append('[');
			boolean first = true;
			for (Map.Entry<String, String> entry : props.entrySet()) {
				if (!first) out.append(',');
				out.append(entry.getKey()).append('=').append(entry.getValue());
				first = false;
			}
			out.append(']');
		}
		return out.toString();
	}

	public StandInBlockData clone() {
		try {
			StandInBlockData copy = (StandInBlockData) super.clone();
			copy.faces = EnumSet.copyOf(faces);
			copy.heights = new EnumMap<BlockFace, Wall.Height>(heights);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	/** A state of this block data that is not placed in any world (its own inventory for containers). */
	public BlockState createBlockState() {
		return StandInBlockState.unplaced(this);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StandInBlockData && ((StandInBlockData) obj).getAsString().equals(getAsString());
	}

	@Override
	public int hashCode() {
		return getAsString().hashCode();
	}

	@Override
	public String toString() {
		return "CraftBlockData{" + getAsString() + "}";
	}

	// Directional
	public BlockFace getFacing() { return facing; }

	public void setFacing(BlockFace facing) {
		if (!getFaces().contains(facing)) {
			throw new IllegalArgumentException("Invalid face " + facing + " for " + material + ". Must be one of " + getFaces());
		}
		this.facing = facing;
	}

	public Set<BlockFace> getFaces() {
		if (this instanceof MultipleFacing) return EnumSet.copyOf(faces);
		String name = material.name();
		if (name.equals("HOPPER")) return EnumSet.copyOf(HOPPER_FACES);
		if (SIX_WAY.contains(name) || name.endsWith("_SHULKER_BOX")) return EnumSet.copyOf(ALL_SIX);
		return EnumSet.copyOf(HORIZONTAL);
	}

	public void setLit(boolean lit) { this.lit = lit; }

	// Powerable
	public boolean isPowered() { return powered; }
	public void setPowered(boolean powered) { this.powered = powered; }

	// AnaloguePowerable
	public int getPower() { return power; }

	public void setPower(int power) {
		if (power < 0 || power > getMaximumPower()) throw new IllegalArgumentException("Power must be between 0 and " + getMaximumPower());
		this.power = power;
	}

	public int getMaximumPower() { return 15; }

	public void setOpen(boolean open) { this.open = open; }

	// MultipleFacing
	public boolean hasFace(BlockFace face) { return faces.contains(face); }

	public void setFace(BlockFace face, boolean has) {
		if (!getAllowedFaces().contains(face)) throw new IllegalArgumentException("Invalid face " + face + " for " + material);
		if (has) faces.add(face);
		else faces.remove(face);
	}

	public Set<BlockFace> getAllowedFaces() {
		String name = material.name();
		if (name.equals("VINE")) return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP);
		if (Arrays.asList("GLOW_LICHEN", "CHORUS_PLANT", "BROWN_MUSHROOM_BLOCK", "RED_MUSHROOM_BLOCK", "MUSHROOM_STEM", "SCULK_VEIN").contains(name)) {
			return EnumSet.copyOf(ALL_SIX);
		}
		return EnumSet.copyOf(HORIZONTAL);
	}

	public Wall.Height getHeight(BlockFace face) { return heights.getOrDefault(face, Wall.Height.NONE); }

	public static class DirectionalData extends StandInBlockData implements Directional {
		public DirectionalData(Material material) { super(material); }
	}

	public static class DirectionalLightableData extends StandInBlockData implements Directional, Lightable {
		public DirectionalLightableData(Material material) { super(material); }
	}

	public static class DirectionalPowerableData extends StandInBlockData implements Directional, Powerable {
		public DirectionalPowerableData(Material material) { super(material); }
	}

	public static class LightableData extends StandInBlockData implements Lightable {
		public LightableData(Material material) { super(material); }
	}

	public static class LightablePowerableData extends StandInBlockData implements Lightable, Powerable {
		public LightablePowerableData(Material material) { super(material); }
	}

	public static class PowerableData extends StandInBlockData implements Powerable {
		public PowerableData(Material material) { super(material); }
	}

	public static class AnaloguePowerableData extends StandInBlockData implements AnaloguePowerable {
		public AnaloguePowerableData(Material material) { super(material); }
	}

	public static class MultipleFacingData extends StandInBlockData implements MultipleFacing {
		public MultipleFacingData(Material material) { super(material); }
	}

	public static class TrapDoorData extends StandInBlockData implements TrapDoor {
		public TrapDoorData(Material material) { super(material); }
	}

	public static class RepeaterData extends StandInBlockData implements Repeater {
		private int delay = 1;
		private boolean locked;

		public RepeaterData(Material material) { super(material); }

		public int getDelay() { return delay; }

		public void setDelay(int delay) {
			if (delay < getMinimumDelay() || delay > getMaximumDelay()) throw new IllegalArgumentException("Delay must be between 1 and 4");
			this.delay = delay;
		}

		public int getMinimumDelay() { return 1; }
		public int getMaximumDelay() { return 4; }

		@Override
		protected Map<String, String> properties() {
			Map<String, String> props = super.properties();
			props.put("delay", String.valueOf(delay));
			props.put("locked", String.valueOf(locked));
			return props;
		}
	}

	public static class WallData extends StandInBlockData implements Wall {
		public WallData(Material material) { super(material); }
	}
}
