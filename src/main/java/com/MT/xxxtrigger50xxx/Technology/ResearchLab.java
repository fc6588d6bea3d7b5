/*
 * Runs a research lab device that works toward unlocking one technology for the player who placed
 * it. Each call to action() checks the selected technology, the owner's data, the prerequisites
 * and the power, and only then takes one of each needed science pack from the top row, draws grid
 * power and counts one unit. When the count reaches the technology's units, the technology is
 * added to the owner's data. selectedTech and progress are shared by action(), updateUI() and the
 * selection menu, and setSelectedTech is the one place that resets progress when the choice
 * changes. openResearchSelect also serves the main menu with no lab, where it only shows the tree.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Researches the selected technology for the player who placed it: each action uses grid power
 * and one of each science pack the technology needs from the top row, until the technology's
 * units are done and it is unlocked.
 */
public class ResearchLab extends Device {

	private static final long serialVersionUID = -2741883550128846531L;
	/**
	 * Also serves as deviceName, the name shown for this device.
	 */
	private static String classSpacedNamed = "Research Lab";

	/**
	 * Technology name resolved through TechTree.getTech, which ignores case; null means nothing is
	 * selected and action() stops with "No Research Selected".
	 */
	private String selectedTech = null;
	/**
	 * Units done toward selectedTech. It belongs to the lab, not to the player, and drops to 0
	 * when the selection changes or the technology completes.
	 */
	private int progress = 0;

	public ResearchLab(Location loc) {
		super(loc);
		setMaterial("ENCHANTING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(2);
		setGridRange(5);
		setOpenable(true);
		setUseUI(true);
		setRefreshInv(true);
		setIdlePower(1);
		setActionPower(5);
		setPollutionGen(1);
		// Slots 0 to 8 (the top row) are both input and clickable; the output list is left empty,
		// so nothing is ever handed out of the lab.
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		for (int i = 0; i <= 8; i++) {
			inputSlots.add(i);
		}
		setInputSlots(inputSlots);
		setOutputSlots(new ArrayList<Integer>());
		setClickableSlots(inputSlots);
		// Movers fill the science pack row and take nothing out.
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}

	@Override
	public int getGridScore() {return 3;}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Researches technologies with science packs.");
		lore.add("- Select a technology, then fill the top row with its packs.");
		lore.add("- Uses one of each needed pack per research unit.");
		lore.add("- The technology is unlocked for the player who placed it.");
		return lore;
	}

	public String getSelectedTech() {return selectedTech;}

	public void setSelectedTech(String tech) {
		// Choosing the same name again keeps progress, while clearing the selection or picking
		// another technology starts it from 0. The comparison is case-sensitive, unlike getTech.
		if (tech == null || !tech.equals(selectedTech)) progress = 0;
		selectedTech = tech;
	}

	@Override
	public void updateUI() {
		Inventory inv = getInventory();
		ItemStack pane = MainMenu.createWhitePane();
		// Slots 9 to 26 get panes and the top row holds the packs, so it is left alone; slots 13
		// and 22 are then set again below.
		for (int i = 9; i <= 26; i++) {
			inv.setItem(i, pane);
		}

		ArrayList<String> lore = new ArrayList<String>();
		TechTree.Tech tech = TechTree.getTech(selectedTech);
		if (tech != null) {
			lore.add(MineUtil.colon(" Researching", tech.getName()));
			lore.add(MineUtil.colon(" Progress", progress + "/" + tech.getUnits()));
			lore.add(MineItems.whiteBold() + " Each unit uses:");
			for (String pack : tech.getPacks()) {
				lore.add(ChatColor.GRAY + "  - 1x " + pack);
			}
		} else {
			lore.add(ChatColor.RED + " No Research Selected");
		}
		// Any fail reason other than "None" is listed under the status, for example "Missing
		// Logistic Science Pack" from action().
		if (!getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(ChatColor.RED + " - " + getFailReason());
		}
		inv.setItem(13, TUItems.createItem(Material.ENCHANTING_TABLE, MineItems.whiteBold() + "Device Information", lore));

		ItemStack select = TUItems.createItem(Material.BREWING_STAND, MineItems.goldBold() + "Select Research",
				TUItems.basicLore(MineUtil.colon(" Click", "Choose Technology")));
		inv.setItem(22, select);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Only the Select Research button in slot 22 reacts; other clicks in the lab's UI do
		// nothing here.
		if (event.getSlot() == 22) {
			Player player = (Player) event.getWhoClicked();
			player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			openResearchSelect(player, this);
		}
	}

