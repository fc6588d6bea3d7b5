// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

	private static final long serialVersionUID = 5721389122281775896L;

	public InvalidDescriptionException(String message) {
		super(message);
	}
}
