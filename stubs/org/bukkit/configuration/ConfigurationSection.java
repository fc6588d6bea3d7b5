// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);
	Map<String, Object> getValues(boolean deep);
	boolean contains(String path);
	boolean isSet(String path);
	String getCurrentPath();
	String getName();
	Configuration getRoot();
	Object get(String path);
	Object get(String path, Object def);
	void set(String path, Object value);
	ConfigurationSection createSection(String path);
	String getString(String path);
	String getString(String path, String def);
	int getInt(String path);
	int getInt(String path, int def);
	boolean getBoolean(String path);
	boolean getBoolean(String path, boolean def);
	double getDouble(String path);
	double getDouble(String path, double def);
	List<?> getList(String path);
	List<?> getList(String path, List<?> def);
	List<String> getStringList(String path);
	ItemStack getItemStack(String path);
	ItemStack getItemStack(String path, ItemStack def);
	ConfigurationSection getConfigurationSection(String path);
	boolean isConfigurationSection(String path);
	ConfigurationSection getDefaultSection();
	void addDefault(String path, Object value);
}
