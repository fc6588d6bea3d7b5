// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {

	private static final HandlerList handlers = new HandlerList();
	private final DamageSource damageSource;
	private final List<ItemStack> drops;
	private int dropExp;

	public EntityDeathEvent(LivingEntity entity, DamageSource damageSource, List<ItemStack> drops) {
		this(entity, damageSource, drops, 0);
	}

	/**
	 * The damageSource and dropExp values are stored but cannot be read here, unlike Bukkit's
	 * getDamageSource and getDroppedExp.
	 */
	public EntityDeathEvent(LivingEntity what, DamageSource damageSource, List<ItemStack> drops, int droppedExp) {
		super(what);
		this.damageSource = damageSource;
		this.drops = drops;
		this.dropExp = droppedExp;
	}

	@Override
	public LivingEntity getEntity() { return (LivingEntity) entity; }
	public List<ItemStack> getDrops() { return drops; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
