// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory.meta;

/** Meta of an item that wears: its damage (uses taken off its durability). */
public interface Damageable extends ItemMeta {
	int getDamage();

	void setDamage(int damage);

	@Override
	Damageable clone();
}
