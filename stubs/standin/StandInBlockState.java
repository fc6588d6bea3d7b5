// Stand-in for the Bukkit API: block states (snapshots) of the in-memory world, with container kinds.
package standin;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Dropper;
import org.bukkit.block.Furnace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/**
 * A copy of a block's data taken by Block.getState() (placed) or BlockData.createBlockState()
 * (unplaced). update() writes a placed state back. A container state's getInventory() is the
 * block's live inventory (an unplaced one has its own); update() also puts back the contents it
 * had when the state was taken, as the server's block entity snapshot does.
 */
public class StandInBlockState implements BlockState {

	protected final StandInBlock block;
	protected StandInBlockData data;

	protected StandInBlockState(StandInBlock block, StandInBlockData data) {
		this.block = block;
		this.data = data;
	}

	/** Inventory type of a container material, or null. */
	static InventoryType containerType(Material material) {
		String name = material.name();
		switch (name) {
		case "CHEST": case "TRAPPED_CHEST": return InventoryType.CHEST;
		case "BARREL": return InventoryType.BARREL;
		case "HOPPER": return InventoryType.HOPPER;
		case "DROPPER": return InventoryType.DROPPER;
		case "DISPENSER": return InventoryType.DISPENSER;
		case "FURNACE": return InventoryType.FURNACE;
		case "BLAST_FURNACE": return InventoryType.BLAST_FURNACE;
		case "SMOKER": return InventoryType.SMOKER;
		default: return name.endsWith("SHULKER_BOX") ? InventoryType.SHULKER_BOX : null;
		}
	}

	static StandInBlockState of(StandInBlock block) {
		return create(block, (StandInBlockData) block.getBlockData());
	}

	static StandInBlockState unplaced(StandInBlockData data) {
		return create(null, data.clone());
	}

	private static StandInBlockState create(StandInBlock block, StandInBlockData data) {
		InventoryType type = containerType(data.getMaterial());
		if (type == null) return new StandInBlockState(block, data);
		switch (type) {
		case FURNACE: return new FurnaceState(block, data);
		case BLAST_FURNACE: return new BlastFurnaceState(block, data);
		case SMOKER: return new SmokerState(block, data);
		case DROPPER: return new DropperState(block, data);
		case DISPENSER: return new DispenserState(block, data);
		default: return new ContainerState(block, data);
		}
	}

	private StandInBlock placedBlock() {
		if (block == null) throw new IllegalStateException("The blockState must be placed to call this method");
		return block;
	}

	public Block getBlock() { return placedBlock(); }
	public BlockData getBlockData() { return data.clone(); }
	public void setBlockData(BlockData data) { this.data = (StandInBlockData) data.clone(); }
	public Material getType() { return data.getMaterial(); }
	public void setType(Material type) { if (type != getType()) this.data = StandInBlockData.create(type); }
	public World getWorld() { return placedBlock().getWorld(); }
	public int getX() { return placedBlock().getX(); }
	public int getY() { return placedBlock().getY(); }
	public int getZ() { return placedBlock().getZ(); }
	public Location getLocation() { return placedBlock().getLocation(); }
	public Chunk getChunk() { return placedBlock().getChunk(); }

	public boolean update() {
		return update(false, true);
	}

	public boolean update(boolean force) {
		return update(force, true);
	}

