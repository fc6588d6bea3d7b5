package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PluginSupport.TownySupport;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;

/**
 * Biter nests, biters, land mines and the effects of pollution on plants and animals.
 */
public class PollutionListener implements Listener {

	private static BlockFace[] nestSides = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	/**
	 * Registers a new nest and builds its nest blocks: nether wart blocks in the air spaces beside
	 * the spawner.
	 */
	public static void spawnNest(BiterNest nest, Location loc) {
		// The contains check keeps a nest in allNests only once.
		if(!BiterNest.allNests.contains(nest)) {BiterNest.allNests.add(nest);}
		SuperChunk.getSuperChunk(loc).addNestLocation(loc);
		Block center = loc.getBlock();
		for(BlockFace face : nestSides) {
			Block side = center.getRelative(face);
			// Only air with solid ground below becomes a nest block. Recording the blocks lets
			// removeNest clear exactly these.
			if(side.getType().isAir() && side.getRelative(BlockFace.DOWN).getType().isSolid()) {
				side.setType(Material.NETHER_WART_BLOCK);
				nest.addNestBlock(side);
			}
		}
	}

	/**
	 * Spawns a biter ("Small/Medium/Big/Behemoth Biter" are spiders, spitters are witches) with
	 * health, damage and size of its tier, and metadata "MT-Biter" = type.
	 */
	public static LivingEntity spawnBiter(Location loc, String type) {
		boolean spitter = type.contains("Spitter");
		double health = 8;
		double damage = 2;
		double scale = 0.6;
		// The checks are not exclusive, so a later tier overrides an earlier one. "Big Biter" gets
		// 75 health, 9 damage and scale 1.4. "Big Spitter" gets 50 health and no attack value.
		// Small spitters are raised from 8 to 10 health.
		if(type.contains("Medium")) {health = spitter ? 20 : 30; damage = 5; scale = 1.0;}
		if(type.contains("Big")) {health = spitter ? 50 : 75; damage = 9; scale = 1.4;}
		if(type.contains("Behemoth")) {health = spitter ? 120 : 200; damage = 16; scale = 2.0;}
		if(spitter) {health = Math.max(health, 10);}

		EntityType entityType = spitter ? EntityType.WITCH : EntityType.SPIDER;
		// Where entity size cannot be changed, small biters become cave spiders.
		if(!spitter && scale < 1 && !MineMain.version.canModifyEntitySize()) {entityType = EntityType.CAVE_SPIDER;}
		LivingEntity lent = (LivingEntity) loc.getWorld().spawnEntity(loc, entityType);

		// Max health is set before setHealth, which rejects values above the current maximum.
		setAttribute(lent, MineMain.version.getMaxHealthAttribute(), health);
		lent.setHealth(health);
		if(!spitter) {setAttribute(lent, MineMain.version.getAttackAttribute(), damage);}
		// Spitters stay at normal size.
		if(MineMain.version.canModifyEntitySize()) {setAttribute(lent, MineMain.version.getScaleAttribute(), spitter ? 1.0 : scale);}
		lent.setCustomName(ChatColor.DARK_RED + type);
		// isHostile recognizes biters by this metadata. Metadata lives in memory only and is gone
		// after a restart.
		lent.setMetadata("MT-Biter", new FixedMetadataValue(MineMain.getPlugin(), type));
		return lent;
	}

	private static void setAttribute(LivingEntity lent, Attribute attribute, double value) {
		// The attribute is null when the running version lacks it.
		if(attribute == null) {return;}
		AttributeInstance instance = lent.getAttribute(attribute);
		if(instance != null) {instance.setBaseValue(value);}
	}

	/**
	 * Players near a nest are slowed for a few seconds (the nest refreshes it every second).
	 */
	public static void applyNestDebuff(Player player) {
		// 60 ticks is 3 seconds of Slowness I.
		player.addPotionEffect(new PotionEffect(MineMain.version.getSlownessEffect(), 60, 0));
	}

	public static void removeNest(BiterNest nest, Location loc) {
		BiterNest.allNests.remove(nest);
		for(Block block : nest.getNestBlocks()) {
			// Only blocks that are still nether wart are cleared, so blocks players have replaced
			// stay.
			if(block.getType().equals(Material.NETHER_WART_BLOCK)) {block.setType(Material.AIR);}
		}
		clearSpawner(loc);
	}

