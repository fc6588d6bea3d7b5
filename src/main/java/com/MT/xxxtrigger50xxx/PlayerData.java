package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Saved data of one player (folder "Player Data", file = the player's UUID): unlocked techs,
 * checked-off guide entries and the players this one shares its factory with. The missing
 * ingredient list of the last assembler looked at is kept only in memory.
 */
public class PlayerData extends Saveable {

	private static final long serialVersionUID = 5526385017744623510L;

	/**
	 * Keyed by UUID string. New objects register in the constructor, loaded ones in onCreate.
	 */
	private static HashMap<String, PlayerData> allData = new HashMap<>();

	private String uuid;
	private ArrayList<String> unlockedTechs = new ArrayList<>();
	private HashSet<String> checkedOff = new HashSet<>();
	private ArrayList<String> sharing = new ArrayList<>();

	/**
	 * Transient, so none of the grocery fields are saved. They are lost when the object is
	 * reloaded.
	 */
	private transient ArrayList<ItemStack> groceryList;
	private transient ItemStack groceryResult;
	private transient String groceryDevice;

	private PlayerData(String uuid) {
		super("Player Data", uuid);
		this.uuid = uuid;
		allData.put(uuid, this);
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		// A new object registers in its constructor, where the uuid is set; a loaded one here.
		if (!isFirstTime && uuid != null) {
			allData.put(uuid, this);
		}
	}

	/**
	 * The player's data, created when missing; call it on join.
	 */
	public static PlayerData getOrCreate(Player player) {
		String id = player.getUniqueId().toString();
		PlayerData pd = allData.get(id);
		if (pd == null) {
			pd = new PlayerData(id);
		}
		return pd;
	}

	/**
	 * Null for a player who has no data and is offline; online players always get data.
	 */
	public static PlayerData getPlayerData(String uuid) {
		if (uuid == null) {
			return null;
		}
		PlayerData pd = allData.get(uuid);
		if (pd == null) {
			try {
				// UUID.fromString throws on a malformed string, which is answered with null.
				Player player = Bukkit.getPlayer(UUID.fromString(uuid));
				if (player != null) {
					pd = getOrCreate(player);
				}
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return pd;
	}

	public static Iterable<PlayerData> getAllData() {
		// Returns a copy, so callers may iterate while new players register.
		return new ArrayList<>(allData.values());
	}

	/**
	 * The player when online, else null.
	 */
	public Player getPlayer() {
		return Bukkit.getPlayer(UUID.fromString(uuid));
	}

	// Technology

	public Iterable<String> getUnlockedTechs() {
		return new ArrayList<>(unlockedTechs);
	}

	/**
	 * Null (no tech needed) is always true. With "Share Tech Progression" on, techs of players
	 * who share their factory with this one count too.
	 */
	public boolean hasTech(String tech) {
		if (tech == null) {
			return true;
		}
		if (unlockedTechs.contains(tech)) {
			return true;
		}
		// Sharing runs one way. A player counts only if their own sharing list holds this uuid,
		// and this player's list grants nothing to itself. The config is read on every call.
		if (MineMain.getPlugin().getConfig().getBoolean("Share Tech Progression")) {
			for (PlayerData other : allData.values()) {
				if (other != this && other.sharing.contains(uuid) && other.unlockedTechs.contains(tech)) {
					return true;
				}
			}
		}
		return false;
	}

	public void addTech(String tech) {
		// Keeps the list free of duplicates.
		if (!unlockedTechs.contains(tech)) {
			unlockedTechs.add(tech);
		}
	}

	// Guide

	public boolean isCheckedOff(String guideEntry) {
		return checkedOff.contains(guideEntry);
	}

	public void addCheckedOff(String guideEntry) {
		checkedOff.add(guideEntry);
	}

	public void removeCheckedOff(String guideEntry) {
		checkedOff.remove(guideEntry);
	}

	// Sharing

	/**
	 * True when this player shares its factory (device access) with the other player.
	 */
	public boolean isSharingWith(UUID other) {
		return sharing.contains(other.toString());
	}

	private void toggleSharing(UUID other) {
		// remove returns false when the entry is absent, so a single call both adds and removes.
		if (!sharing.remove(other.toString())) {
			sharing.add(other.toString());
		}
	}

	/**
	 * Menu of the online players, plus anyone already shared with, where a click starts or stops
	 * sharing with that player.
	 */
	public static void openFactorySharing(Player player) {
		MainMenu.lastMenu.put(player.getUniqueId(), "Sharing");
		PlayerData pd = getOrCreate(player);

		// The list is built once when the menu opens. Its fixed order is what click indexes map
		// to, so players who join later show only after reopening.
		ArrayList<UUID> listed = new ArrayList<>();
		for (Player online : Bukkit.getOnlinePlayers()) {
			if (!online.getUniqueId().equals(player.getUniqueId())) {
				listed.add(online.getUniqueId());
			}
		}
		// Players already shared with stay listed while offline, so sharing with them can still be
		// stopped.
		for (String shared : pd.sharing) {
			UUID id = UUID.fromString(shared);
			if (!listed.contains(id)) {
				listed.add(id);
			}
		}

		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + LocaleUtil.uiText("MM_Button_Sharing"), 6) {
			@Override
			public ItemStack defineScrolling(int i) {
				if (i < listed.size()) {
					return sharingHead(pd, listed.get(i));
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Position in the list is the page times the slot count plus the slot's place
				// among the scrolling slots. With 27 slots, page 1 and slot 20 (place 2), that
				// gives 29.
				int index = getPage() * getScrollingSlots().size() + getScrollingSlots().indexOf(event.getSlot());
				if (index < 0 || index >= listed.size()) {
					return;
				}
				UUID other = listed.get(index);
				pd.toggleSharing(other);
				if (pd.isSharingWith(other)) {
					MineUtil.sendMessage(player, "You now share your factory with " + getName(other) + ".");
				} else {
					MineUtil.sendMessage(player, "You no longer share your factory with " + getName(other) + ".");
				}
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				updateScrolling();
			}
		};

		// Top row is orange with the info item in slot 4. Of the bottom row, slots 47, 49 and 51
		// are left open.
		for (int i = 0; i <= 8; i++) {
			if (i == 4) continue;
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		face.addComponent(MineUtil.createInfoComponent(4, "Players you share your factory with can open and use your devices. Click a player to start or stop sharing with them."));
		for (int i = 9; i <= 17; i++) {
			face.addComponent(GuideMenu.pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		MineUtil.addScrollButtons(face);
		face.addComponent(MineUtil.createReturnArrow());

		// Slots 18 to 44 are three rows of 9, so 27 players fit on a page.
		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		for (int i = 18; i <= 44; i++) {
			scrollingSlots.add(i);
		}
		face.setScrollingSlots(scrollingSlots);
		face.updateScrolling();
		face.openInterface(player);
	}

	private static ItemStack sharingHead(PlayerData pd, UUID other) {
		ItemStack head = TUItems.createItem(Material.PLAYER_HEAD, MineItems.goldBold() + getName(other));
		if (pd.isSharingWith(other)) {
			TUItems.addLore(head, MineUtil.colon(" Sharing", ChatColor.GREEN + "Yes"));
			TUItems.addLore(head, MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Stop sharing"));
		} else {
			TUItems.addLore(head, MineUtil.colon(" Sharing", ChatColor.RED + "No"));
			TUItems.addLore(head, MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Start sharing"));
		}
		return head;
	}

	private static String getName(UUID id) {
		OfflinePlayer other = Bukkit.getOfflinePlayer(id);
		// getName is null for a player the server has never seen, so the UUID is shown instead.
		if (other.getName() != null) {
			return other.getName();
		}
		return id.toString();
	}

	// Missing ingredients ("needs")

	public void setGroceryList(ArrayList<ItemStack> missing, ItemStack result, String deviceName) {
		// Keeps the caller's list itself, so later changes to it show in getGroceryList.
		groceryList = missing;
		groceryResult = result;
		groceryDevice = deviceName;
	}

	/**
	 * Chat lines listing what the last checked recipe still needs; empty when nothing is stored
	 * or nothing is missing.
	 */
	public ArrayList<String> getGroceryList() {
		ArrayList<String> lines = new ArrayList<>();
		if (groceryList == null || groceryList.isEmpty()) {
			return lines;
		}
		lines.add(MineUtil.colon("Still needed for " + itemName(groceryResult), groceryDevice));
		for (ItemStack need : groceryList) {
			lines.add(ChatColor.WHITE + " - " + need.getAmount() + "x " + itemName(need));
		}
		return lines;
	}

	private static String itemName(ItemStack stack) {
		if (stack == null) {
			return "?";
		}
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		// DEEPSLATE_IRON_ORE becomes "Deepslate Iron Ore". Empty words from repeated underscores
		// are skipped.
		String name = stack.getType().toString().toLowerCase().replace("_", " ");
		StringBuilder pretty = new StringBuilder();
		for (String word : name.split(" ")) {
			if (word.isEmpty()) continue;
			if (pretty.length() > 0) pretty.append(" ");
			pretty.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return pretty.toString();
	}
}
