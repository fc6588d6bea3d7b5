// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base of a plug-in's main class. The stand-in server creates the main class with the no-arg
 * constructor after JavaPluginLoader has set what the new plug-in gets (server, plugin.yml, data folder).
 */
public abstract class JavaPlugin extends PluginBase {

	private boolean isEnabled = false;
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private ClassLoader classLoader;
	private FileConfiguration newConfig;
	private File configFile;
	private Logger logger;

	public JavaPlugin() {
		// Outside JavaPluginLoader.loadPlugin the thread-local is empty and this throws; Bukkit
		// instead throws when the class was not loaded by its own plug-in class loader.
		JavaPluginLoader.Pending pending = JavaPluginLoader.pending();
		if (pending == null) {
			throw new IllegalStateException("JavaPlugin requires the plugin loader");
		}
		init(pending.server, pending.description, pending.dataFolder, getClass().getClassLoader());
	}

	final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		this.configFile = new File(dataFolder, "config.yml");
		// A plain logger named after the plug-in; Bukkit's plug-in logger also puts the plug-in's
		// name in front of each message.
		this.logger = Logger.getLogger(description.getName());
	}

	public final File getDataFolder() { return dataFolder; }
	public final Server getServer() { return server; }
	public final boolean isEnabled() { return isEnabled; }
	public final PluginDescriptionFile getDescription() { return description; }
	public Logger getLogger() { return logger; }
	protected final ClassLoader getClassLoader() { return classLoader; }

	public FileConfiguration getConfig() {
		if (newConfig == null) reloadConfig();
		return newConfig;
	}

	public void reloadConfig() {
		newConfig = YamlConfiguration.loadConfiguration(configFile);
		InputStream defConfigStream = getResource("config.yml");
		if (defConfigStream != null) {
			newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) saveResource("config.yml", false);
	}

	public void saveResource(String resourcePath, boolean replace) {
		if (resourcePath == null || resourcePath.isEmpty()) {
			throw new IllegalArgumentException("ResourcePath cannot be null or empty");
		}
		resourcePath = resourcePath.replace('\\', '/');
		InputStream in = getResource(resourcePath);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
		}
		File outFile = new File(dataFolder, resourcePath);
		outFile.getParentFile().mkdirs();
		try (InputStream input = in) {
			if (!outFile.exists() || replace) {
				Files.copy(input, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
		}
	}

	public InputStream getResource(String filename) {
		if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
		return classLoader.getResourceAsStream(filename);
	}

	public PluginCommand getCommand(String name) {
		// Returns any command the server has under that name, even another plug-in's, and never
		// tries this plug-in's prefixed name; Bukkit tries both and gives null for a command it
		// does not own.
		return server.getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	public void onLoad() {
	}

	public void onDisable() {
	}

	public void onEnable() {
	}

	protected final void setEnabled(boolean enabled) {
		if (isEnabled != enabled) {
			isEnabled = enabled;
			if (isEnabled) onEnable();
			else onDisable();
		}
	}

	@Override
	public String toString() {
		return description.getFullName();
	}
}
