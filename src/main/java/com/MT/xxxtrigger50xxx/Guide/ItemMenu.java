/*
 * Keeps a static registry of devices and items, grouped by category, and builds a six-row browser
 * over it. Callers fill the registry through registerDeviceStack. openItemMenu then lists either
 * the player's last chosen category or, when given search text, the matches from every category,
 * and sets up the category buttons, search sign and page slots. A category click stores the choice
 * in lastCategory and reopens the menu. The search sign closes it for a chat prompt whose answer
 * reopens it with that text, and operators can click a listed item to get a copy.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Registry of every device and industrial item by category, and the item browser: category
 * buttons in slots 0-7, the search button in slot 8, items in rows 3-5 and page arrows, return
 * arrow and panes in the bottom row.
 */
public class ItemMenu {

	/**
	 * Declaration order sets the slot of each category button (0 to 7) and the order in which
	 * getAllItems and search results run through categories; the first constant is also the
	 * default for a player who has picked none.
	 */
	public enum Category {
		POWER("Power", Material.DAYLIGHT_DETECTOR),
		LOGISTICS("Logistics", Material.HOPPER),
		DEFENSE("Defense", Material.CROSSBOW),
		AUTOMATION("Automation", Material.DISPENSER),
		MANUFACTORING("Manufacturing", Material.CRAFTING_TABLE),
		MATERIALS("Materials", Material.IRON_INGOT),
		SCIENCE("Science", Material.BREWING_STAND),
		TOOLS("Tools", Material.IRON_PICKAXE);

		private final String displayName;
		private final Material icon;

		Category(String displayName, Material icon) {
			this.displayName = displayName;
			this.icon = icon;
		}
	}

	/**
	 * Category -> (name -> stack), both in registration order.
	 */
	private static LinkedHashMap<Category, LinkedHashMap<String, ItemStack>> registry = new LinkedHashMap<>();
	/**
	 * Names registered with the flag set; the browser shows them with a glow.
	 */
	private static HashSet<String> highlighted = new HashSet<>();
	/**
	 * Category each player last picked, keyed by UUID; the category buttons write it and every
	 * opening of the browser reads it, so clearing a search returns to it.
	 */
	private static HashMap<UUID, Category> lastCategory = new HashMap<>();

	/**
	 * Adds or replaces an item under its name; a name lives in one category only.
	 */
	public static void registerDeviceStack(String name, Category category, ItemStack stack, boolean highlight) {
		// Removing the name from every category first means re-registering under another category
		// moves the item instead of listing it twice.
		for (LinkedHashMap<String, ItemStack> stacks : registry.values()) {
			stacks.remove(name);
		}
		// A clone is stored so later changes to the caller's stack don't alter the registry.
		registry.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(name, stack.clone());
		if (highlight) {
			highlighted.add(name);
		} else {
			highlighted.remove(name);
		}
	}

	/**
	 * Copies of every registered item, category by category.
	 */
	public static Iterable<ItemStack> getAllItems() {
		ArrayList<ItemStack> all = new ArrayList<>();
		// Walks categories in enum order rather than map order, so the result follows the button
		// order whatever order categories were first registered in.
		for (Category category : Category.values()) {
			if (registry.containsKey(category)) {
				for (ItemStack stack : registry.get(category).values()) {
					all.add(stack.clone());
				}
			}
		}
		return all;
	}

	public static void openItemMenu(Player player) {
		openItemMenu(player, null);
	}

	/**
	 * With a search the items of every category whose name or material contains the text are
	 * listed; without one, the player's last category.
	 */
	public static void openItemMenu(Player player, String search) {
		MainMenu.lastMenu.put(player.getUniqueId(), "Items");
		Category selected = lastCategory.getOrDefault(player.getUniqueId(), Category.values()[0]);
		// The name list is built once here and captured by the scrolling callbacks, so items
		// registered while the menu is open show only after it is reopened.
		ArrayList<String> shown = getNames(search, selected);

		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + LocaleUtil.uiText("MM_Button_Items"), 6) {
			@Override
			public ItemStack defineScrolling(int i) {
				if (i < shown.size()) {
					return displayStack(shown.get(i), player.isOp());
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Only operators take items from here; everyone else just browses.
				if (!player.isOp()) {
					return;
				}
				// Maps the clicked slot back to a list index as page times slots per page plus the
				// slot's position. With slots 18 to 44 there are 27 per page, so slot 20 on page 1
				// gives 27 + 2 = 29. A slot not in the list makes indexOf return -1, which on page
				// 0 is rejected below.
				int index = getPage() * getScrollingSlots().size() + getScrollingSlots().indexOf(event.getSlot());
				if (index < 0 || index >= shown.size()) {
					return;
				}
				ItemStack give = getStack(shown.get(index));
				if (give == null) {
					return;
				}
				give = give.clone();
				// Shift click gives the item's own max stack size, otherwise one.
				give.setAmount(event.isShiftClick() ? give.getMaxStackSize() : 1);
				player.getInventory().addItem(give);
				player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1F, 1F);
			}
		};

