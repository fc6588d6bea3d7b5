// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.entity.minecart.StorageMinecart;

/**
 * Only these constants exist here, so valueOf for any other vanilla type name throws.
 */
public enum EntityType {
	ARMOR_STAND(ArmorStand.class), BLOCK_DISPLAY(BlockDisplay.class), ITEM_DISPLAY(ItemDisplay.class), ITEM(Item.class),
	CHICKEN(Chicken.class), COW(Cow.class), MOOSHROOM(MushroomCow.class), SHEEP(Sheep.class),
	PHANTOM(Phantom.class), SPIDER(Spider.class), CAVE_SPIDER(CaveSpider.class), WITCH(Witch.class),
	ARROW(Arrow.class), FIREBALL(Fireball.class), CHEST_MINECART(StorageMinecart.class),
	TNT(TNTPrimed.class), LIGHTNING_BOLT(LightningStrike.class), PLAYER(Player.class);

	private final Class<? extends Entity> clazz;

	EntityType(Class<? extends Entity> clazz) {
		this.clazz = clazz;
	}

	public Class<? extends Entity> getEntityClass() {
		return clazz;
	}
}
