// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.extent.clipboard.io.StandInClipboardFormat;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.enginehub.linbus.tree.LinCompoundTag;

/**
 * A Bukkit world seen by WorldEdit. Reading a container block also reads its contents as an
 * "Items" list; writing a block sets its block data only (contents are not written back).
 */
public class BukkitWorld implements World {

	private final org.bukkit.World world;

	public BukkitWorld(org.bukkit.World world) {
		this.world = world;
	}

	public org.bukkit.World getWorld() {
		return world;
	}

	@Override
	public String getName() {
		return world.getName();
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		// Fixed at -64 to 319 in this stub for any world; WorldEdit's BukkitWorld takes the
		// world's own minimum and maximum height.
		return BlockVector3.at(-30000000, -64, -30000000);
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return BlockVector3.at(30000000 - 1, 319, 30000000 - 1);
	}

	@Override
	public BaseBlock getFullBlock(BlockVector3 position) {
		Block block = world.getBlockAt(position.x(), position.y(), position.z());
		LinCompoundTag nbt = null;
		// Only containers get NBT here, and only their items; WorldEdit, through its platform
		// adapter, reads a block entity's full data.
		if (block.getState() instanceof Container container) {
			List<LinCompoundTag> items = new ArrayList<>();
			ItemStack[] contents = container.getInventory().getContents();
			for (int slot = 0; slot < contents.length; slot++) {
				ItemStack stack = contents[slot];
				if (stack == null || stack.getType().isAir()) {
					continue;
				}
				ItemMeta meta = stack.getItemMeta();
				String name = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
				items.add(StandInClipboardFormat.itemTag(slot, "minecraft:" + stack.getType().name().toLowerCase(), stack.getAmount(), name));
			}
			nbt = StandInClipboardFormat.itemsTag(items);
		}
		return BukkitAdapter.adapt(block.getBlockData()).toBaseBlock(nbt);
	}

	@Override
	public <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) {
		world.getBlockAt(position.x(), position.y(), position.z()).setBlockData(BukkitAdapter.adapt(block));
		return true;
	}

}
