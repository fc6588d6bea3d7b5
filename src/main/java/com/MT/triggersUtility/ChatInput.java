/*
 * Captures the next chat line a chosen player sends and passes it to inputAction, a no-op meant to
 * be overridden. The constructor registers the listener, start sets the player and shows the
 * prompt, and onChat cancels that player's message, unregisters, and handles the text one tick
 * later on the server thread.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;

public class ChatInput implements Listener{

	private String startMessage;
	private String numberMessage = ChatColor.RED + "An amount can only contain numbers, process aborted.";
	private Player player;
	private boolean numbersonly = false;
	/**
	 * Defaults to false, so periods are stripped unless setIgnorePeriod(true) is called before the
	 * input arrives.
	 */
	private boolean ignorePeriod;
	
	
	/**
	 * Registers itself as a listener immediately; it unregisters when its input arrives.
	 */
	public ChatInput(String startMessage, boolean numbersonly)
	{
		this.startMessage = startMessage;
		PluginManager pm = MineMain.getPlugin().getServer().getPluginManager();
		pm.registerEvents(this, MineMain.getPlugin());
		this.numbersonly = numbersonly;
	}	
	
	public String getStartMessage() {
		return startMessage;
	}

	public Player getPlayer() {
		return player;
	}


	public void setPlayer(Player player) {
		this.player = player;
	}	

	public boolean isNumbersonly() {
		return numbersonly;
	}

	public void setNumbersonly(boolean numbersonly) {
		this.numbersonly = numbersonly;
	}

	public void start(Player player){
		player.closeInventory();
		if(startMessage != null)
			player.sendMessage(startMessage);
		setPlayer(player);
	}
	
	/**
	 * LOWEST priority runs this handler before other listeners, so they see the event already
	 * cancelled; messages from other players, or any chat before start, pass through untouched.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(AsyncPlayerChatEvent event){
		if(getPlayer() != null){
			if(getPlayer().equals(event.getPlayer())){
				event.setCancelled(true);
				// Cleared at once, even if the number check fails later, so only this line is
				// taken and a rejected input ends the prompt rather than waiting for another try.
				setPlayer(null);
				HandlerList.unregisterAll(this);
				final String originalMessage = event.getMessage();
				// Handle the input on the main thread
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					
					@Override
					public void run() {
	    				String message = originalMessage;
	    				if(!isIgnorePeriod()) {
		    				// With periods stripped, "1.5" becomes "15" before the number check,
		    				// so a decimal is read as a whole number.
		    				message = message.replace(".", "");
	    				}
	    				
	    				
	    				if(isNumbersonly() == true)
	    				{			
	    					// On a failed check the player gets numberMessage and inputAction is
	    					// not called.
	    					if(TUMaths.containsOnlyNumber(message) == false)
	    						event.getPlayer().sendMessage(numberMessage);
	    					else
	    						inputAction(message);
	    				}
	    				else
	    					inputAction(message);
						
					}
				}, 1);
				
			}
		}
	}
	
	public String getNumberMessage() {
		return numberMessage;
	}
	
	public void setNumberMessage(String numberMessage) {
		this.numberMessage = numberMessage;
	}
	
    /**
     * Runs on the server thread with the processed text; it does nothing here.
     */
    public void inputAction(String message)
    {
    	
    }

	public boolean isIgnorePeriod() {
		return ignorePeriod;
	}

	public void setIgnorePeriod(boolean ignorePeriod) {
		this.ignorePeriod = ignorePeriod;
	}
	
	
	
}
