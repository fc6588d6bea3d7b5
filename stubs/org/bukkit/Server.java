// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	String getName();
	String getVersion();
	Collection<? extends Player> getOnlinePlayers();
	Player getPlayer(String name);
	Player getPlayerExact(String name);
	Player getPlayer(UUID id);
	OfflinePlayer getOfflinePlayer(UUID id);
	boolean getOnlineMode();
	List<World> getWorlds();
	World getWorld(String name);
	World createWorld(WorldCreator creator);
	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	Logger getLogger();
	PluginCommand getPluginCommand(String name);
	boolean dispatchCommand(CommandSender sender, String commandLine);
	int broadcastMessage(String message);
	BlockData createBlockData(Material material);
	BlockData createBlockData(String data);
	Inventory createInventory(InventoryHolder owner, InventoryType type, String title);
	Inventory createInventory(InventoryHolder owner, int size, String title);
	Merchant createMerchant(String title);
	List<Recipe> getRecipesFor(ItemStack result);
	Iterator<Recipe> recipeIterator();
	PlayerProfile createPlayerProfile(UUID uniqueId, String name);
}