	private PlayerData getOwnerData() {
		// With no placer recorded there is no one to unlock for, and action() stops with "Owner
		// Unknown".
		if (getPlacerUUIDString() == null) return null;
		return PlayerData.getPlayerData(getPlacerUUIDString());
	}

	@Override
	public void action() {
		// The checks run in order and the first one that fails sets the reason. Power is checked
		// before any pack is touched, so a lab without power never uses up packs.
		TechTree.Tech tech = TechTree.getTech(selectedTech);
		if (tech == null) {setFailReason("No Research Selected"); return;}
		PlayerData pd = getOwnerData();
		if (pd == null) {setFailReason("Owner Unknown"); return;}
		if (pd.hasTech(tech.getName())) {setFailReason("Research Complete"); return;}
		if (!tech.isAvailable(pd)) {setFailReason("Needs Prerequisites"); return;}
		if (!isPowered()) {setFailReason("Need Power"); return;}
		if (!getGrid().hasPower(getActionPower())) {setFailReason("Not enough power"); return;}

		// Two passes: the first only checks that every needed pack is present, and the second
		// removes them. For a technology that needs Automation and Logistic packs, with only
		// Automation packs in the row, the result is "Missing Logistic Science Pack" and nothing
		// is removed.
		ArrayList<ItemStack> packs = new ArrayList<ItemStack>();
		for (String packName : tech.getPacks()) {
			ItemStack pack = MineItems.getIndustrialItem(packName);
			if (pack == null || !getInventory().containsAtLeast(pack, 1)) {
				setFailReason("Missing " + packName);
				return;
			}
			packs.add(pack);
		}
		for (ItemStack pack : packs) {
			// One of each pack per unit, logged as -1 so the device's item log records the use.
			TUMaths.removeStackAmount(getInventory(), pack, 1);
			logItem(pack, -1);
		}
		// Power is drawn only after the packs have been taken, so a failed check costs nothing.
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		createPollution(true);
		progress++;

		// getUnits() is read again on each action, so a change to the config moves the target.
		// Using >= still completes when the target falls below the current progress. With 10 units
		// and scale 1.0, the tenth successful action unlocks the technology and resets progress to
		// 0.
		if (progress >= tech.getUnits()) {
			pd.addTech(tech.getName());
			progress = 0;
			// When getPlayer gives null, the technology is still unlocked, just without the
			// message and sound.
			Player owner = pd.getPlayer();
			if (owner != null) {
				MineUtil.sendMessage(owner, "Research complete: " + tech.getName());
				owner.playSound(owner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.5f, 1.0f);
			}
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BREWING_STAND, 1);
	}

