// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
	void sendMessage(String message);
	Server getServer();
	String getName();
}
