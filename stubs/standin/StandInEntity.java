// Stand-in for the Bukkit API: entities of the in-memory server (arrows fly, mobs walk by their velocity; nothing else moves by itself).
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MushroomCow;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Spider;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Witch;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StandInEntity implements Entity {

	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	protected StandInWorld world;
	protected Location location;
	private final EntityType type;
	private final int id = NEXT_ID.getAndIncrement();
	private final UUID uuid;
	private final StandInMetadata metadata = new StandInMetadata();
	private final StandInPDC pdc = new StandInPDC();
	private Vector velocity = new Vector();
	private boolean dead;
	private int fireTicks;
	private boolean gravity = true;
	private boolean invulnerable;
	private boolean persistent = true;
	private String customName;
	private final List<Entity> passengers = new ArrayList<Entity>();
	private final Set<String> scoreboardTags = new HashSet<String>();

	/** Bounding box height and width by type (as in the game). */
	private static final Map<EntityType, double[]> SIZES = new EnumMap<EntityType, double[]>(Map.ofEntries(
			Map.entry(EntityType.PLAYER, new double[] { 1.8, 0.6 }), Map.entry(EntityType.ARMOR_STAND, new double[] { 1.975, 0.5 }),
			Map.entry(EntityType.COW, new double[] { 1.4, 0.9 }), Map.entry(EntityType.MOOSHROOM, new double[] { 1.4, 0.9 }),
			Map.entry(EntityType.SHEEP, new double[] { 1.3, 0.9 }), Map.entry(EntityType.CHICKEN, new double[] { 0.7, 0.4 }),
			Map.entry(EntityType.SPIDER, new double[] { 0.9, 1.4 }), Map.entry(EntityType.CAVE_SPIDER, new double[] { 0.5, 0.7 }),
			Map.entry(EntityType.WITCH, new double[] { 1.95, 0.6 }), Map.entry(EntityType.PHANTOM, new double[] { 0.5, 0.9 }),
			Map.entry(EntityType.ITEM, new double[] { 0.25, 0.25 }), Map.entry(EntityType.ARROW, new double[] { 0.5, 0.5 }),
			Map.entry(EntityType.FIREBALL, new double[] { 1.0, 1.0 }), Map.entry(EntityType.TNT, new double[] { 0.98, 0.98 }),
			Map.entry(EntityType.CHEST_MINECART, new double[] { 0.7, 0.98 })));

	protected StandInEntity(StandInWorld world, Location location, EntityType type, UUID uuid) {
		this.world = world;
		this.location = location.clone();
		this.location.setWorld(world);
		this.type = type;
		this.uuid = uuid;
	}

	protected StandInEntity(StandInWorld world, Location location, EntityType type) {
		this(world, location, type, UUID.randomUUID());
	}

	/** A new entity of the Bukkit interface clazz (not yet added to the world). */
	@SuppressWarnings("unchecked")
	static <T extends Entity> T create(StandInWorld world, Location loc, Class<T> clazz) {
		// Only the interfaces tested below can be spawned here, and any other class throws
		// IllegalArgumentException, whereas a real server spawns any spawnable entity class.
		Entity entity;
		if (clazz == ArmorStand.class) entity = new ArmorStandImpl(world, loc);
		else if (clazz == BlockDisplay.class) entity = new BlockDisplayImpl(world, loc);
		else if (clazz == ItemDisplay.class) entity = new ItemDisplayImpl(world, loc);
		else if (clazz == Item.class) entity = new ItemImpl(world, loc, new ItemStack(Material.STONE));
		else if (clazz == Cow.class) entity = new CowImpl(world, loc, EntityType.COW);
		else if (clazz == MushroomCow.class) entity = new MushroomCowImpl(world, loc);
		else if (clazz == Sheep.class) entity = new SheepImpl(world, loc);
		else if (clazz == Chicken.class) entity = new ChickenImpl(world, loc);
		else if (clazz == Phantom.class) entity = new PhantomImpl(world, loc);
		else if (clazz == Spider.class) entity = new SpiderImpl(world, loc, EntityType.SPIDER);
		else if (clazz == CaveSpider.class) entity = new CaveSpiderImpl(world, loc);
		else if (clazz == Witch.class) entity = new WitchImpl(world, loc);
		else if (clazz == Arrow.class) entity = new ArrowImpl(world, loc);
		else if (clazz == Fireball.class) entity = new FireballImpl(world, loc);
		else if (clazz == TNTPrimed.class) entity = new TntImpl(world, loc);
		else if (clazz == StorageMinecart.class) entity = new StorageMinecartImpl(world, loc);
		else throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
		return (T) entity;
	}

	// Entity

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return world;
	}

	public boolean teleport(Location destination) {
		if (dead) return false;
		StandInWorld target = (StandInWorld) (destination.getWorld() == null ? world : destination.getWorld());
		if (target != world) {
			world.removeEntity(this);
			world = target;
			target.addEntity(this);
		}
		location = destination.clone();
		location.setWorld(world);
		return true;
	}

	public void setRotation(float yaw, float pitch) {
		location.setYaw(yaw);
		location.setPitch(pitch);
	}

	public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
	public Vector getVelocity() { return velocity.clone(); }

	/** One server tick of the entity's own motion (none by default). */
	void tick() { }

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> result = new ArrayList<Entity>(world.getNearbyEntities(location, x, y, z));
		result.remove(this);
		return result;
	}

	public UUID getUniqueId() { return uuid; }
	public EntityType getType() { return type; }

	public void remove() {
		if (dead) return;
		dead = true;
		world.removeEntity(this);
	}

	public boolean isDead() { return dead; }
	public boolean isValid() { return !dead; }

	public boolean isOnGround() {
		return world.getBlockAt(location.getBlockX(), (int) Math.ceil(location.getY()) - 1, location.getBlockZ()).getType().isSolid()
				&& location.getY() == Math.floor(location.getY());
	}

	/**
	 * Fire ticks are only stored here: they never count down and never hurt the entity, unlike a
	 * real server, where a burning entity takes damage while they run down.
	 */
	public void setFireTicks(int ticks) { this.fireTicks = ticks; }
	public void setGravity(boolean gravity) { this.gravity = gravity; }
	public boolean hasGravity() { return gravity; }
	public void setInvulnerable(boolean flag) { this.invulnerable = flag; }
	public boolean isInvulnerable() { return invulnerable; }
	public void setPersistent(boolean persistent) { this.persistent = persistent; }
	public String getCustomName() { return customName; }
	public void setCustomName(String name) { this.customName = name; }
	/**
	 * Types missing from the table report 0 height and width in this stub, while a real server
	 * reports each entity's own bounding box; the hit test in ArrowImpl.tick reads these sizes.
	 */
	public double getHeight() { return SIZES.getOrDefault(type, new double[] { 0, 0 })[0]; }
	public double getWidth() { return SIZES.getOrDefault(type, new double[] { 0, 0 })[1]; }

	/** Horizontal direction of the yaw. */
	public BlockFace getFacing() {
		int quarter = Math.floorMod(Math.round(location.getYaw() / 90f), 4);
		return new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[quarter];
	}

	public Set<String> getScoreboardTags() { return scoreboardTags; }

	public boolean addScoreboardTag(String tag) {
		return scoreboardTags.size() < 1024 && scoreboardTags.add(tag);
	}

	// CommandSender: entities other than players ignore messages and hold no permissions.

	public void sendMessage(String message) { }

	public Server getServer() { return Bukkit.getServer(); }

	public String getName() {
		if (customName != null) return customName;
		String name = type.name().toLowerCase().replace('_', ' ');
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public boolean hasPermission(String name) { return isOp(); }
	public boolean isOp() { return false; }
	public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of an entity"); }

	// Metadatable, PersistentDataHolder

	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) { metadata.setMetadata(metadataKey, newMetadataValue); }
	public List<MetadataValue> getMetadata(String metadataKey) { return metadata.getMetadata(metadataKey); }
	public boolean hasMetadata(String metadataKey) { return metadata.hasMetadata(metadataKey); }
	public void removeMetadata(String metadataKey, Plugin owningPlugin) { metadata.removeMetadata(metadataKey, owningPlugin); }
	public PersistentDataContainer getPersistentDataContainer() { return pdc; }

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + type + " id=" + id + " at " + location.getX() + "," + location.getY() + "," + location.getZ() + "}";
	}

	/** A living entity: health, attributes, potion effects, equipment. */
	public static class Living extends StandInEntity implements LivingEntity {

		private double health;
		private final Map<Attribute, StandInAttribute> attributes = new EnumMap<Attribute, StandInAttribute>(Attribute.class);
		private final Map<PotionEffectType, PotionEffect> effects = new HashMap<PotionEffectType, PotionEffect>();
		private EntityEquipment equipment;
		private boolean ai = true;
		private boolean collidable = true;
		private boolean invisible;
		private final double eyeHeight;

		protected Living(StandInWorld world, Location location, EntityType type, UUID uuid, double eyeHeight) {
			super(world, location, type, uuid);
			this.eyeHeight = eyeHeight;
			this.health = getAttribute(Attribute.MAX_HEALTH).getValue();
		}

		protected Living(StandInWorld world, Location location, EntityType type, double eyeHeight) {
			this(world, location, type, UUID.randomUUID(), eyeHeight);
		}

		public AttributeInstance getAttribute(Attribute attribute) {
			return attributes.computeIfAbsent(attribute, StandInAttribute::new);
		}

		public void damage(double amount) {
			damage(amount, null);
		}

		public void damage(double amount, Entity source) {
			// The source is ignored, no damage event is fired and no armour is applied, whereas a
			// real server fires EntityDamageEvent, which plugins can cancel, before health drops.
			if (isInvulnerable() || isDead()) return;
			setHealth(Math.max(0, health - amount));
		}

		public double getHealth() { return health; }

		public void setHealth(double health) {
			if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) {
				throw new IllegalArgumentException("Health must be between 0 and " + getAttribute(Attribute.MAX_HEALTH).getValue() + "(" + health + ")");
			}
			this.health = health;
			if (health == 0) die();
		}

		/** A dead mob fires EntityDeathEvent, drops what the event keeps and leaves the world; a player stays. */
		protected void die() {
			// The event gets no damage source and an empty drop list, so only items a listener
			// adds are dropped, whereas a real server fills in the mob's loot and experience.
			EntityDeathEvent event = new EntityDeathEvent(this, null, new ArrayList<ItemStack>());
			Bukkit.getPluginManager().callEvent(event);
			for (ItemStack drop : event.getDrops()) world.dropItemNaturally(getLocation(), drop);
			remove();
		}

		public Location getEyeLocation() {
			return getLocation().add(0, eyeHeight, 0);
		}

		public EntityEquipment getEquipment() {
			if (equipment == null) equipment = new StandInEntityEquipment(this);
			return equipment;
		}

		/**
		 * The effect is only recorded and replaces any earlier one of its type; it never acts or
		 * wears off here, unlike on a real server.
		 */
		public boolean addPotionEffect(PotionEffect effect) {
			effects.put(effect.getType(), effect);
			return true;
		}

		public void setCollidable(boolean collidable) { this.collidable = collidable; }
		public void setInvisible(boolean invisible) { this.invisible = invisible; }
	}

	/** Mobs: target; animals add age, love mode, shearing and wool colour. */
	public static class Mob extends Living implements org.bukkit.entity.Mob {

		private LivingEntity target;
		private int age;
		private int loveTicks;
		private boolean breed = true;
		private boolean sheared;
		private DyeColor color = DyeColor.WHITE;

		protected Mob(StandInWorld world, Location location, EntityType type, double eyeHeight) {
			super(world, location, type, eyeHeight);
		}

		public void setTarget(LivingEntity target) { this.target = target; }
		public LivingEntity getTarget() { return target; }
		public boolean isAdult() { return age >= 0; }
		public boolean isLoveMode() { return loveTicks > 0; }
		public void setLoveModeTicks(int ticks) { this.loveTicks = ticks; }
		public boolean isSheared() { return sheared; }
		public void setSheared(boolean flag) { this.sheared = flag; }
		public DyeColor getColor() { return color; }

		/** Walks by its velocity, which ground friction then slows (x0.6), staying on the ground; phantoms fly. */
		@Override
		void tick() {
			Vector velocity = getVelocity();
			if (this instanceof Phantom || !hasGravity() || velocity.lengthSquared() == 0) return;
			location.add(velocity.getX(), 0, velocity.getZ());
			// After each step the mob is put one above world.getHighestBlockYAt for its column, so
			// under a roof it stands on the roof and off a ledge it drops at once, whereas a real
			// server moves it by collision and gravity.
			location.setY(world.getHighestBlockYAt(location) + 1);
			velocity.multiply(0.6);
			setVelocity(Math.abs(velocity.getX()) < 0.003 && Math.abs(velocity.getZ()) < 0.003 ? new Vector() : velocity);
		}
	}

	public static class CowImpl extends Mob implements Cow {
		CowImpl(StandInWorld world, Location loc, EntityType type) { super(world, loc, type, 1.3); }
	}

	public static class MushroomCowImpl extends CowImpl implements MushroomCow {
		MushroomCowImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.MOOSHROOM); }
	}

	public static class SheepImpl extends Mob implements Sheep {
		SheepImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.SHEEP, 1.235); }
	}

	public static class ChickenImpl extends Mob implements Chicken {
		ChickenImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.CHICKEN, 0.644); }
	}

	public static class PhantomImpl extends Mob implements Phantom {
		private int size;
		PhantomImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.PHANTOM, 0.175); }
		public int getSize() { return size; }
	}

	public static class SpiderImpl extends Mob implements Spider {
		SpiderImpl(StandInWorld world, Location loc, EntityType type) { super(world, loc, type, 0.65); }
	}

	public static class CaveSpiderImpl extends SpiderImpl implements CaveSpider {
		CaveSpiderImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.CAVE_SPIDER); }
	}

	public static class WitchImpl extends Mob implements Witch {
		WitchImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.WITCH, 1.62); }
	}

	public static class ArrowImpl extends StandInEntity implements Arrow {
		private ProjectileSource shooter;
		private double damage = 2.0;
		private AbstractArrow.PickupStatus pickupStatus = AbstractArrow.PickupStatus.ALLOWED;
		private int groundTicks = -1;

		ArrowImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.ARROW); }

		public void setShooter(ProjectileSource source) { this.shooter = source; }
		public void setPickupStatus(AbstractArrow.PickupStatus status) { this.pickupStatus = status; }

		/**
		 * Flies by its velocity (drag x0.99, gravity 0.05), hitting the first living entity on its way
		 * (damage: speed times base damage) or sticking in a solid block, gone after a minute there.
		 */
		@Override
		void tick() {
			if (groundTicks >= 0) {
				if (++groundTicks >= 1200) remove();
				return;
			}
			Vector velocity = getVelocity();
			int steps = (int) Math.ceil(velocity.length() / 0.25);
			for (int i = 1; i <= steps; i++) {
				Location at = location.clone().add(velocity.clone().multiply((double) i / steps));
				if (at.getBlock().getType().isSolid()) {
					groundTicks = 0;
					setVelocity(new Vector());
					return;
				}
				for (Entity entity : world.getNearbyEntities(at, 3, 3, 3)) {
					Location box = entity.getLocation();
					if (entity instanceof LivingEntity && entity != shooter && Math.abs(at.getX() - box.getX()) <= entity.getWidth() / 2 + 0.3
							&& Math.abs(at.getZ() - box.getZ()) <= entity.getWidth() / 2 + 0.3 && at.getY() >= box.getY() - 0.3 && at.getY() <= box.getY() + entity.getHeight() + 0.3) {
						((LivingEntity) entity).damage(Math.ceil(velocity.length() * damage), shooter instanceof Entity ? (Entity) shooter : this);
						remove();
						return;
					}
				}
			}
			location.add(velocity);
			setVelocity(velocity.multiply(0.99).setY(velocity.getY() - 0.05));
		}
	}

	public static class ArmorStandImpl extends Living implements ArmorStand {
		private boolean visible = true;
		private boolean basePlate = true;

		ArmorStandImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.ARMOR_STAND, 1.7775); }

	}

	/** Dropped item entity. */
	public static class ItemImpl extends StandInEntity implements Item {
		private ItemStack stack;
		private int pickupDelay = 10;

		ItemImpl(StandInWorld world, Location loc, ItemStack stack) {
			super(world, loc, EntityType.ITEM);
			this.stack = stack.clone();
		}

		public ItemStack getItemStack() { return stack.clone(); }
		public void setItemStack(ItemStack stack) { this.stack = stack == null ? new ItemStack(Material.AIR) : stack.clone(); }

		@Override
		public String getName() {
			return getCustomName() != null ? getCustomName() : "Item";
		}
	}

	/** Block and item displays: transformation, brightness, view range, interpolation. */
	public static class DisplayImpl extends StandInEntity implements Display {
		private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
		private int teleportDuration;
		private float viewRange = 1.0f;
		private Billboard billboard = Billboard.FIXED;
		private Brightness brightness;

		DisplayImpl(StandInWorld world, Location loc, EntityType type) {
			super(world, loc, type);
		}

		/** A copy, as on a real server: changes apply only through setTransformation. */
		public Transformation getTransformation() {
			return new Transformation(new Vector3f(transformation.getTranslation()), new Quaternionf(transformation.getLeftRotation()),
					new Vector3f(transformation.getScale()), new Quaternionf(transformation.getRightRotation()));
		}

		public void setTransformation(Transformation transformation) {
			this.transformation = new Transformation(new Vector3f(transformation.getTranslation()), new Quaternionf(transformation.getLeftRotation()),
					new Vector3f(transformation.getScale()), new Quaternionf(transformation.getRightRotation()));
		}

		public void setTeleportDuration(int duration) {
			if (duration < 0 || duration > 59) throw new IllegalArgumentException("duration must be between 0-59");
			this.teleportDuration = duration;
		}

		public void setViewRange(float range) { this.viewRange = range; }
		public void setBrightness(Brightness brightness) { this.brightness = brightness; }
	}

	public static class BlockDisplayImpl extends DisplayImpl implements BlockDisplay {
		private BlockData block = StandInBlockData.create(Material.AIR);

		BlockDisplayImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.BLOCK_DISPLAY); }

		public BlockData getBlock() { return block.clone(); }
		public void setBlock(BlockData block) { this.block = block.clone(); }
	}

	public static class ItemDisplayImpl extends DisplayImpl implements ItemDisplay {
		private ItemStack item = new ItemStack(Material.AIR);
		private ItemDisplayTransform displayTransform = ItemDisplayTransform.FIXED;

		ItemDisplayImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.ITEM_DISPLAY); }

		public ItemStack getItemStack() { return item.clone(); }
		public void setItemStack(ItemStack item) { this.item = item == null ? new ItemStack(Material.AIR) : item.clone(); }
	}

	/** Explosives keep their settings; nothing explodes in the stand-in. */
	public static class ExplosiveImpl extends StandInEntity {
		private float yield = 1.0f;
		private boolean incendiary;

		ExplosiveImpl(StandInWorld world, Location loc, EntityType type) { super(world, loc, type); }

		public void setYield(float yield) { this.yield = yield; }
		public void setIsIncendiary(boolean isIncendiary) { this.incendiary = isIncendiary; }
	}

	public static class FireballImpl extends ExplosiveImpl implements Fireball {
		private ProjectileSource shooter;
		private Vector direction = new Vector();

		FireballImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.FIREBALL); }

		public void setShooter(ProjectileSource source) { this.shooter = source; }
		public void setDirection(Vector direction) { this.direction = direction.clone(); setVelocity(direction); }
		public Vector getDirection() { return direction.clone(); }
	}

	public static class TntImpl extends ExplosiveImpl implements TNTPrimed {
		private int fuseTicks = 80;

		TntImpl(StandInWorld world, Location loc) { super(world, loc, EntityType.TNT); }

	}

	public static class StorageMinecartImpl extends StandInEntity implements StorageMinecart {
		private final Inventory inventory;

		StorageMinecartImpl(StandInWorld world, Location loc) {
			super(world, loc, EntityType.CHEST_MINECART);
			inventory = new StandInInventory(this, InventoryType.CHEST, "Minecart with Chest");
		}

		public Inventory getInventory() { return inventory; }
	}

	/**
	 * This strike is only an entity: it sets no fire, damages nothing nearby and stays until
	 * removed, while real lightning does all three and vanishes after a few ticks.
	 */
	public static class LightningImpl extends StandInEntity implements LightningStrike {
		private final boolean effect;

		LightningImpl(StandInWorld world, Location loc, boolean effect) {
			super(world, loc, EntityType.LIGHTNING_BOLT);
			this.effect = effect;
		}
	}
}
