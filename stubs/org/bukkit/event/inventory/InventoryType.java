// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.inventory;

/** Kinds of inventory, with their default size and title. */
public enum InventoryType {
	CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), FURNACE(3, "Furnace"), WORKBENCH(10, "Crafting"),
	CRAFTING(5, "Crafting", false), ENCHANTING(2, "Enchanting"), BREWING(5, "Brewing"), PLAYER(41, "Player"),
	CREATIVE(9, "Creative", false), MERCHANT(3, "Villager", false), ENDER_CHEST(27, "Ender Chest"), ANVIL(3, "Repairing"),
	SMITHING(4, "Upgrade Gear"), BEACON(1, "container.beacon"), HOPPER(5, "Item Hopper"), SHULKER_BOX(27, "Shulker Box"),
	BARREL(27, "Barrel"), BLAST_FURNACE(3, "Blast Furnace"), LECTERN(1, "Lectern"), SMOKER(3, "Smoker"), LOOM(4, "Loom"),
	CARTOGRAPHY(3, "Cartography Table"), GRINDSTONE(3, "Repair & Disenchant"), STONECUTTER(2, "Stonecutter"),
	COMPOSTER(1, "Composter", false), CRAFTER(9, "Crafter");

	private final int size;
	private final String title;
	/**
	 * Stored but, unlike Bukkit's isCreatable, nothing in this stub returns it.
	 */
	private final boolean creatable;

	InventoryType(int defaultSize, String defaultTitle) {
		this(defaultSize, defaultTitle, true);
	}

	InventoryType(int defaultSize, String defaultTitle, boolean creatable) {
		this.size = defaultSize;
		this.title = defaultTitle;
		this.creatable = creatable;
	}

	public int getDefaultSize() {
		return size;
	}

	public String getDefaultTitle() {
		return title;
	}

	/** What a clicked slot is for. */
	public enum SlotType {
		RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
	}
}
