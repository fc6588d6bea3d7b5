package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

class ItemMenuClosure2 extends TUIComponent {
	ItemMenuClosure2(int slot, ItemStack stack) {
		super(slot, stack);
	}
	@Override
	public void onLeftClick(Player player) {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
		// The inventory is closed first so the player can type the search into chat.
		player.closeInventory();
		ItemMenuClosure2ChatInput input = new ItemMenuClosure2ChatInput(this, "Enter what you want to lookup in chat now. EX DIRT, IRON", false, player);
		input.start(player);
	}
	@Override
	public void onRightClick(Player player) {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
		ItemMenu.openItemMenu(player, null);
	}
}
