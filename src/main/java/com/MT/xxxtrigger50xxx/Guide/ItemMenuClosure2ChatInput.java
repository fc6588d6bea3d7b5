package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.ChatInput;

import org.bukkit.entity.Player;

/**
 * Chat prompt whose reply becomes the item menu search term.
 */
class ItemMenuClosure2ChatInput extends ChatInput {
final ItemMenuClosure2 outer;
private final Player player;
public ItemMenuClosure2ChatInput(ItemMenuClosure2 outer, String startMessage, boolean numbersonly, Player player) {
super(startMessage, numbersonly);
this.outer = outer;
this.player = player;
}
@Override
public void inputAction(String message) {
	// The raw chat message goes straight to the menu as the lookup text.
	ItemMenu.openItemMenu(player, message);						
}
}