	/**
	 * 4 Electronic Circuits, 4 Iron Gear Wheels and 2 bookshelves. A lab built with a null
	 * location exists only to supply its item stack. CommandTest expects the resulting
	 * default_RESEARCH_LAB_CRUDE recipe to be premium.
	 */
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 4));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel", 4));
		ings.add(new ItemStack(Material.BOOKSHELF, 2));
		RecipeUtils.addDefaultRecipe(new ResearchLab(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
	}

	/**
	 * The technology list. Opened for a lab, clicking an available technology selects it there
	 * and returns to the lab; opened with null (from the main menu), it only shows the tree.
	 */
	public static void openResearchSelect(Player player, ResearchLab lab) {
		// Stores "Research" under the player's UUID in MainMenu.lastMenu.
		MainMenu.lastMenu.put(player.getUniqueId(), "Research");
		// The same "mt-tech" key that TechTree.techKey builds; each icon carries its technology's
		// name under it, and scrollingActionClick reads that name back.
		NamespacedKey key = new NamespacedKey(MineMain.getPlugin(), "mt-tech");
		// A snapshot of the names in the tree's insertion order; a scroll index is a position in
		// this list.
		ArrayList<String> techs = new ArrayList<String>(TechTree.getAllTechs());
		// Read once when the menu opens and possibly null. With null data nothing shows as
		// researched, and only technologies with no prerequisites show as available, because
		// isAvailable(null) is false only when a prerequisite exists.
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());

		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + "Research", 6) {

			@Override
			public ItemStack defineScrolling(int index) {
				// Indexes past the last technology give null and leave their slots empty.
				if (index >= techs.size()) return null;
				TechTree.Tech tech = TechTree.getTech(techs.get(index));
				boolean known = pd != null && pd.hasTech(tech.getName());
				boolean available = tech.isAvailable(pd);
				// Lime dye for researched, the technology's own icon for available, and a barrier
				// for locked.
				ItemStack stack = new ItemStack(known ? Material.LIME_DYE : available ? tech.getIcon() : Material.BARRIER);
				ArrayList<String> lore = new ArrayList<String>();
				lore.add(MineUtil.colon(" Cost", tech.getUnits() + " units"));
				for (String pack : tech.getPacks()) {
					lore.add(ChatColor.GRAY + "  - 1x " + pack + " per unit");
				}
				if (!tech.getPrerequisites().isEmpty()) {
					lore.add(MineItems.whiteBold() + " Requires:");
					for (String pre : tech.getPrerequisites()) {
						boolean has = pd != null && pd.hasTech(pre);
						lore.add((has ? ChatColor.GREEN : ChatColor.RED) + "  - " + pre);
					}
				}
				if (!tech.getUnlocks().isEmpty()) {
					lore.add(MineItems.whiteBold() + " Unlocks:");
					for (String unlock : tech.getUnlocks()) {
						lore.add(ChatColor.GRAY + "  - " + unlock);
					}
				}
				lore.add(" ");
				if (known) {
					lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + " RESEARCHED");
				} else if (!available) {
					lore.add(ChatColor.RED + "" + ChatColor.BOLD + " LOCKED");
				} else if (lab != null) {
					lore.add(MineUtil.colon(" Click", "Research In This Lab"));
				} else {
					lore.add(ChatColor.YELLOW + " Select it in a Research Lab to research it.");
				}
				ItemMeta im = stack.getItemMeta();
				im.setDisplayName(MineItems.goldBold() + tech.getName());
				im.setLore(lore);
				im.getPersistentDataContainer().set(key, PersistentDataType.STRING, tech.getName());
				stack.setItemMeta(im);
				// The glow marks this lab's current selection.
				if (lab != null && tech.getName().equals(lab.getSelectedTech())) TUMaths.addGlow(stack);
				return stack;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Opened from the main menu (lab null), clicks on technologies do nothing.
				if (lab == null || !item.hasItemMeta()) return;
				TechTree.Tech tech = TechTree.getTech(item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING));
				if (tech == null) return;
				// Researched or locked technologies are refused with the villager sound and the
				// selection does not change.
				if ((pd != null && pd.hasTech(tech.getName())) || !tech.isAvailable(pd)) {
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
					return;
				}
				// A lab broken while this menu was open gets no selection; the menu just closes.
				if (lab.isRemoved()) {
					player.closeInventory();
					return;
				}
				// Sets the selection, which resets progress if it changed, redraws the lab and
				// reopens its window.
				lab.setSelectedTech(tech.getName());
				lab.updateUI();
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				player.openInventory(lab.getInventory());
			}
		};

		for (int i = 0; i < 9; i++) {
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		// Border panes fill the bottom row except 47, 49 and 51, which are left free for the
		// scroll buttons and the return arrow.
		for (int i = 45; i < 54; i++) {
			if (i == 47 || i == 49 || i == 51) continue;
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		face.addComponent(MineUtil.createInfoComponent(4, "Technologies unlock devices and items. Research them in a Research Lab with science packs; a technology needs the ones listed under Requires first."));
		MineUtil.addScrollButtons(face);
		if (lab != null) {
			// From a lab, the arrow at 49 goes back to that lab, or closes if the lab is gone.
			// From the main menu the standard arrow is used, which CommandTest expects to open
			// Main Menu from slot 49.
			face.addComponent(new TUIComponent(49, MainMenu.createReturnArrow()) {
				@Override
				public void onLeftClick(Player player) {
					if (lab.isRemoved()) {
						player.closeInventory();
						return;
					}
					lab.updateUI();
					player.openInventory(lab.getInventory());
				}
			});
		} else {
			face.addComponent(MineUtil.createReturnArrow());
		}

		ArrayList<Integer> slots = new ArrayList<Integer>();
		// Slots 9 to 44 give 36 scrolling places.
		for (int i = 9; i < 45; i++) {
			slots.add(i);
		}
		face.setScrollingSlots(slots);
		face.updateScrolling();
		face.openInterface(player);
	}
}