	/**
	 * Removal of nests that recorded no nest blocks: nether wart blocks next to the spawner go.
	 */
	public static void removeNestOld(Location loc) {
		for(BiterNest nest : new ArrayList<>(BiterNest.allNests)) {
			Location nestLoc = nest.getLocationREADONLY();
			if(nestLoc != null && sameBlock(nestLoc.getBlock(), loc.getBlock())) {BiterNest.allNests.remove(nest);}
		}
		Block center = loc.getBlock();
		for(BlockFace face : nestSides) {
			Block side = center.getRelative(face);
			if(side.getType().equals(Material.NETHER_WART_BLOCK)) {side.setType(Material.AIR);}
		}
		clearSpawner(loc);
	}

	private static void clearSpawner(Location loc) {
		Block block = loc.getBlock();
		if(block.getType().equals(Material.SPAWNER)) {block.setType(Material.AIR);}
		// Sound and particles play only when a player is nearby.
		if(TUMaths.isPlayerNearby(loc, MineMain.farDistance)) {
			loc.getWorld().playSound(loc, Sound.ENTITY_SPIDER_DEATH, 1F, 0.5F);
			loc.getWorld().spawnParticle(MineMain.version.getSmokeParticle(), TUMaths.centerLocation(loc, 0.5), 20, 0.5, 0.5, 0.5, 0.01);
		}
	}

	/**
	 * The nest whose spawner or nest block this is, or null.
	 */
	public static BiterNest getNest(Block block) {
		for(BiterNest nest : new ArrayList<>(BiterNest.allNests)) {
			Location nestLoc = nest.getLocationREADONLY();
			if(nestLoc == null) {continue;}
			if(sameBlock(nestLoc.getBlock(), block)) {return nest;}
			for(Block nestBlock : nest.getNestBlocks()) {
				if(sameBlock(nestBlock, block)) {return nest;}
			}
		}
		return null;
	}

	private static boolean sameBlock(Block a, Block b) {
		// Compares coordinate strings, so different Block objects at the same place match.
		return TUMaths.locationString(a).equals(TUMaths.locationString(b));
	}

	/**
	 * Hostile mobs and biters: what land mines and turrets react to.
	 */
	public static boolean isHostile(Entity entity) {
		return entity instanceof Enemy || entity.hasMetadata("MT-Biter");
	}

