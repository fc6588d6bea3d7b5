// Stand-in for the Bukkit API: loads a plug-in whose classes are already on the class path.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

	static final class Pending {
		final Server server;
		final PluginDescriptionFile description;
		final File dataFolder;

		Pending(Server server, PluginDescriptionFile description, File dataFolder) {
			this.server = server;
			this.description = description;
			this.dataFolder = dataFolder;
		}
	}

	private static final ThreadLocal<Pending> PENDING = new ThreadLocal<Pending>();

	private final Server server;

	public JavaPluginLoader(Server instance) {
		this.server = instance;
	}

	static Pending pending() {
		return PENDING.get();
	}

	/** Creates the main class named in the description; its data folder is the given folder. */
	public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder, ClassLoader loader) throws ReflectiveOperationException {
		PENDING.set(new Pending(server, description, dataFolder));
		try {
			Class<?> main = Class.forName(description.getMain(), true, loader);
			return (JavaPlugin) main.getDeclaredConstructor().newInstance();
		} finally {
			PENDING.remove();
		}
	}

	/**
	 * Unlike Bukkit, this calls no PluginEnableEvent and does not catch errors thrown by onEnable.
	 */
	public void enablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) ((JavaPlugin) plugin).setEnabled(true);
	}

	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) ((JavaPlugin) plugin).setEnabled(false);
	}
}