	/** Writes the data back; without force only while the block still has this state's material. */
	public boolean update(boolean force, boolean applyPhysics) {
		if (block == null) return true;
		if (block.getType() != getType() && !force) return false;
		block.setBlockData(data, applyPhysics);
		return true;
	}

	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) { placedBlock().setMetadata(metadataKey, newMetadataValue); }
	public List<MetadataValue> getMetadata(String metadataKey) { return placedBlock().getMetadata(metadataKey); }
	public boolean hasMetadata(String metadataKey) { return placedBlock().hasMetadata(metadataKey); }
	public void removeMetadata(String metadataKey, Plugin owningPlugin) { placedBlock().removeMetadata(metadataKey, owningPlugin); }

	/** Chest, barrel, hopper, shulker box; base of the other container kinds. */
	public static class ContainerState extends StandInBlockState implements Container {
		private Inventory ownInventory;
		private StandInPDC ownPdc;
		private String customName;
		private final ItemStack[] contents;

		ContainerState(StandInBlock block, StandInBlockData data) {
			super(block, data);
			Inventory live = block == null ? null : ((StandInWorld) block.getWorld()).inventoryAt(block.getX(), block.getY(), block.getZ(), false);
			contents = live == null ? new ItemStack[0] : live.getContents();
			for (int i = 0; i < contents.length; i++) if (contents[i] != null) contents[i] = contents[i].clone();
		}

		@Override
		public boolean update(boolean force, boolean applyPhysics) {
			boolean done = super.update(force, applyPhysics);
			if (done && block != null) getInventory().setContents(contents);
			return done;
		}

		public Inventory getInventory() {
			if (block != null) return ((StandInWorld) block.getWorld()).inventoryAt(block.getX(), block.getY(), block.getZ(), true);
			if (ownInventory == null) ownInventory = createInventory(this);
			return ownInventory;
		}

		/** The inventory a block of this state's material holds. */
		Inventory createInventory(StandInBlockState holder) {
			return new StandInInventory((ContainerState) holder, containerType(getType()), null);
		}

		public PersistentDataContainer getPersistentDataContainer() {
			// A placed state hands out the block's live container, so changes show at once without
			// update(), whereas on the server a block entity state holds its own copy that
			// update() writes back.
			if (block != null) return ((StandInWorld) block.getWorld()).blockPdc(block.getX(), block.getY(), block.getZ());
			if (ownPdc == null) ownPdc = new StandInPDC();
			return ownPdc;
		}

		public String getCustomName() { return customName; }
		/**
		 * The name stays on this state object only: update() does not store it, so a later
		 * getState() of the same block returns null, while on the server update() writes the
		 * custom name into the block entity.
		 */
		public void setCustomName(String name) { this.customName = name; }
	}

	public static class DropperState extends ContainerState implements Dropper {
		DropperState(StandInBlock block, StandInBlockData data) { super(block, data); }
	}

	public static class DispenserState extends ContainerState implements Dispenser {
		DispenserState(StandInBlock block, StandInBlockData data) { super(block, data); }
	}

	/** Furnace, blast furnace, smoker: burn and cook times besides the three slots. */
	public static class FurnaceState extends ContainerState implements Furnace {
		private short burnTime;
		private short cookTime;
		private int cookTimeTotal;

		FurnaceState(StandInBlock block, StandInBlockData data) {
			super(block, data);
			if (block != null) {
				StandInWorld.FurnaceTimes times = ((StandInWorld) block.getWorld()).furnaceTimes(block.getX(), block.getY(), block.getZ());
				burnTime = times.burnTime;
				cookTime = times.cookTime;
				cookTimeTotal = times.cookTimeTotal;
			}
		}

		@Override
		Inventory createInventory(StandInBlockState holder) {
			return new StandInFurnaceInventory((Furnace) holder, containerType(getType()));
		}

		@Override
		public FurnaceInventory getInventory() { return (FurnaceInventory) super.getInventory(); }
		public short getBurnTime() { return burnTime; }
		public void setBurnTime(short burnTime) { this.burnTime = burnTime; }
		public void setCookTime(short cookTime) { this.cookTime = cookTime; }
		public void setCookTimeTotal(int cookTimeTotal) { this.cookTimeTotal = cookTimeTotal; }

		/** Also stores the times; a burning furnace shows lit. */
		@Override
		public boolean update(boolean force, boolean applyPhysics) {
			if (block != null && (block.getType() == getType() || force)) {
				if (data instanceof org.bukkit.block.data.Lightable) ((org.bukkit.block.data.Lightable) data).setLit(burnTime > 0);
				boolean done = super.update(force, applyPhysics);
				StandInWorld.FurnaceTimes times = ((StandInWorld) block.getWorld()).furnaceTimes(block.getX(), block.getY(), block.getZ());
				times.burnTime = burnTime;
				times.cookTime = cookTime;
				times.cookTimeTotal = cookTimeTotal;
				return done;
			}
			return super.update(force, applyPhysics);
		}
	}

	public static class BlastFurnaceState extends FurnaceState implements BlastFurnace {
		BlastFurnaceState(StandInBlock block, StandInBlockData data) { super(block, data); }
	}

	public static class SmokerState extends FurnaceState implements Smoker {
		SmokerState(StandInBlock block, StandInBlockData data) { super(block, data); }
	}
}