		int slot = 0;
		for (Category category : Category.values()) {
			// The selected category glows only when no search is active, since search results span
			// all categories.
			face.addComponent(createCategoryButton(category, slot, search == null && category.equals(selected)));
			slot++;
		}
		face.addComponent(new SearchButton(8, createSearchStack(search)));

		// Row two is filled with panes except slot 13, which holds the info item.
		for (int i = 9; i <= 17; i++) {
			if (i == 13) continue;
			face.addComponent(GuideMenu.pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		String info = "Every device and item, by category. Pick a category above or search by name with the sign.";
		if (player.isOp()) {
			info += " As an operator you can click an item to take one, or shift click to take a stack.";
		}
		face.addComponent(MineUtil.createInfoComponent(13, info));

		// These bottom-row panes leave slots 47, 49 and 51 free.
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		MineUtil.addScrollButtons(face);
		face.addComponent(MineUtil.createReturnArrow());

		// Slots 18 to 44 (rows three to five, 27 slots) are set before updateScrolling so it fills
		// these slots.
		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		for (int i = 18; i <= 44; i++) {
			scrollingSlots.add(i);
		}
		face.setScrollingSlots(scrollingSlots);
		face.updateScrolling();
		face.openInterface(player);
	}

	private static ArrayList<String> getNames(String search, Category category) {
		ArrayList<String> names = new ArrayList<>();
		if (search == null) {
			if (registry.containsKey(category)) {
				names.addAll(registry.get(category).keySet());
			}
			return names;
		}
		// Matching ignores case against the registered name, and against the material name with
		// spaces turned into underscores, so "iron ingot" finds an item of material IRON_INGOT.
		String find = search.trim().toUpperCase();
		for (Category cat : Category.values()) {
			if (!registry.containsKey(cat)) continue;
			for (String name : registry.get(cat).keySet()) {
				ItemStack stack = registry.get(cat).get(name);
				if (name.toUpperCase().contains(find) || stack.getType().toString().contains(find.replace(" ", "_"))) {
					names.add(name);
				}
			}
		}
		return names;
	}

	private static ItemStack getStack(String name) {
		// Lookup by name alone: registerDeviceStack keeps each name in one category, so the first
		// hit is the only one.
		for (LinkedHashMap<String, ItemStack> stacks : registry.values()) {
			if (stacks.containsKey(name)) {
				return stacks.get(name);
			}
		}
		return null;
	}

	private static ItemStack displayStack(String name, boolean canTake) {
		ItemStack stack = getStack(name);
		if (stack == null) {
			return null;
		}
		// Works on a clone so the glow and the take lore never end up on the registered stack.
		stack = stack.clone();
		if (highlighted.contains(name)) {
			stack = TUMaths.addGlow(stack);
		}
		if (canTake) {
			TUItems.addLore(stack, " ");
			TUItems.addLore(stack, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Take one"));
			TUItems.addLore(stack, MineUtil.colon(" Shift Click", "Take a stack"));
		}
		return stack;
	}

	private static ItemStack createSearchStack(String search) {
		ItemStack stack = TUItems.createItem(Material.OAK_SIGN, MineItems.goldBold() + "Search");
		if (search != null) {
			TUItems.addLore(stack, MineUtil.colon(" Searching", search));
		}
		TUItems.addLore(stack, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Search in chat"));
		TUItems.addLore(stack, MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Clear the search"));
		return stack;
	}

	/**
	 * Selecting a category reopens the browser on it, which also ends any search.
	 */
	private static TUIComponent createCategoryButton(Category category, int slot, boolean selected) {
		ItemStack stack = TUItems.createItem(category.icon, MineItems.goldBold() + category.displayName);
		int count = registry.containsKey(category) ? registry.get(category).size() : 0;
		TUItems.addLore(stack, MineUtil.colon(" Items", "" + count));
		TUItems.addLore(stack, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), LocaleUtil.uiText("General_Open")));
		if (selected) {
			stack = TUMaths.addGlow(stack);
		}
		return new TUIComponent(slot, stack) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				// Recording the category before reopening makes openItemMenu select it, and
				// passing null drops any search.
				lastCategory.put(player.getUniqueId(), category);
				openItemMenu(player, null);
			}
		};
	}

	static class SearchButton extends TUIComponent {
		SearchButton(int slot, ItemStack stack) {
			super(slot, stack);
		}
		@Override
		public void onLeftClick(Player player) {
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			player.closeInventory();
			// The inventory closes so the player can type; the prompt then reopens the browser
			// with the typed text as the search.
			SearchPrompt input = new SearchPrompt("Enter what you want to lookup in chat now. EX DIRT, IRON", false, player);
			input.start(player);
		}
		@Override
		public void onRightClick(Player player) {
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			// Reopening with no search clears it and shows the player's last category again.
			ItemMenu.openItemMenu(player, null);
		}
	}

	static class SearchPrompt extends ChatInput {
		private final Player player;
		public SearchPrompt(String startMessage, boolean numbersonly, Player player) {
			super(startMessage, numbersonly);
			this.player = player;
		}
		@Override
		public void inputAction(String message) {
			ItemMenu.openItemMenu(player, message);
		}
	}
}
