// Stand-in for the Bukkit API: the in-memory server, its start (main) and the console verbs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The stand-in server. main() starts it in the working directory (or -Dstandin.dir) and reads
 * console lines from standard input; tests use start(dir), line(...), tick(...), getPlayer(),
 * getOutput(), getErrors() and stop().
 */
public class StandInServer implements Server {

	public static final String PLAYER_NAME = "Player";

	private final File directory;
	private final PrintStream out;
	private final List<String> output = new ArrayList<String>();
	private final List<Throwable> errors = new ArrayList<Throwable>();
	private final Logger logger = Logger.getLogger("Minecraft");
	private final Map<String, StandInWorld> worlds = new LinkedHashMap<String, StandInWorld>();
	private final List<StandInPlayer> players = new ArrayList<StandInPlayer>();
	private final StandInScheduler scheduler = new StandInScheduler(this);
	private final StandInPluginManager pluginManager = new StandInPluginManager(this);
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private final List<Recipe> recipes = new ArrayList<Recipe>();
	private Plugin mainPlugin;
	private StandInPlayer player;
	/** Where the player was after the last move a console line made. */
	private Location lastMove;
	private boolean stopped;

	private StandInServer(File directory, PrintStream out) {
		this.directory = directory;
		this.out = out;
		recipes.addAll(VanillaRecipes.all());
		worlds.put("world", new StandInWorld("world", World.Environment.NORMAL));
	}

	// ---- start, test API, console ----

	public static void main(String[] args) throws IOException {
		File dir = new File(System.getProperty("standin.dir", System.getProperty("user.dir")));
		StandInServer server = start(dir, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (!server.stopped && (line = in.readLine()) != null) {
			server.line(line);
		}
		server.stop();
	}

	/**
	 * Creates the server, loads plugin.yml from the class path (and the stand-ins named in
	 * -Dstandin.plugins, e.g. Towny,ClearLag,WorldEdit), enables them, and joins the operator "Player".
	 */
	public static StandInServer start(File dir, PrintStream out) {
		System.setProperty("bstats.relocatecheck", "false");
		StandInServer server = new StandInServer(dir, out);
		Bukkit.setServer(server);
		try {
			server.writeBStatsConfig();
			server.worlds.get("world").load(new File(dir, "world"));
			server.loadPlugins();
		} catch (IOException | ReflectiveOperationException | org.bukkit.plugin.InvalidDescriptionException
				| org.bukkit.configuration.InvalidConfigurationException ex) {
			throw new IllegalStateException("Could not start the stand-in server", ex);
		}
		server.print("Stand-in server " + server.getVersion() + " started in " + dir.getAbsolutePath());
		server.join();
		return server;
	}

	/** No metrics are ever sent: bStats is switched off for every plug-in of this server. */
	private void writeBStatsConfig() throws IOException {
		File bStats = new File(directory, "plugins/bStats");
		bStats.mkdirs();
		Files.write(new File(bStats, "config.yml").toPath(), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
	}

	private void loadPlugins() throws IOException, ReflectiveOperationException, org.bukkit.plugin.InvalidDescriptionException {
		ClassLoader classLoader = StandInServer.class.getClassLoader();
		List<Plugin> loaded = new ArrayList<Plugin>();
		String standIns = System.getProperty("standin.plugins", "");
		for (String name : standIns.split(",")) {
			if (name.trim().isEmpty()) continue;
			PluginDescriptionFile description = new PluginDescriptionFile(name.trim(), "stand-in", "standin.plugins." + name.trim() + "StandIn");
			loaded.add(load(description, classLoader));
		}
		InputStream yml = classLoader.getResourceAsStream("plugin.yml");
		if (yml == null) throw new IOException("No plugin.yml on the class path");
		byte[] bytes;
		try (InputStream in = yml) {
			bytes = in.readAllBytes();
		}
		PluginDescriptionFile description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(bytes));
		readPermissionDefaults(new Yaml(new SafeConstructor(new LoaderOptions())).load(new java.io.ByteArrayInputStream(bytes)));
		mainPlugin = load(description, classLoader);
		loaded.add(mainPlugin);
		for (Plugin plugin : loaded) plugin.onLoad();
		for (Plugin plugin : loaded) pluginManager.enablePlugin(plugin);
	}

	private Plugin load(PluginDescriptionFile description, ClassLoader classLoader) throws ReflectiveOperationException {
		File dataFolder = new File(directory, "plugins/" + description.getName());
		Plugin plugin = pluginManager.getLoader().loadPlugin(description, dataFolder, classLoader);
		pluginManager.addPlugin(plugin);
		for (Command command : PluginCommandYamlParser.parse(plugin)) {
			commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command);
			commands.put(description.getName().toLowerCase(Locale.ROOT) + ":" + command.getName().toLowerCase(Locale.ROOT), command);
			for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
		}
		return plugin;
	}

