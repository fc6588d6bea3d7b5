// Stand-in for the Bukkit API: the player of the in-memory server; what reaches it is recorded and printed.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity.Living implements Player {

	private final StandInServer server;
	private final String name;
	private String displayName;
	private boolean op;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final StandInPlayerInventory inventory;
	private final EntityEquipment equipment;
	private final Inventory craftingInventory;
	private InventoryView openView;
	private ItemStack cursor;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean sneaking;
	private boolean flying;
	private float walkSpeed = 0.2f;
	private boolean online = true;
	private final List<String> messages = new ArrayList<String>();

	public StandInPlayer(StandInServer server, StandInWorld world, Location location, String name, UUID uuid) {
		super(world, location, EntityType.PLAYER, uuid, 1.62);
		this.server = server;
		this.name = name;
		this.displayName = name;
		this.inventory = new StandInPlayerInventory(this);
		this.equipment = new StandInEntityEquipment(this, inventory);
		this.craftingInventory = new StandInInventory(this, InventoryType.CRAFTING, "Crafting");
		getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(0.1);
		getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1.0);
	}

	void setOnline(boolean online) {
		this.online = online;
	}

	// CommandSender, OfflinePlayer

	@Override
	public void sendMessage(String message) {
		if (message == null) return;
		messages.add(message);
		server.print("[to " + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public String getName() { return name; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String name) { this.displayName = name == null ? this.name : name; }
	@Override
	public boolean isOp() { return op; }
	@Override
	public void setOp(boolean value) { this.op = value; }
	public boolean isOnline() { return online; }
	public Player getPlayer() { return online ? this : null; }

	@Override
	public boolean hasPermission(String name) {
		Boolean set = permissions.get(name.toLowerCase());
		if (set != null) return set;
		return server.permissionDefault(name, op);
	}

	// HumanEntity

	public PlayerInventory getInventory() { return inventory; }

	@Override
	public EntityEquipment getEquipment() { return equipment; }

	/** The open window; with none open, the player's own inventory view (as in the game). */
	public InventoryView getOpenInventory() {
		if (openView == null) return new StandInInventoryView(craftingInventory, inventory, this, "Crafting");
		return openView;
	}

	/** True while a window other than the player's own inventory is open. */
	public boolean hasOpenWindow() {
		return openView != null;
	}

	public InventoryView openInventory(Inventory inventory) {
		String title = inventory instanceof StandInInventory ? ((StandInInventory) inventory).getTitle() : inventory.getType().getDefaultTitle();
		InventoryView view = new StandInInventoryView(inventory, this.inventory, this, title);
		openInventory(view);
		return openView == view ? view : null;
	}

	public void openInventory(InventoryView view) {
		if (openView != null) closeInventory();
		InventoryOpenEvent event = new InventoryOpenEvent(view);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return;
		openView = view;
		view.getTopInventory().getViewers().add(this);
		server.printView(view, "opened");
	}

	/** Opens a crafting table window (no table block is needed here); its slot 0 is the result. */
	public InventoryView openWorkbench(Location location, boolean force) {
		// Both the location and force are ignored, so a window always opens. Bukkit, when force is
		// false and no crafting table is at the location, opens nothing and returns null.
		return openInventory(new StandInInventory(this, InventoryType.WORKBENCH, "Crafting"));
	}

	public InventoryView openMerchant(Merchant merchant, boolean force) {
		String title = merchant instanceof StandInMerchant ? ((StandInMerchant) merchant).getTitle() : "Villager";
		Inventory top = new StandInInventory(this, InventoryType.MERCHANT, title);
		InventoryView view = new StandInInventoryView(top, inventory, this, title);
		// force is ignored, and any current trader is simply replaced. Bukkit, when force is false
		// and the merchant is already trading with someone, opens nothing and returns null. The
		// view is returned even if an InventoryOpenEvent listener cancelled the opening.
		if (merchant instanceof StandInMerchant) ((StandInMerchant) merchant).setTrader(this);
		openInventory(view);
		server.print("  trades: " + merchant.getRecipeCount());
		return view;
	}

	/** Closes the open window (firing InventoryCloseEvent); the cursor item goes back to the inventory. */
	public void closeInventory() {
		InventoryView view = openView;
		if (view == null) return;
		openView = null;
		view.getTopInventory().getViewers().remove(this);
		Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
		if (cursor != null && !cursor.getType().isAir()) {
			for (ItemStack left : inventory.addItem(cursor).values()) world.dropItem(getLocation(), left);
			cursor = null;
		}
		server.print("[inventory closed] " + ChatColor.stripColor(view.getTitle()));
	}

	public ItemStack getItemOnCursor() {
		return cursor == null ? new ItemStack(Material.AIR) : cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		this.cursor = item == null || item.getType().isAir() ? null : item.clone();
	}

	public GameMode getGameMode() { return gameMode; }
	public void setGameMode(GameMode mode) { this.gameMode = mode; }

	@Override
	protected void die() {
		// players stay in the world
	}

	// Player

	public boolean isFlying() { return flying; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneak) { this.sneaking = sneak; }

	public boolean performCommand(String command) {
		return Bukkit.dispatchCommand(this, command);
	}

	/**
	 * Empty bodies: the sound is neither recorded nor printed, unlike Bukkit, which sends it to
	 * the player's client.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) { }
	public void playSound(Entity entity, Sound sound, float volume, float pitch) { }

	/** The block this player alone sees at loc (the world is unchanged). */
	public void sendBlockChange(Location loc, BlockData block) {
		server.print("[block change to " + name + "] " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ() + " " + block.getMaterial());
	}

	/**
	 * Empty bodies: particles are neither recorded nor printed, unlike Bukkit, which sends them to
	 * the player's client.
	 */
	public void spawnParticle(Particle particle, Location location, int count) { }
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) { }
	public <T> void spawnParticle(Particle particle, Location location, int count, T data) { }

	@Override
	public String toString() {
		return "StandInPlayer{name=" + name + "}";
	}
}
