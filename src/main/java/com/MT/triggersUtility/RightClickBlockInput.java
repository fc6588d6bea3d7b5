package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;

/**
 * Captures the next block one player right-clicks; subclasses override inputAction to receive the
 * block.
 */
public class RightClickBlockInput implements Listener{

	/**
	 * Null whenever no input is pending: before start, and right after a click has been taken.
	 */
	private String startMessage;
	private Player player;
	
	
	/**
	 * Registers itself as a listener immediately, so each instance stays registered after the
	 * input is handled.
	 */
	public RightClickBlockInput(String startMessage)
	{
		this.startMessage = startMessage;
		PluginManager pm = MineMain.getPlugin().getServer().getPluginManager();
		// Nothing here unregisters it, so each instance keeps receiving every interact event for
		// the life of the plug-in.
		pm.registerEvents(this, MineMain.getPlugin());
	}	
	
	public Player getPlayer() {
		return player;
	}


	public void setPlayer(Player player) {
		this.player = player;
	}	

	/**
	 * Only after the player is set does onRightClick start intercepting that player's clicks.
	 */
	public void start(Player player){
		// Closing the inventory first lets the player click a block straight away.
		player.closeInventory();
		if(startMessage != null)
			player.sendMessage(startMessage);
		setPlayer(player);
	}
	
	/**
	 * Runs at the lowest priority, so the click is cancelled before later handlers see it.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onRightClick(PlayerInteractEvent event){
		// Only the pending player's right clicks on a block are taken; other actions and players
		// pass through untouched.
		if(getPlayer() != null && event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
			if(getPlayer().equals(event.getPlayer())){
				// Cancelling keeps the click from using or opening the selected block.
				event.setCancelled(true);
				// A right click fires once per hand; only the main hand gives the input.
				if(EquipmentSlot.OFF_HAND.equals(event.getHand()))
					return;
				// Captured now because the task below runs a tick later, after this event is
				// finished.
				final Block clicked = event.getClickedBlock();
				// Cleared now, so a second event for the same click is not taken as input too.
				setPlayer(null);
				// Handle the input on the next tick, as ChatInput does
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					
					@Override
					public void run() {
						// Runs on the main server thread, so an override may change the world.
						inputAction(clicked);
					}
				}, 1);
				
			}
		}
	}
	
    /**
     * Empty hook called one tick after the click; subclasses override it to use the block.
     */
    public void inputAction(Block block)
    {
    	
    }
	
}
