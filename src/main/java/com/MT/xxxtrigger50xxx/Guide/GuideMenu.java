/*
 * Builds a six-row scrolling guide menu with four category buttons (paper, book, knowledge book,
 * dropper) and a three-row area listing that category's entries. Clicking an ordinary entry
 * toggles its checked-off state in the player's PlayerData, while clicking a dropper entry opens
 * an example factory. Entry stacks are built once per category into guideCatSets by
 * populateGuideCategorys: from guide.yml for the first three and from two fixed items for the
 * dropper. That must run before a menu is opened, since getCategoryStack reads those lists without
 * a null check. Two static per-player maps remember the last category and last example so a
 * reopened menu can restore them.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuideMenu {
	/**
	 * Holds the full tag, such as "CAT:BOOK", of each player's last chosen category; it is read
	 * whenever a freshly built menu has no CAT tag yet.
	 */
	public static HashMap<UUID, String> lastGuide = new HashMap<UUID, String>();
	/**
	 * Holds the colour-stripped name of the last example factory each player opened; it is used
	 * only when openLastExample is true and is cleared otherwise.
	 */
	public static HashMap<UUID, String> lastFactory = new HashMap<UUID, String>();
	/**
	 * The last menu is recorded as "Guide" first, so even the shortcut straight into a remembered
	 * example counts as the guide; with openLastExample false the remembered example is dropped
	 * and the list is always shown.
	 */
	public static void openGuideMenu(Player player, boolean openLastExample) {		
		MainMenu.lastMenu.put(player.getUniqueId(), "Guide");
		if (openLastExample) {
			if (lastFactory.containsKey(player.getUniqueId())) {
				ExampleFactorys.openExampleFactory(player, lastFactory.get(player.getUniqueId()));
				return;
			}
		} else {
			lastFactory.remove(player.getUniqueId());
		}		
		TUInterfaceScrolling face = getScrollingFace(player);		
		face.openInterface(player);
	}
	private static TUInterfaceScrolling getScrollingFace(Player player) {
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		// The chosen category lives as a "CAT:" tag on this interface, and defineScrolling is
		// asked for one stack per scrolling index i.
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + LocaleUtil.uiText("GM_Title"), 6) {
			@Override
			public ItemStack defineScrolling(int i) {
				String tag = getTag("CAT:");
				// No category chosen yet: restore the last one and highlight its button
				if (tag == null) {
					if (GuideMenu.lastGuide.containsKey(player.getUniqueId())) {
						tag = GuideMenu.lastGuide.get(player.getUniqueId());
					} else {
						tag = "CAT:" + "PAPER";
					}
					addTag(tag);
					if (hasTag("CAT:PAPER")) TUMaths.addGlow(getComponent(1).getLinkedStack());
					getComponent(1).createItemStack();
					if (hasTag("CAT:BOOK")) TUMaths.addGlow(getComponent(3).getLinkedStack());
					getComponent(3).createItemStack();
					if (hasTag("CAT:KNOWLEDGE_BOOK")) TUMaths.addGlow(getComponent(5).getLinkedStack());
					getComponent(5).createItemStack();
					if (hasTag("CAT:DROPPER")) TUMaths.addGlow(getComponent(7).getLinkedStack());	
					getComponent(7).createItemStack();
				}
				// The part after the colon is the guideCatSets key, e.g. "CAT:KNOWLEDGE_BOOK"
				// gives "KNOWLEDGE_BOOK", and i indexes into that category's list.
				return getCategoryStack(pd, tag.split(":")[1], i);
			}
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				if (hasTag("CAT:DROPPER")) {
					// Under the dropper category the entry's display name without colours, e.g.
					// "Chest Sorting", names the example; it is stored so openGuideMenu(player,
					// true) can reopen it.
					String example = ChatColor.stripColor(item.getItemMeta().getDisplayName());
					ExampleFactorys.openExampleFactory(player, example);
					lastFactory.put(player.getUniqueId(), example);
				} else {
					// Other categories toggle the checked-off flag under the stripped name, and
					// the following updateScrolling redraws so the entry switches to or from its
					// check-mark stack.
					String guideName = ChatColor.stripColor(item.getItemMeta().getDisplayName());
					if (pd.isCheckedOff(guideName)) {
						pd.removeCheckedOff(guideName);
					} else {
						pd.addCheckedOff(guideName);
					}
				}
				updateScrolling();
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			}   		    
		};
		// The arrows at slots 47 and 51 are added both as components and as the interface's scroll
		// controls.
		TUIComponent leftScroll = createLeftScroll();
		TUIComponent rightScroll = createRightScroll();
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
        face.setLeftComp(leftScroll);
        face.setRightComp(rightScroll);
		// Slots 9–17 get white panes and the bottom row gets orange panes, leaving 47, 49 and 51
		// for the arrows and return button.
		for (int i = 9; i <= 17; i++) {
			face.addComponent(pane(Material.WHITE_STAINED_GLASS_PANE, i));			
		}
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		face.addComponent(createReturnArrow());
		face.addComponent(createCategoryButton(Material.PAPER, LocaleUtil.uiText("GM_Button_Starting"), 1, " " + LocaleUtil.uiText("GM_Button_Starting_Desc")));
		face.addComponent(createCategoryButton(Material.BOOK, LocaleUtil.uiText("GM_Button_Basics"), 3, " " + LocaleUtil.uiText("GM_Button_Basics_Desc")));
		face.addComponent(createCategoryButton(Material.KNOWLEDGE_BOOK, LocaleUtil.uiText("GM_Button_Advanced"), 5, " " + LocaleUtil.uiText("GM_Button_Advanced_Desc")));
		face.addComponent(createCategoryButton(Material.DROPPER, LocaleUtil.uiText("GM_Button_Examples"), 7, " " + LocaleUtil.uiText("GM_Button_Examples_Desc")));
		// The white pane placed at slot 13 is swapped for the info component.
		face.removeComponent(13);
		face.addComponent(MineUtil.createInfoComponent(13, LocaleUtil.uiText("GM_Info_Desc")));
		face.setScrollingSlots(getScrollingSlots());			
		// This first updateScrolling runs defineScrolling, which restores the category tag and the
		// button highlight before the menu is opened.
		face.updateScrolling();	
		return face;
	}
	@SuppressWarnings("deprecation")
	private static void deselectAll(TUInterface face) {
		for (int i = 0; i <= 8; i++) {
			TUIComponent comp = face.getComponent(i);
			if (comp != null) {
				ItemStack stack = comp.getLinkedStack();
				stack.removeEnchantment(Enchantment.KNOCKBACK);
				comp.setLinkedStack(stack);
				comp.createItemStack();
			}
		}
	}
	/**
	 * Each pane has a blank name; orange, white and yellow panes get their own custom model data,
	 * and any other material gets none.
	 */
	public static TUIComponent pane(Material mat, int slot) {
		ItemStack itemStack = TUItems.createItem(mat, " ");
		if (mat.equals(Material.ORANGE_STAINED_GLASS_PANE)) itemStack = TUItems.setModelData(itemStack, 9500);
		if (mat.equals(Material.WHITE_STAINED_GLASS_PANE)) itemStack = TUItems.setModelData(itemStack, 9501);
		if (mat.equals(Material.YELLOW_STAINED_GLASS_PANE)) itemStack = TUItems.setModelData(itemStack, 9521);
		return new TUIComponent (slot, itemStack);
	} 
	private static TUIComponent createLeftScroll() {
		return MineUtil.createLeftScroll(47);
	}
	private static TUIComponent createRightScroll() {
		return MineUtil.createRightScroll(51);
	}
	private static TUIComponent createReturnArrow() {
		ItemStack itemStack = MainMenu.createReturnArrow();
		return new TUIComponent (49, itemStack) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				MainMenu.openGuideMenu(player, null);
			}
		};
	}
	/**
	 * The description is wrapped at width 45, with each line prefixed white. Model data is chosen
	 * by comparing the display name with the English category titles, so a name matching none of
	 * them gets no model data.
	 */
	private static TUIComponent createCategoryButton(Material mat, String name, int slot, String desc) {
		ItemStack itemStack = TUItems.createItem(mat, MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<>();
		for (String str : MineUtil.wrapText(desc, 45, ChatColor.WHITE, 1)) {
			lore.add(ChatColor.WHITE + str);
		}
		TUItems.addLore(itemStack, lore);	
		if (name.equals("Getting Started")) itemStack = TUItems.setModelData(itemStack, 9516);
		if (name.equals("Basic Concepts")) itemStack = TUItems.setModelData(itemStack, 9517);
		if (name.equals("Advanced Mechanics")) itemStack = TUItems.setModelData(itemStack, 9518);
		if (name.equals("Factory Examples")) itemStack = TUItems.setModelData(itemStack, 9519);
		// fStack keeps the stack as built, so each click restarts from that base stack before
		// adding glow.
		ItemStack fStack = itemStack;
		return new TUIComponent (slot, itemStack) {
			@SuppressWarnings("deprecation")
			@Override
			public void onLeftClick(Player player) {
				if (MineMain.debugMode) TUMaths.dm("Factory Exmaple Button CLICKED");
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				// The old category tag is replaced and remembered, and entries are redrawn.
				// deselectAll runs before this button's glow is added, so the new highlight is not
				// stripped again.
				getTuface().removeTag("CAT:");
				getTuface().addTag("CAT:" + mat.toString());
				lastGuide.put(player.getUniqueId(), "CAT:" + mat.toString());
				((TUInterfaceScrolling) getTuface()).updateScrolling();
				deselectAll(getTuface());
				setLinkedStack(fStack);
				TUMaths.addGlow(getLinkedStack());
				createItemStack();
			}
		};
	}
	/**
	 * Returns the 27 slots 18–44 in row order, so scrolling index 0 is slot 18 and index 26 is
	 * slot 44.
	 */
	private static ArrayList<Integer> getScrollingSlots() {
		ArrayList<Integer> slots = new ArrayList<>();
		for (int i = 18; i <= 26; i++) {
			slots.add(i);
		}
		for (int i = 18; i <= 26; i++) {
			slots.add(i + 9);
		}
		for (int i = 18; i <= 26; i++) {
			slots.add(i + 18);
		}
		return slots;
	}
	/**
	 * Returns null once slot passes the list's end: with two entries, slot 2 gives 2 − 1 >= 2,
	 * which is false. A checked-off entry is shown as a fresh check-mark stack carrying the
	 * entry's name and lore, leaving the cached stack unchanged.
	 */
	private static ItemStack getCategoryStack(PlayerData pd, String category, int slot) {
		if (guideCatSets.get(category).size() - 1 >= slot) {
			ItemStack catStack = guideCatSets.get(category).get(slot);
			if (pd.isCheckedOff(ChatColor.stripColor(catStack.getItemMeta().getDisplayName()))) {
				catStack = catStack.clone();
				catStack.setType(Material.GREEN_CONCRETE);
				ItemStack newStack = MineUtil.getCheckMarkStack();
				ItemMeta im = newStack.getItemMeta();
				im.setDisplayName(catStack.getItemMeta().getDisplayName());
				im.setLore(catStack.getItemMeta().getLore());
				newStack.setItemMeta(im);
				catStack = newStack;
			}
			return catStack;
		}
		return null;
	}
	/**
	 * Maps each category's material name (PAPER, BOOK, KNOWLEDGE_BOOK, DROPPER) to its ordered
	 * entry stacks.
	 */
	private static HashMap<String, ArrayList<ItemStack>> guideCatSets = new HashMap<String, ArrayList<ItemStack>>();
	public static void populateGuideCategorys() {
		populateGuideCategory("PAPER");
		populateGuideCategory("BOOK");
		populateGuideCategory("KNOWLEDGE_BOOK");
		populateGuideCategory("DROPPER");
	}
	/**
	 * Rereads guide.yml from the plugin data folder on every call and returns an empty list when
	 * there is no "Entries" section. Each entry's key becomes its name, and its "Category" must
	 * equal the English title passed in. Entries flagged premium-only are skipped when
	 * MineMain.isFree is set.
	 */
	private static ArrayList<ItemStack> populateGuideFromConfig(String categoryName) {
		ArrayList<ItemStack> stacks = new ArrayList<>();
		File file = new File(MineMain.getPlugin().getDataFolder(), "guide.yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		ConfigurationSection entriesSection = config.getConfigurationSection("Entries");
		if (entriesSection == null) return stacks;
		for (String entryKey : entriesSection.getKeys(false)) {
			ConfigurationSection entry = entriesSection.getConfigurationSection(entryKey);
			if (entry == null) continue;
			if (entry.getBoolean("Premium Entry Only")) {
				if (MineMain.isFree) continue;
			}
			String category = entry.getString("Category");
			if (!categoryName.equals(category)) continue;
			String name = entryKey; 
			String desc = entry.getString("Description", "No description provided."); 
			String materialName = entry.getString("Material", "BOOK");
			Material mat = Material.matchMaterial(materialName);
			// An unknown material name is logged and replaced with PAPER, so a bad entry still
			// shows instead of being dropped.
			if (mat == null) {
				Bukkit.getLogger().warning("Invalid material: " + materialName + " for entry: " + name);
				mat = Material.PAPER;
			}
			stacks.add(createGuideItemStack(mat, name, desc));
		}
		return stacks;
	}
	public static void populateGuideCategory(String category) {
		// Translates the material key into the category title used in guide.yml; any unknown key
		// falls back to "Getting Started". Dropper entries are fixed in code, and their names
		// become the example names passed to openExampleFactory.
		String converted = "Getting Started";
		ArrayList<ItemStack> stacks = new ArrayList<>();
		if (category.equals("PAPER")) {
			converted = "Getting Started";
		}
		if (category.equals("BOOK")) {
			converted = "Basic Concepts";
		}
		if (category.equals("KNOWLEDGE_BOOK")) {
			converted = "Advanced Mechanics";
		}
		if (category.equals("DROPPER")) {
			stacks.add(createGuideItemStack(Material.CHEST, "Chest Sorting", "This example shows a simple chest sorting system!"));
			stacks.add(createGuideItemStack(Material.FURNACE, "Auto Smelting", "This example shows a simple  auto smelting system!"));
		}
		if (!category.equals("DROPPER")) {
			stacks.addAll(populateGuideFromConfig(converted));
		}
		// put replaces any earlier list, so calling this again reloads the category from
		// guide.yml.
		guideCatSets.put(category, stacks);
	}
	/**
	 * Gives the stack a gold bold name and a lore of the description wrapped at width 45, each
	 * line prefixed with white.
	 */
	private static ItemStack createGuideItemStack(Material mat, String name, String desc) {
		ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<>();
		for (String str : MineUtil.wrapText(desc, 45, ChatColor.WHITE, 1)) {
			lore.add(ChatColor.WHITE + str);
		}
		TUItems.addLore(stack, lore);
		return stack;
	}
}
