// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Set;

import standin.StandInTag;

/** A named group of materials (vanilla tags), matched by material name. */
public interface Tag<T> {
	Tag<Material> LOGS = StandInTag.materials("logs", n -> (n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_STEM")
			|| n.endsWith("_HYPHAE")) && !n.equals("PETRIFIED_OAK_WOOD"));
	Tag<Material> LOGS_THAT_BURN = StandInTag.materials("logs_that_burn", n -> (n.endsWith("_LOG") || n.endsWith("_WOOD"))
			&& !n.contains("CRIMSON") && !n.contains("WARPED"));
	Tag<Material> PLANKS = StandInTag.materials("planks", n -> n.endsWith("_PLANKS"));
	Tag<Material> WOODEN_SLABS = StandInTag.materials("wooden_slabs", n -> n.endsWith("_SLAB") && (n.startsWith("OAK_")
			|| n.startsWith("SPRUCE_") || n.startsWith("BIRCH_") || n.startsWith("JUNGLE_") || n.startsWith("ACACIA_")
			|| n.startsWith("DARK_OAK_") || n.startsWith("MANGROVE_") || n.startsWith("CHERRY_") || n.startsWith("PALE_OAK_")
			|| n.startsWith("BAMBOO_") || n.startsWith("CRIMSON_") || n.startsWith("WARPED_")));
	Tag<Material> WOOL = StandInTag.materials("wool", n -> n.endsWith("_WOOL"));

	boolean isTagged(T item);

	Set<T> getValues();

	NamespacedKey getKey();
}
