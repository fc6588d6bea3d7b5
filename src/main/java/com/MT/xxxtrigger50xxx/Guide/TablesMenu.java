/*
 * Builds a six-row scrolling chest menu for editing the shared tables map, where each Category
 * owns a list of item strings made by TUItems.createStackString. The selected category is stored
 * as a "CAT:<name>" tag on the interface. The category buttons set that tag and rewrite the add
 * button's lore, and the scrolling page reads the matching list. Adding takes two steps: the add
 * button sets a "SELECTING" tag, and the next click in the player's own inventory stores that item
 * in the current list. Shift-right-click on a listed item removes it, and left-click gives the
 * player a copy.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class TablesMenu {

	public enum Category{
		SIFTER,
		CRUSHER,
		RESOURCE_ZONE
	}
	
	/**
	 * Live data shared by every open copy of this menu. Each list keeps insertion order, which is
	 * the order shown on the scrolling page.
	 */
	public static HashMap<Category, ArrayList<String>> tables = new HashMap<>();
	
	public static void openTablesMenu(Player player) {
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "Minetorio Tables", 6) {
			
			@Override
			public ItemStack defineScrolling(int i) {
				// Index i runs over the scrolling slots, and any index past the end of the list
				// gets null. For example, with 3 entries, i = 3 and above show nothing.
				ArrayList<String> strStacks = getCatStacks(currentCategory());
				if(strStacks.size() - 1 >= i) return TUItems.createStackFromString(strStacks.get(i), false);
				return null;
			}

			
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Shift-right-click deletes from the live list. ArrayList.remove drops only the
				// first equal string, so duplicate entries go one per click.
				if(event.isRightClick() && event.isShiftClick()) {
					player.playSound(player, Sound.ENTITY_GENERIC_BURN, 1, 1);
					TablesMenu.tables.get(currentCategory()).remove(TUItems.createStackString(item));
					updateScrolling();
				}
				// A left click, shifted or not, hands the player a clone, so the displayed stack
				// itself stays in the menu.
				if(event.isLeftClick()) player.getInventory().addItem(event.getCurrentItem().clone());
			}
			
			@Override
			public void playerInventoryClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Acts only after the add button has set the SELECTING tag. Removing the tag first
				// means each arming adds exactly one item, and cancelling the click keeps the
				// chosen stack in the player's inventory.
				if(hasTag("SELECTING")) {
					removeTag("SELECTING");
					TablesMenu.tables.get(currentCategory()).add(TUItems.createStackString(event.getCurrentItem()));
					MineUtil.sendMessage(player, "Item has been added to the " + currentCategory() + " table!");
					updateScrolling();
					event.setCancelled(true);
				}
			}
			
			// Returns the first category in enum order whose "CAT:<name>" tag is present. Because
			// of the fallback, SIFTER is also the answer before any button is clicked.
			public Category currentCategory() {
				for(Category cat : Category.values()) {
					if(hasTag("CAT:" + cat.toString())) return cat;
				}
				return Category.SIFTER;
			}
			
			// Returns a copy, so the scrolling page reads a snapshot while edits go through tables
			// directly. A category with no entry yields an empty list.
			public ArrayList<String> getCatStacks(Category cat){
				ArrayList<String> stacks = new ArrayList<>();
				stacks.addAll(tables.getOrDefault(cat, stacks));
				return stacks;
			}
		};
		
		// The scroll arrows at 47 and 51 sit in the bottom row between the orange filler panes.
		TUIComponent leftScroll = MineUtil.createLeftScroll(47);
		TUIComponent rightScroll = MineUtil.createRightScroll(51);
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
		face.setLeftComp(leftScroll);
		face.setRightComp(rightScroll);
		
		// Turns row two into a divider of white panes, leaving slot 13 free for the info component
		// added below.
		for(int i = 9; i < 18; i++) {
			if(i == 13) continue;
			face.addComponent(GuideMenu.pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		
		
		// The category buttons fill slots 3, 4 and 5 of the top row. Slot 3 is the SIFTER button
		// that is clicked in code further down.
		face.addComponent(createButton(Category.SIFTER, 3));
		face.addComponent(createButton(Category.CRUSHER, 4));
		face.addComponent(createButton(Category.RESOURCE_ZONE, 5));
		face.addComponent(MineUtil.createReturnArrow());
		face.addComponent(MineUtil.createInfoComponent(13, "This menu allows you to modify tables for things in Minetorio. This could be for devices or even resource zones. Use shift right click at anytime to remove an item from the table."
				+ " Note that each category has vastly different options, make sure to check the add buton for each category. And use the default entries here as a reference to better understand this section!"));
		
		face.setScrollingSlots(getScrollingSlots());
		face.updateScrolling();
		
		// The add button must already be in slot 18 before the click below, because each
		// category's onLeftClick replaces the stack of component 18.
		face.addComponent(addButton(18));
		
		// Simulates a click on the SIFTER button, so the menu opens with a category tag set, that
		// button glowing, and the add button showing SIFTER's options.
		face.getComponent(3).onLeftClick(player);
		
		face.openInterface(player);
	}
	
	/**
	 * Yields 26 slots: 19–26 in row three (slot 18 holds the add button), then 27–35 and 36–44 for
	 * rows four and five.
	 */
	private static ArrayList<Integer> getScrollingSlots() {
		ArrayList<Integer> slots = new ArrayList<>();
		for(int i = 19; i <= 26; i++) {
			slots.add(i);
		}
		for(int i = 18; i <= 26; i++) {
			slots.add(i + 9);
		}
		for(int i = 18; i <= 26; i++) {
			slots.add(i + 18);
		}
		
		return slots;
	}

	/**
	 * Builds a top-row button whose icon, name and wrapped lore depend on the category.
	 * RESOURCE_ZONE keeps the GRASS_BLOCK default material, and each category gets its own custom
	 * model data value.
	 */
	private static TUIComponent createButton(Category cat, int slot) {
		String desc = "";
		Material mat = Material.GRASS_BLOCK;
		
		if(cat.equals(Category.SIFTER)) {
			desc = "Recipes for the Sifter device.";
			mat = Material.SAND;
		}
		if(cat.equals(Category.CRUSHER)) {
			desc = "Recipes for the Crusher device.";
			mat = Material.GRINDSTONE;
		}
		if(cat.equals(Category.RESOURCE_ZONE)) {
			desc = "Resources that can be deep drill mined.";
		}
		
		ItemStack itemStack = TUItems.createItem(mat, MineItems.goldBold() + cat.toString());
		if(cat.equals(Category.SIFTER)) itemStack = TUItems.setModelData(itemStack, 9561);
		if(cat.equals(Category.CRUSHER)) itemStack = TUItems.setModelData(itemStack, 9562);
		if(cat.equals(Category.RESOURCE_ZONE)) itemStack = TUItems.setModelData(itemStack, 9563);
		
		ArrayList<String> lore = new ArrayList<>();
		for(String str : MineUtil.wrapText(desc, 60)) {
			lore.add(ChatColor.WHITE + str);
		}
		
		TUItems.addLore(itemStack, lore);
		
		return new TUIComponent(slot, itemStack) {
			
			@Override
			public void onLeftClick(Player player) {
				getTuface().removeTag("CAT");
				getTuface().addTag("CAT:" + cat.toString());
				// Marks this button as selected. onUpdate strips the mark from the other
				// categories' buttons and detects it by a KNOCKBACK enchantment.
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				
				// addLore receives the wrapped explanation, and addLore2 the example option lines
				// that are appended after it.
				ArrayList<String> addLore = new ArrayList<>();
				ArrayList<String> addLore2 = new ArrayList<>();
				String addDesc = "";
				
				if(cat.equals(Category.SIFTER)) {
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example, adding Min: 1, Max: 3, will make the sifted item if chosen have an amount of 1-3."
							+ " Default is used if nothing is rolled when that material is sifted, if there is no default and nothing is rolled then the sifted item is simply destroyed."
							+ " Material: SAND, means that if sand is sifted this item will be created or have a chance to be created when the sifter sifts sand. This can be any MATERIAL.";
					
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					addLore2.add(MineUtil.colon("Min", "1"));
					addLore2.add(MineUtil.colon("Max", "3"));
					addLore2.add(MineUtil.colon("Chance", "15"));
					addLore2.add(MineUtil.colon("Default", "true/false"));
					addLore2.add(MineUtil.colon("Material", "SAND/RED_SAND/DIRT/ETC"));
				}
				if(cat.equals(Category.CRUSHER)) {
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example, adding Amount Needed: 8 will make the crushed item need 8 of them to create the item added."
							+ " Material: GRAVEL, means that if gravel is crushed this item will be created when the crusher crushes gravel. This can be any MATERIAL";
					
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					addLore2.add(MineUtil.colon("Amount Needed", "1"));
					addLore2.add(MineUtil.colon("Material", "GRAVEL/COBBLESTONE/OAK_LOG"));
				}
				if(cat.equals(Category.RESOURCE_ZONE)) {
					addDesc = "Add *key lore* to the item you want to add before adding it here. For example adding Chance: 10, will make this have a 10% chance to show up when a user is using seismic charges to find resource zones. "
							+ "Most options are cumulative here! So having two entries of Y Level Low Bonus, will add both of their chance bonuses if their y level is lower then the set amount.";
				
					addLore2.add(" ");
					addLore2.add(MineItems.whiteBold() + "--OPTIONS--");
					
					addLore2.add(MineUtil.colon("Min", "1"));
					addLore2.add(MineUtil.colon("Max", "100000"));
					addLore2.add(MineUtil.colon("Chance", "15"));
					addLore2.add(MineUtil.colon("General Biome", "FOREST/10"));
					addLore2.add(MineUtil.colon("Temp Low Bonus", "0.25/2"));
					addLore2.add(MineUtil.colon("Temp High Bonus", "1.25/2"));
					addLore2.add(MineUtil.colon("Y Level Low Bonus", "-32/1"));
					
					addLore2.add(MineUtil.colon("Not Biome General", "OCEAN"));
					addLore2.add(MineUtil.colon("Warmer Then", "0.2"));
					addLore2.add(MineUtil.colon("Colder Then", "0.0"));
					
					// A flag line with no value, unlike the "Key: value" entries above it.
					addLore2.add(ChatColor.WHITE + "IS OIL");
				}
				
				for(String str : MineUtil.wrapText(addDesc, 60)) {
					addLore.add(ChatColor.WHITE + str);
				}
				addLore.addAll(addLore2);
				ItemStack tableStack = TUItems.createItem(Material.LIME_CONCRETE, MineItems.greenBold() + "ADD TABLE ITEM", addLore);
				// Replaces the add button's display so its lore explains the key lore accepted by
				// the newly selected category.
				this.getTuface().getComponent(18).setLinkedStack(tableStack);
				this.getTuface().getComponent(18).createItemStack();
				((TUInterfaceScrolling)getTuface()).updateScrolling();
			}
			
			@Override
			public void onUpdate() {
				// Rebuilds the stack only when this button's category is not selected and the
				// stack still carries KNOCKBACK, so an unselected, plain button is left untouched
				// on each update.
				if(!getTuface().hasTag("CAT:" + cat.toString()) && getLinkedStack().getItemMeta().hasEnchant(Enchantment.KNOCKBACK)) {
					ItemStack stack = getLinkedStack();
					stack.removeEnchantments();
					setLinkedStack(stack);
					createItemStack();
				}
			}
		};
	}
	
	/**
	 * The item is not stored here; this button only arms selection mode, and playerInventoryClick
	 * stores the item the player picks next.
	 */
	private static TUIComponent addButton(int slot) {
		String desc = "Click this to add an item to this table! ";
		ItemStack itemStack = TUItems.createItem(Material.LIME_CONCRETE, MineItems.greenBold() + "ADD TABLE ITEM");
		
		ArrayList<String> lore = new ArrayList<>();
		for(String str : MineUtil.wrapText(desc, 60)) {
			lore.add(ChatColor.DARK_GRAY + str);
		}
		
		TUItems.addLore(itemStack, lore);
		
		return new TUIComponent(slot, itemStack) {
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				((TUInterfaceScrolling)getTuface()).updateScrolling();
				// Skips addTag when selection is already armed, and one inventory click still
				// clears the tag.
				if(!getTuface().hasTag("SELECTING")) getTuface().addTag("SELECTING");
				MineUtil.sendMessage(player, "Select the item from your inventory now!");
			}
		};
	}
}