	private void readPermissionDefaults(Object yml) {
		if (!(yml instanceof Map) || !(((Map<?, ?>) yml).get("permissions") instanceof Map)) return;
		// Only top-level permission entries and their default are read here; children listed under
		// a permission are ignored, whereas Bukkit grants them along with the parent.
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) ((Map<?, ?>) yml).get("permissions")).entrySet()) {
			Object def = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("default") : null;
			permissionDefaults.put(entry.getKey().toString().toLowerCase(Locale.ROOT), def == null ? "op" : def.toString().toLowerCase(Locale.ROOT));
		}
	}

	/** plugin.yml default of a permission (true, false, op, not op); undeclared permissions belong to operators. */
	boolean permissionDefault(String permission, boolean op) {
		String def = permissionDefaults.getOrDefault(permission.toLowerCase(Locale.ROOT), "op");
		// Bukkit's PermissionDefault reads more spellings, such as isop, operator, admin,
		// !operator, notoperator, !admin and notadmin, and rejects an unknown value when loading.
		// Here the not-op forms among those fall to the default case and mean operators only, and
		// any unknown value also means op.
		switch (def) {
		case "true": return true;
		case "false": return false;
		case "not op": case "notop": case "!op": return !op;
		default: return op;
		}
	}

	private void join() {
		player = join(PLAYER_NAME, true);
	}

	/** A player joins at 0.5 64 0.5 (PlayerJoinEvent); the console verb join adds players who are not operators. */
	public StandInPlayer join(String name, boolean op) {
		StandInWorld world = worlds.get("world");
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		StandInPlayer joined = new StandInPlayer(this, world, new Location(world, 0.5, StandInWorld.GROUND_Y + 1, 0.5), name, uuid);
		joined.setOp(op);
		players.add(joined);
		world.addEntity(joined);
		// Only PlayerJoinEvent is called here; the login events that a real join goes through,
		// such as AsyncPlayerPreLoginEvent and PlayerLoginEvent, are not.
		PlayerJoinEvent event = new PlayerJoinEvent(joined, name + " joined the game");
		pluginManager.callEvent(event);
		if (event.getJoinMessage() != null) print(ChatColor.stripColor(event.getJoinMessage()));
		return joined;
	}

	/** The player that joined at start. */
	public StandInPlayer getPlayer() {
		return player;
	}

	/** The plug-in named in plugin.yml. */
	public Plugin getMainPlugin() {
		return mainPlugin;
	}

	/** Everything printed so far, one entry per line. */
	public List<String> getOutput() {
		return output;
	}

	/** Exceptions thrown by tasks, event handlers and commands (the server reported and went on). */
	public List<Throwable> getErrors() {
		return errors;
	}

	/** Runs the scheduler (and the worlds) for the given number of ticks. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks && !stopped; i++) {
			scheduler.tick();
			for (StandInWorld world : worlds.values()) world.tick();
			if (mobSpawning && ++spawnTicks % 200 == 0) naturalSpawn();
		}
	}

	private boolean mobSpawning;
	private long spawnTicks;
	private final java.util.Random spawnRandom = new java.util.Random();

	/** Natural spawning (on with /gamerule doMobSpawning true): every 10 s a spider 16-32 blocks from the player. */
	private void naturalSpawn() {
		double angle = spawnRandom.nextDouble() * Math.PI * 2, distance = 16 + spawnRandom.nextInt(17);
		Location near = player.getLocation();
		Block ground = near.getWorld().getHighestBlockAt((int) Math.floor(near.getX() + Math.cos(angle) * distance), (int) Math.floor(near.getZ() + Math.sin(angle) * distance));
		Location at = ground.getLocation().add(0.5, 1, 0.5);
		LivingEntity spider = (LivingEntity) near.getWorld().spawnEntity(at, EntityType.SPIDER);
		CreatureSpawnEvent event = new CreatureSpawnEvent(spider, CreatureSpawnEvent.SpawnReason.NATURAL);
		pluginManager.callEvent(event);
		if (event.isCancelled()) spider.remove();
		print("[natural spawn] SPIDER at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + (event.isCancelled() ? " cancelled" : ""));
	}

	/** Runs one console line, then one tick; returns what was printed meanwhile. */
	public String line(String line) {
		int start = output.size();
		print("> " + line);
		lastMove = player.getLocation();
		try {
			runLine(line.trim());
		} catch (RuntimeException ex) {
			error("Console line failed: " + line, ex);
		}
		tick(1);
		// A move the line did not make itself (a teleport by a plug-in) is shown as the player sees it.
		Location now = player.getLocation();
		if (!now.equals(lastMove)) print("[moved] " + now.getWorld().getName() + " " + now.getX() + " " + now.getY() + " " + now.getZ());
		return String.join("\n", output.subList(start, output.size()));
	}

	/** Disables the plug-ins (last loaded first) and ends the server. */
	public void stop() {
		if (stopped) return;
		if (player.hasOpenWindow()) player.closeInventory();
		pluginManager.disablePlugins();
		// The worlds are saved in folders of their names, as a server does, and loaded again at the next start.
		for (StandInWorld world : worlds.values()) {
			try {
				world.save(new File(directory, world.getName()));
			} catch (IOException ex) {
				error("Could not save world " + world.getName(), ex);
			}
		}
		player.setOnline(false);
		players.clear();
		stopped = true;
		print("Stand-in server stopped");
	}

	public boolean isStopped() {
		return stopped;
	}

	void print(String line) {
		output.add(line);
		out.println(line);
	}

	void error(String message, Throwable ex) {
		errors.add(ex == null ? new IllegalStateException(message) : ex);
		print("[ERROR] " + message + (ex == null ? "" : ": " + ex));
		if (ex != null) ex.printStackTrace();
	}

	private void runLine(String line) {
		if (line.isEmpty()) return;
		if (line.startsWith("/")) {
			player.performCommand(line.substring(1));
			return;
		}
		String[] words = line.split("\\s+");
		switch (words[0].toLowerCase(Locale.ROOT)) {
		case "place": place(block(words), words.length > 4 ? BlockFace.valueOf(words[4].toUpperCase(Locale.ROOT)) : null); break;
		case "break": breakBlock(block(words)); break;
		case "use": use(block(words)); break;
		case "click": click(Integer.parseInt(words[1]), words.length > 2 ? words[2].toLowerCase(Locale.ROOT) : "left"); break;
		case "hold": hold(Integer.parseInt(words[1])); break;
		case "wait": tick((int) Math.round(Double.parseDouble(words[1]) * 20)); break;
		case "inv": printInventory(); break;
		case "entities": printEntities(); break;
		case "close": player.closeInventory(); break;
		case "tp": teleport(words); break;
		case "sneak": sneak(); break;
		case "swap": swapHands(); break;
		case "stop": stop(); break;
		case "join": join(words[1], false); break;
		case "op": setOperator(words[1], true); break;
		case "deop": setOperator(words[1], false); break;
		case "tab": tabComplete(words); break;
		case "town": town(words); break;
		default: chat(player, line);
		}
	}

	/** The console's op and deop. */
	private void setOperator(String name, boolean op) {
		Player target = getPlayerExact(name);
		if (target == null) {
			print("[" + (op ? "op" : "deop") + "] no player " + name);
			return;
		}
		target.setOp(op);
		print(op ? "Made " + target.getName() + " a server operator" : "Made " + target.getName() + " no longer a server operator");
	}

	/** town <name> <mayor>: with the Towny stand-in loaded, that player's town claims the chunk the player stands in. */
	private void town(String[] words) {
		Plugin towny = pluginManager.getPlugin("Towny");
		if (!(towny instanceof standin.plugins.TownyStandIn)) {
			print("[town] Towny is not loaded");
			return;
		}
		if (words.length < 3) throw new IllegalArgumentException("town needs a name and a mayor");
		print("[town] " + ((standin.plugins.TownyStandIn) towny).claim(words[1], words[2], player.getLocation()));
	}

	/** tab /command [args]: the completions the player's client gets for the next word after the typed ones. */
	private void tabComplete(String[] words) {
		String label = words.length > 1 ? words[1].replaceFirst("^/", "").toLowerCase(Locale.ROOT) : "";
		Command command = commands.get(label);
		if (command == null) {
			print("[tab] unknown command " + label);
			return;
		}
		String[] args = java.util.Arrays.copyOfRange(words, 2, words.length + 1);
		args[args.length - 1] = "";
		print("[tab] " + String.join(", ", command.tabComplete(player, label, args)));
	}

	private Block block(String[] words) {
		if (words.length < 4) throw new IllegalArgumentException(words[0] + " needs x y z");
		return player.getWorld().getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
	}

	/** tp [world] x y z [yaw pitch]: a first word that is not a number names the world. */
	private void teleport(String[] words) {
		World world = player.getWorld();
		if (words.length > 1 && !words[1].matches("-?[0-9.]+")) {
			world = worlds.get(words[1]);
			if (world == null) throw new IllegalArgumentException("No world " + words[1]);
			words = java.util.Arrays.copyOfRange(words, 1, words.length);
		}
		Location to = new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
				words.length > 4 ? Float.parseFloat(words[4]) : player.getLocation().getYaw(),
				words.length > 5 ? Float.parseFloat(words[5]) : player.getLocation().getPitch());
		// A plain PlayerMoveEvent is called here, while a real teleport calls PlayerTeleportEvent,
		// so handlers registered for that event never see this move.
		PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
		pluginManager.callEvent(event);
		if (event.isCancelled() || event.getTo() == null) {
			print("[tp cancelled]");
			return;
		}
		to = event.getTo();
		player.teleport(to);
		lastMove = to.clone();
		print("[tp] " + to.getX() + " " + to.getY() + " " + to.getZ() + " yaw " + to.getYaw() + " pitch " + to.getPitch());
	}

	/** Toggles sneaking (PlayerToggleSneakEvent). */
	private void sneak() {
		PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(player, !player.isSneaking());
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			print("[sneak cancelled]");
			return;
		}
		player.setSneaking(event.isSneaking());
		print("[sneaking] " + player.isSneaking());
	}

	/** The swap-hands key (F): PlayerSwapHandItemsEvent, then the main and off hand items change places. */
	private void swapHands() {
		PlayerInventory inventory = player.getInventory();
		PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(), inventory.getItemInMainHand());
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			print("[swap cancelled]");
			return;
		}
		inventory.setItemInMainHand(event.getMainHandItem());
		inventory.setItemInOffHand(event.getOffHandItem());
		print("[swapped] main hand: " + describe(inventory.getItemInMainHand()) + ", off hand: " + describe(inventory.getItemInOffHand()));
	}

	/** Chat as the game sends it: AsyncPlayerChatEvent (run on the server thread here), then to every recipient. */
	void chat(Player who, String message) {
		if (message.startsWith("/")) {
			who.performCommand(message.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, who, message, new HashSet<Player>(players));
		pluginManager.callEvent(event);
		if (event.isCancelled()) return;
		String formatted = String.format(event.getFormat(), who.getDisplayName(), event.getMessage());
		for (Player recipient : event.getRecipients()) recipient.sendMessage(formatted);
	}

	/** Places the held item's block (facing the player unless a face is given); a cancelled event undoes it. */
	private void place(Block block, BlockFace facing) {
		PlayerInventory inventory = player.getInventory();
		ItemStack hand = inventory.getItemInMainHand();
		if (hand == null || hand.getType().isAir() || !hand.getType().isBlock()) {
			print("[place] the held item is not a block");
			return;
		}
		if (!block.getType().isAir() && !block.isLiquid()) {
			print("[place] " + describe(block) + " is not empty");
			return;
		}
		BlockState replaced = block.getState();
		BlockData data = hand.getType().createBlockData();
		if (data instanceof Directional) {
			Directional directional = (Directional) data;
			BlockFace face = facing != null ? facing : placementFacing(directional);
			if (directional.getFaces().contains(face)) directional.setFacing(face);
		}
		block.setBlockData(data);
		// The block below is always passed as the one placed against, and no neighbouring block is
		// needed at all; the game needs a block to place against and passes the block whose face
		// was clicked.
		BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), hand, player, true, EquipmentSlot.HAND);
		pluginManager.callEvent(event);
		if (event.isCancelled() || !event.canBuild()) {
			replaced.update(true, false);
			print("[place cancelled] " + describe(block));
			return;
		}
		if (player.getGameMode() != GameMode.CREATIVE) {
			ItemStack held = inventory.getItemInMainHand();
			if (held != null && held.isSimilar(hand)) {
				held.setAmount(held.getAmount() - 1);
				inventory.setItemInMainHand(held.getAmount() > 0 ? held : null);
			}
		}
		print("[placed] " + describe(block));
	}

	/** Facing a placed block gets from where the player looks: toward the player (stairs: away). */
	private BlockFace placementFacing(Directional data) {
		Location at = player.getLocation();
		float pitch = at.getPitch();
		BlockFace look;
		if (pitch > 45) look = BlockFace.DOWN;
		else if (pitch < -45) look = BlockFace.UP;
		else {
			int quarter = Math.floorMod(Math.round(at.getYaw() / 90f), 4);
			look = new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[quarter];
		}
		if (!data.getFaces().contains(look)) {
			int quarter = Math.floorMod(Math.round(at.getYaw() / 90f), 4);
			look = new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[quarter];
		}
		return data.getMaterial().name().endsWith("_STAIRS") ? look : look.getOppositeFace();
	}

	/** BlockBreakEvent; if not cancelled the block becomes air and its drops go into the player's inventory. */
	private void breakBlock(Block block) {
		if (block.getType().isAir()) {
			print("[break] " + describe(block) + " is air");
			return;
		}
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			print("[break cancelled] " + describe(block));
			return;
		}
		String before = describe(block);
		List<ItemStack> drops = new ArrayList<ItemStack>();
		if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
			drops.addAll(block.getDrops(player.getInventory().getItemInMainHand()));
		}
		// Container contents also go into the player's inventory here, where the game scatters
		// them as items on the ground.
		if (block instanceof StandInBlock) drops.addAll(((StandInBlock) block).containerContents());
		block.setType(Material.AIR);
		print("[broken] " + before);
		give(player, drops);
	}

	/** Right click on a block: PlayerInteractEvent; a container opens unless the event denied the block use. */
	private void use(Block block) {
		ItemStack hand = player.getInventory().getItemInMainHand();
		if (hand != null && hand.getType().isAir()) hand = null;
		// The game passes the face actually clicked; here it is always UP, so the bucket and
		// spawn-egg steps below always act on the block above the one given.
		PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, block, BlockFace.UP, EquipmentSlot.HAND);
		pluginManager.callEvent(event);
		print("[used] " + describe(block) + (block.getBlockData() instanceof Powerable powerable && powerable.isPowered() ? " (powered)" : "")
				+ (event.useInteractedBlock() == Event.Result.DENY ? " (block use denied)" : ""));
		if (event.useInteractedBlock() != Event.Result.DENY && block instanceof StandInBlock) {
			Inventory inventory = ((StandInWorld) block.getWorld()).inventoryAt(block.getX(), block.getY(), block.getZ(), true);
			if (inventory != null) player.openInventory(inventory);
		}
		// A repeater's delay steps 1 to 4 on each use, as in the game.
		if (event.useInteractedBlock() != Event.Result.DENY && block.getBlockData() instanceof Repeater repeater) {
			repeater.setDelay(repeater.getDelay() % 4 + 1);
			block.setBlockData(repeater);
			print("[repeater] delay " + repeater.getDelay());
		}
		// A water or lava bucket empties into the block above the clicked one, as in the game.
		if (hand != null && event.useItemInHand() != Event.Result.DENY && !player.hasOpenWindow()
				&& (hand.getType() == Material.WATER_BUCKET || hand.getType() == Material.LAVA_BUCKET)) {
			Block target = block.getRelative(event.getBlockFace());
			if (target.getType().isAir() || target.isLiquid()) {
				target.setType(hand.getType() == Material.WATER_BUCKET ? Material.WATER : Material.LAVA);
				if (player.getGameMode() != GameMode.CREATIVE) player.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
				print("[emptied] " + describe(target));
			}
		}
		// A spawn egg spawns its mob on the clicked face and is used up, as in the game.
		if (hand != null && event.useItemInHand() != Event.Result.DENY && !player.hasOpenWindow() && hand.getType().name().endsWith("_SPAWN_EGG")) {
			Location at = block.getRelative(event.getBlockFace()).getLocation().add(0.5, 0, 0.5);
			Entity spawned = block.getWorld().spawnEntity(at, EntityType.valueOf(hand.getType().name().replace("_SPAWN_EGG", "")));
			if (player.getGameMode() != GameMode.CREATIVE) {
				hand.setAmount(hand.getAmount() - 1);
				player.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
			}
			print("[spawned] " + spawned.getType() + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
		}
		// A chestplate is worn when used with the chest slot empty, as in the game.
		if (hand != null && event.useItemInHand() != Event.Result.DENY && !player.hasOpenWindow() && hand.getType().name().endsWith("_CHESTPLATE")
				&& (player.getEquipment().getChestplate() == null || player.getEquipment().getChestplate().getType().isAir())) {
			player.getEquipment().setChestplate(hand);
			player.getInventory().setItemInMainHand(null);
			print("[wearing] " + describe(hand));
		}
	}

	private void hold(int slot) {
		player.getInventory().setHeldItemSlot(slot);
		print("[holding] slot " + slot + ": " + describe(player.getInventory().getItemInMainHand()));
	}

	/** A click in the open window (the player's own inventory when none is open), then the plain vanilla result. */
	private void click(int rawSlot, String how) {
		boolean hadWindow = player.hasOpenWindow();
		InventoryView view = player.getOpenInventory();
		if (rawSlot < 0 || rawSlot >= view.countSlots()) {
			print("[click] no slot " + rawSlot + " in " + ChatColor.stripColor(view.getTitle()));
			return;
		}
		// Only left and right clicks and their shift forms are made here; the game's number-key,
		// drop, double and drag clicks are never produced.
		ClickType click = how.equals("right") ? ClickType.RIGHT : how.equals("shift") ? ClickType.SHIFT_LEFT
				: how.equals("shiftright") ? ClickType.SHIFT_RIGHT : ClickType.LEFT;
		Inventory clicked = view.getInventory(rawSlot);
		int slot = view.convertSlot(rawSlot);
		SlotType slotType = slotType(view, clicked, slot);
		ItemStack current = view.getItem(rawSlot);
		if (current != null && current.getType().isAir()) current = null;
		ItemStack cursor = player.getItemOnCursor().getType().isAir() ? null : player.getItemOnCursor();
		InventoryAction action = action(click, slotType, current, cursor, clicked);
		List<String> before = describeView(view);
		InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, click, action);
		pluginManager.callEvent(event);
		boolean sameWindow = hadWindow ? player.hasOpenWindow() && player.getOpenInventory() == view : !player.hasOpenWindow();
		if (!sameWindow) return;
		if (event.isCancelled()) {
			print("[click cancelled] slot " + rawSlot);
		} else {
			print("[click] slot " + rawSlot + " " + action);
			applyClick(view, rawSlot, clicked, action);
		}
		if (!describeView(view).equals(before)) printView(view, "changed");
	}

	private static SlotType slotType(InventoryView view, Inventory clicked, int slot) {
		if (clicked == view.getTopInventory()) {
			InventoryType type = clicked.getType();
			boolean furnace = type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER;
			if (furnace && slot == 2) return SlotType.RESULT;
			if (furnace && slot == 1) return SlotType.FUEL;
			if (type == InventoryType.CRAFTING || type == InventoryType.WORKBENCH) return slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
			return SlotType.CONTAINER;
		}
		return slot < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
	}

	private static int maxStack(ItemStack item, Inventory inventory) {
		return Math.min(item.getMaxStackSize(), inventory.getMaxStackSize());
	}

	private static InventoryAction action(ClickType click, SlotType slotType, ItemStack current, ItemStack cursor, Inventory clicked) {
		if (click.isShiftClick()) return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
		if (current == null) {
			if (cursor == null || slotType == SlotType.RESULT) return InventoryAction.NOTHING;
			return click.isRightClick() ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
		}
		if (cursor == null) return click.isRightClick() ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
		if (slotType == SlotType.RESULT) return InventoryAction.NOTHING;
		if (!current.isSimilar(cursor)) return InventoryAction.SWAP_WITH_CURSOR;
		int room = maxStack(current, clicked) - current.getAmount();
		if (room <= 0) return InventoryAction.NOTHING;
		if (click.isRightClick()) return InventoryAction.PLACE_ONE;
		return cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
	}

	private void applyClick(InventoryView view, int rawSlot, Inventory clicked, InventoryAction action) {
		ItemStack current = view.getItem(rawSlot) == null ? null : view.getItem(rawSlot).clone();
		ItemStack cursor = player.getItemOnCursor().getType().isAir() ? null : player.getItemOnCursor().clone();
		switch (action) {
		case PICKUP_ALL:
			player.setItemOnCursor(current);
			view.setItem(rawSlot, null);
			break;
		case PICKUP_HALF: {
			int take = (current.getAmount() + 1) / 2;
			ItemStack taken = current.clone();
			taken.setAmount(take);
			player.setItemOnCursor(taken);
			current.setAmount(current.getAmount() - take);
			view.setItem(rawSlot, current.getAmount() > 0 ? current : null);
			break;
		}
		case PLACE_ALL:
		case PLACE_SOME:
		case PLACE_ONE: {
			int have = current == null ? 0 : current.getAmount();
			int room = maxStack(cursor, clicked) - have;
			int move = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), room);
			ItemStack placed = cursor.clone();
			placed.setAmount(have + move);
			view.setItem(rawSlot, placed);
			cursor.setAmount(cursor.getAmount() - move);
			player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
			break;
		}
		case SWAP_WITH_CURSOR:
			view.setItem(rawSlot, cursor);
			player.setItemOnCursor(current);
			break;
		case MOVE_TO_OTHER_INVENTORY: {
			Inventory target = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
			Map<Integer, ItemStack> left = target.addItem(current);
			view.setItem(rawSlot, left.isEmpty() ? null : left.values().iterator().next());
			break;
		}
		default:
			break;
		}
	}

	/** Puts items into the player's inventory; what does not fit drops at the player's feet. */
	private void give(Player to, Collection<ItemStack> items) {
		for (ItemStack item : items) {
			if (item == null || item.getType().isAir()) continue;
			for (ItemStack left : to.getInventory().addItem(item.clone()).values()) to.getWorld().dropItem(to.getLocation(), left);
		}
	}

	private void printInventory() {
		PlayerInventory inventory = player.getInventory();
		print("[inventory] " + player.getName() + " (holding slot " + inventory.getHeldItemSlot() + ", walk speed "
				+ Math.round(player.getAttribute(Attribute.MOVEMENT_SPEED).getValue() * 1000) / 1000.0 + ")");
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null && !item.getType().isAir()) print("  " + slot + ": " + describe(item));
		}
	}

	/** What the player would see around them: mobs with their health, and dropped items, within 32 blocks. */
	private void printEntities() {
		print("[entities] within 32 blocks of " + player.getName());
		for (Entity entity : player.getWorld().getNearbyEntities(player.getLocation(), 32, 32, 32)) {
			Location at = entity.getLocation();
			String where = " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ();
			if (entity instanceof LivingEntity && !(entity instanceof Player)) print("  " + entity.getType() + where + " health " + ((LivingEntity) entity).getHealth());
			if (entity instanceof Item) print("  ITEM " + describe(((Item) entity).getItemStack()) + where);
		}
	}

	void printView(InventoryView view, String what) {
		print("[inventory " + what + "] " + ChatColor.stripColor(view.getTitle()) + " (" + view.getTopInventory().getSize() + " slots)");
		for (String line : describeView(view)) print(line);
	}

	private List<String> describeView(InventoryView view) {
		List<String> lines = new ArrayList<String>();
		Inventory top = view.getTopInventory();
		for (int slot = 0; slot < top.getSize(); slot++) {
			ItemStack item = top.getItem(slot);
			if (item != null && !item.getType().isAir()) {
				lines.add("  " + slot + ": " + describe(item));
				// The lore a player sees on hovering over the item.
				ItemMeta meta = item.getItemMeta();
				if (meta != null && meta.hasLore()) {
					for (String lore : meta.getLore()) {
						if (!ChatColor.stripColor(lore).trim().isEmpty()) lines.add("      | " + ChatColor.stripColor(lore).trim());
					}
				}
			}
		}
		ItemStack cursor = player.getItemOnCursor();
		if (!cursor.getType().isAir()) lines.add("  cursor: " + describe(cursor));
		return lines;
	}

	/** MATERIAL x amount "name" (the name only when the item has one). */
	static String describe(ItemStack item) {
		if (item == null || item.getType().isAir()) return "empty";
		String text = item.getType().name() + " x " + item.getAmount();
		ItemMeta meta = item.getItemMeta();
		if (meta != null && meta.hasDisplayName()) text += " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"";
		return text;
	}

	private static String describe(Block block) {
		return block.getType().name() + " at " + block.getX() + " " + block.getY() + " " + block.getZ();
	}

	// ---- Server ----

	public String getName() { return "StandIn"; }
	public String getVersion() { return "git-StandIn-1 (MC: 1.21.4)"; }

	public Collection<? extends Player> getOnlinePlayers() {
		// This is a copy taken now, unlike the server's unmodifiable live view: adding to it does
		// not throw, and later joins and quits don't show in it.
		return new ArrayList<Player>(players);
	}

	public Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null) return exact;
		for (Player online : players) {
			// The first player in join order whose name starts with the text wins here; the server
			// instead picks the prefix match whose name is closest in length to the text.
			if (online.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return online;
		}
		return null;
	}

	public Player getPlayerExact(String name) {
		for (Player online : players) {
			if (online.getName().equalsIgnoreCase(name)) return online;
		}
		return null;
	}

	public Player getPlayer(UUID id) {
		for (Player online : players) {
			if (online.getUniqueId().equals(id)) return online;
		}
		return null;
	}

	/** The online player with that id, or a player that never joined this server. */
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player online = getPlayer(id);
		if (online != null) return online;
		// This stub's offline player always has a null name, isOp is always false and setOp does
		// nothing; the server's offline player reads and changes the operator list and can know
		// the name of a player who has played before.
		return new OfflinePlayer() {
			public boolean isOnline() { return false; }
			public String getName() { return null; }
			public UUID getUniqueId() { return id; }
			public Player getPlayer() { return null; }
			public boolean isOp() { return false; }
			public void setOp(boolean value) { }
		};
	}

	/** Offline mode, as the stand-in has no accounts. */
	public boolean getOnlineMode() { return false; }

	public List<World> getWorlds() { return new ArrayList<World>(worlds.values()); }
	public World getWorld(String name) { return worlds.get(name); }

	/** The loaded world of that name, or a new one: flat, or empty when the creator names a generator. */
	public World createWorld(WorldCreator creator) {
		return worlds.computeIfAbsent(creator.name(), name -> {
			// Only the creator's name and environment, and whether it has a generator at all, are
			// read; its seed, world type and the generator's own chunks are not used, unlike on a
			// real server.
			StandInWorld world = new StandInWorld(name, creator.environment(), creator.generator() != null);
			try {
				world.load(new File(directory, name));
			} catch (IOException | org.bukkit.configuration.InvalidConfigurationException ex) {
				error("Could not load world " + name, ex);
			}
			return world;
		});
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public Logger getLogger() { return logger; }

	public PluginCommand getPluginCommand(String name) {
		Command command = commands.get(name.toLowerCase(Locale.ROOT));
		return command instanceof PluginCommand ? (PluginCommand) command : null;
	}

	/** Plug-in commands by name or alias; "give" is the server's own when no plug-in claims it. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		if (parts.length == 0 || parts[0].isEmpty()) return false;
		String label = parts[0].toLowerCase(Locale.ROOT);
		String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
		Command command = commands.get(label);
		if (command == null && (label.equals("give") || label.equals("minecraft:give"))) {
			giveCommand(sender, args);
			return true;
		}
		if (command == null && (label.equals("gamemode") || label.equals("minecraft:gamemode"))) {
			gameModeCommand(sender, args);
			return true;
		}
		// Of the game rules, only doMobSpawning set to one value by an operator is handled; any
		// other rule, or a query such as doMobSpawning with no value, falls through to the
		// unknown-command reply, where vanilla handles every rule.
		if (command == null && (label.equals("gamerule") || label.equals("minecraft:gamerule")) && args.length == 2 && args[0].equals("doMobSpawning") && sender.isOp()) {
			mobSpawning = Boolean.parseBoolean(args[1]);
			sender.sendMessage("Gamerule doMobSpawning is now set to: " + mobSpawning);
			return true;
		}
		if (command == null && (label.equals("summon") || label.equals("minecraft:summon"))) {
			summonCommand(sender, args);
			return true;
		}
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		// A command's exception is reported and answered here; Bukkit's command map instead wraps
		// it in a CommandException and throws it to whoever dispatched the command.
		try {
			command.execute(sender, label, args);
		} catch (Throwable ex) {
			error("Unhandled exception executing command '" + commandLine + "' in plugin " + ((PluginCommand) command).getPlugin().getName(), ex);
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	/** /give &lt;player&gt; &lt;MATERIAL&gt; [amount]: vanilla items for operators. */
	private void giveCommand(CommandSender sender, String[] args) {
		if (!sender.isOp()) {
			sender.sendMessage(ChatColor.RED + "Unknown or incomplete command");
			return;
		}
		if (args.length < 2) {
			sender.sendMessage(ChatColor.RED + "Usage: /give <player> <MATERIAL> [amount]");
			return;
		}
		// Only @s and @p are read here, both as the sending player (from the console, the player
		// who joined at start); @a, @r and @e match no name and so find no player, unlike vanilla.
		Player target = args[0].equals("@s") || args[0].equals("@p") ? (sender instanceof Player ? (Player) sender : player) : getPlayerExact(args[0]);
		if (target == null) {
			sender.sendMessage(ChatColor.RED + "No player was found");
			return;
		}
		Material material = Material.matchMaterial(args[1]);
		if (material == null || !material.isItem() || material.isAir()) {
			sender.sendMessage(ChatColor.RED + "Unknown item '" + args[1] + "'");
			return;
		}
		int amount;
		try {
			amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		} catch (NumberFormatException ex) {
			sender.sendMessage(ChatColor.RED + "Invalid integer '" + args[2] + "'");
			return;
		}
		List<ItemStack> stacks = new ArrayList<ItemStack>();
		// A zero or negative amount makes no stack here, yet it is still reported as given;
		// vanilla rejects amounts below 1.
		for (int left = amount; left > 0; left -= material.getMaxStackSize()) {
			stacks.add(new ItemStack(material, Math.min(left, material.getMaxStackSize())));
		}
		give(target, stacks);
		sender.sendMessage("Gave " + amount + " [" + itemName(material) + "] to " + target.getName());
	}

	/** /gamemode &lt;mode&gt;: the operator's own game mode (creative keeps used items and drops nothing). */
	private void gameModeCommand(CommandSender sender, String[] args) {
		if (!sender.isOp() || !(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Unknown or incomplete command");
			return;
		}
		GameMode mode = null;
		for (GameMode each : GameMode.values()) {
			if (args.length == 1 && each.name().equalsIgnoreCase(args[0])) mode = each;
		}
		if (mode == null) {
			sender.sendMessage(ChatColor.RED + "Usage: /gamemode <survival|creative|adventure|spectator>");
			return;
		}
		((Player) sender).setGameMode(mode);
		sender.sendMessage("Set own game mode to " + mode.name().charAt(0) + mode.name().substring(1).toLowerCase(Locale.ROOT) + " Mode");
	}

	/** /summon &lt;ENTITY_TYPE&gt; x y z: spawns a mob in the operator's world. */
	private void summonCommand(CommandSender sender, String[] args) {
		if (!sender.isOp() || !(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Unknown or incomplete command");
			return;
		}
		EntityType type = null;
		for (EntityType each : EntityType.values()) {
			// Types are matched by enum name, for example SPIDER or spider, not by vanilla ids
			// such as minecraft:spider. The position is required and must be three plain numbers,
			// so relative ~ coordinates give the usage message.
			if (args.length == 4 && each.name().equalsIgnoreCase(args[0])) type = each;
		}
		Location loc;
		try {
			loc = type == null ? null : new Location(((Player) sender).getWorld(), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
		} catch (NumberFormatException ex) {
			loc = null;
		}
		if (loc == null) {
			sender.sendMessage(ChatColor.RED + "Usage: /summon <ENTITY_TYPE> x y z");
			return;
		}
		loc.getWorld().spawnEntity(loc, type);
		sender.sendMessage("Summoned new " + itemName(type.name()));
	}

	private static String itemName(Material material) {
		return itemName(material.name());
	}

	private static String itemName(String constant) {
		StringBuilder name = new StringBuilder();
		for (String word : constant.toLowerCase(Locale.ROOT).split("_")) {
			if (name.length() > 0) name.append(' ');
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.toString();
	}

	/**
	 * The message goes to every player but not to the console, and bukkit.broadcast.user, which
	 * Bukkit requires of each recipient, is not checked; the count returned is of all players.
	 */
	public int broadcastMessage(String message) {
		for (Player online : players) online.sendMessage(message);
		return players.size();
	}

	public BlockData createBlockData(Material material) {
		return StandInBlockData.create(material);
	}

	public BlockData createBlockData(String data) {
		return StandInBlockData.parse(data);
	}

	public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
		if (type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER) {
			return new StandInFurnaceInventory(owner instanceof org.bukkit.block.Furnace ? (org.bukkit.block.Furnace) owner : null, type);
		}
		return new StandInInventory(owner, type, title);
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new StandInInventory(owner, size, title);
	}

	public Merchant createMerchant(String title) {
		return new StandInMerchant(title);
	}

	/** Recipes whose result is of the same material. */
	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> found = new ArrayList<Recipe>();
		for (Recipe recipe : recipes) {
			if (recipe.getResult().getType() == result.getType()) found.add(recipe);
		}
		return found;
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
		return new StandInPlayerProfile(uniqueId, name);
	}
}