	/**
	 * Sets off the land mine at the location: it hurts living things within 4 blocks (players
	 * excepted), crediting the player who laid it. In a Towny town whose explosion flag is off
	 * it stays laid.
	 */
	public static void detonateLandMine(Location loc) {
		// The Towny check comes before removeLandMine, so a blocked mine stays registered.
		if(TownySupport.usingTowny && !TownySupport.canExplode(loc)) {return;}
		SuperChunk sc = SuperChunk.getSuperChunk(loc);
		UUID placerUUID = sc.removeLandMine(loc);
		// Null means no mine is registered here. This also stops a mine from going off twice.
		if(placerUUID == null) {return;}
		Block block = loc.getBlock();
		if(block.getType().equals(Material.STONE_PRESSURE_PLATE)) {block.setType(Material.AIR);}
		Player placer = Bukkit.getPlayer(placerUUID);
		World world = loc.getWorld();
		Location center = TUMaths.centerLocation(loc, 0.2);
		world.spawnParticle(MineMain.version.getExplosionParticle(), center, 1);
		world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1F, 1.2F);
		// The 4-block box is cut to a 4-block sphere below.
		for(Entity entity : world.getNearbyEntities(center, 4, 4, 4)) {
			if(!(entity instanceof LivingEntity) || entity instanceof Player) {continue;}
			double distance = entity.getLocation().distance(center);
			if(distance > 4) {continue;}
			// Damage is 30 at the centre, 15 at 2 blocks, and never below 4. At 3.5 blocks the
			// formula gives 3.75, which rises to 4.
			double damage = Math.max(4, 30 * (1 - distance / 4));
			// The kill is credited only when the placer is online.
			if(placer != null) {
				((LivingEntity) entity).damage(damage, placer);
			}else {
				((LivingEntity) entity).damage(damage);
			}
		}
	}

	private static int stuntChance(Location loc) {
		SuperChunk sc = SuperChunk.findSuperChunk(loc);
		if(sc == null) {return 0;}
		// 1% per 20 pollution, at most 75%.
		return Math.min(75, sc.getPollution() / 20);
	}

	@EventHandler
	public void onBiterDeath(EntityDeathEvent event) {
		LivingEntity lent = event.getEntity();
		// Only biters spawned by a nest carry this metadata.
		if(!lent.hasMetadata("BITER-NEST")) {return;}
		for(MetadataValue value : lent.getMetadata("BITER-NEST")) {
			if(value.value() instanceof BiterNest) {
				((BiterNest) value.value()).killSpawnedBiter(lent);
			}
		}
	}

	/**
	 * Hitting a nest's spawner or nest blocks damages the nest (10 a hit, 20 with a sword or axe)
	 * instead of mining them; at 100 damage the nest is destroyed.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onNestDamage(BlockDamageEvent event) {
		Material type = event.getBlock().getType();
		if(!type.equals(Material.SPAWNER) && !type.equals(Material.NETHER_WART_BLOCK)) {return;}
		BiterNest nest = getNest(event.getBlock());
		if(nest == null) {return;}
		// Cancelling stops the block from being mined. Each damage event counts as one hit.
		event.setCancelled(true);
		damageNest(nest, event.getItemInHand());
	}

	@EventHandler(ignoreCancelled = true)
	public void onNestBlockBreak(BlockBreakEvent event) {
		Block block = event.getBlock();
		// A nest block broken outright counts as a hit instead.
		if(block.getType().equals(Material.NETHER_WART_BLOCK)) {
			BiterNest nest = getNest(block);
			if(nest != null) {
				event.setCancelled(true);
				damageNest(nest, event.getPlayer().getInventory().getItemInMainHand());
			}
		}
		// Breaking a registered mine drops the Land Mine item in place of the plate. Plain plates
		// break normally.
		if(block.getType().equals(Material.STONE_PRESSURE_PLATE)) {
			SuperChunk sc = SuperChunk.findSuperChunk(block.getLocation());
			if(sc != null && sc.removeLandMine(block.getLocation()) != null) {
				event.setDropItems(false);
				block.getWorld().dropItemNaturally(block.getLocation(), MineItems.getIndustrialItem("Land Mine"));
			}
		}
	}

	private static void damageNest(BiterNest nest, ItemStack hand) {
		int amount = 10;
		// A nest takes 10 hits by hand and 5 with a sword or axe.
		if(hand != null && (hand.getType().toString().endsWith("_SWORD") || hand.getType().toString().endsWith("_AXE"))) {
			amount = 20;
		}
		Location loc = nest.getLocation();
		loc.getWorld().playSound(loc, Sound.BLOCK_WART_BLOCK_HIT, 1F, 0.8F);
		nest.setDamage(nest.getDamage() + amount);
		if(nest.getDamage() >= 100) {
			destroyNest(nest);
		}
	}

	/**
	 * Removes a nest device whose spawner is gone; onDeviceRemove clears its blocks.
	 */
	private static void destroyNest(BiterNest nest) {
		nest.removeDevice(false);
	}

	@EventHandler(ignoreCancelled = true)
	public void onPlantGrow(BlockGrowEvent event) {
		if(!MineMain.getPlugin().getConfig().getBoolean("Plant Growth Stunting")) {return;}
		int chance = stuntChance(event.getBlock().getLocation());
		if(chance > 0 && TUMaths.rollRange(0, 99) < chance) {
			event.setCancelled(true);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onAnimalBreed(CreatureSpawnEvent event) {
		if(event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.BREEDING) {return;}
		if(!MineMain.getPlugin().getConfig().getBoolean("Animal Spawn Canceling")) {return;}
		int chance = stuntChance(event.getLocation());
		if(chance > 0 && TUMaths.rollRange(0, 99) < chance) {
			event.setCancelled(true);
		}
	}

	/**
	 * A hostile mob or biter pressing the plate of a land mine sets it off.
	 */
	@EventHandler
	public void onLandMineStep(EntityInteractEvent event) {
		Block block = event.getBlock();
		if(!block.getType().equals(Material.STONE_PRESSURE_PLATE) || !isHostile(event.getEntity())) {return;}
		SuperChunk sc = SuperChunk.findSuperChunk(block.getLocation());
		// Plates with no registered mine are ignored.
		if(sc != null && sc.hasLandMine(block.getLocation())) {
			detonateLandMine(block.getLocation());
		}
	}
}
