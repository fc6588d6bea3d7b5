// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A section of a configuration: values by key, nested sections for dotted paths, defaults from the root. */
public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private final Configuration root;
	private final ConfigurationSection parent;
	private final String path;
	private final String fullPath;

	protected MemorySection() {
		if (!(this instanceof Configuration)) {
			throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
		}
		this.path = "";
		this.fullPath = "";
		this.parent = null;
		this.root = (Configuration) this;
	}

	protected MemorySection(ConfigurationSection parent, String path) {
		this.path = path;
		this.parent = parent;
		this.root = parent.getRoot();
		this.fullPath = createPath(parent, path);
	}

	public static String createPath(ConfigurationSection section, String key) {
		if (section == null || section.getCurrentPath() == null || section.getCurrentPath().isEmpty()) return key == null ? "" : key;
		if (key == null || key.isEmpty()) return section.getCurrentPath();
		return section.getCurrentPath() + "." + key;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> result = new LinkedHashSet<String>();
		Configuration root = getRoot();
		if (root != null && root.options().copyDefaults()) {
			ConfigurationSection defaults = getDefaultSection();
			if (defaults != null) result.addAll(defaults.getKeys(deep));
		}
		mapChildrenKeys(result, this, deep);
		return result;
	}

	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Configuration root = getRoot();
		if (root != null && root.options().copyDefaults()) {
			ConfigurationSection defaults = getDefaultSection();
			if (defaults != null) result.putAll(defaults.getValues(deep));
		}
		mapChildrenValues(result, this, deep);
		return result;
	}

	private void mapChildrenKeys(Set<String> output, ConfigurationSection section, boolean deep) {
		if (section instanceof MemorySection) {
			MemorySection sec = (MemorySection) section;
			for (Map.Entry<String, Object> entry : sec.map.entrySet()) {
				output.add(createRelative(sec, entry.getKey()));
				if (deep && entry.getValue() instanceof ConfigurationSection) {
					mapChildrenKeys(output, (ConfigurationSection) entry.getValue(), deep);
				}
			}
		} else {
			for (String key : section.getKeys(deep)) output.add(createRelative(section, key));
		}
	}

	private void mapChildrenValues(Map<String, Object> output, ConfigurationSection section, boolean deep) {
		// Sections of any other class add no values here, unlike Bukkit, which copies their values
		// under relative paths.
		if (section instanceof MemorySection) {
			MemorySection sec = (MemorySection) section;
			for (Map.Entry<String, Object> entry : sec.map.entrySet()) {
				String childPath = createRelative(sec, entry.getKey());
				output.remove(childPath);
				output.put(childPath, entry.getValue());
				if (deep && entry.getValue() instanceof ConfigurationSection) {
					mapChildrenValues(output, (ConfigurationSection) entry.getValue(), deep);
				}
			}
		}
	}

	private String createRelative(ConfigurationSection section, String key) {
		String base = section.getCurrentPath();
		String mine = getCurrentPath();
		String full = base == null || base.isEmpty() ? key : base + "." + key;
		if (mine == null || mine.isEmpty()) return full;
		return full.substring(mine.length() + 1);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean isSet(String path) {
		Configuration root = getRoot();
		if (root == null) return false;
		if (root.options().copyDefaults()) return contains(path);
		return get(path, null) != null;
	}

	public String getCurrentPath() { return fullPath; }
	public String getName() { return path; }
	public Configuration getRoot() { return root; }

	public void addDefault(String path, Object value) {
		Configuration root = getRoot();
		if (root == this) throw new UnsupportedOperationException("Unsupported addDefault(String, Object) implementation");
		root.addDefault(createPath(this, path), value);
	}

	public ConfigurationSection getDefaultSection() {
		Configuration root = getRoot();
		Configuration defaults = root == null ? null : root.getDefaults();
		if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) {
			return defaults.getConfigurationSection(getCurrentPath());
		}
		return null;
	}

	/**
	 * An empty path stores the value under the key "" here, whereas Bukkit rejects an empty path
	 * with an exception.
	 */
	public void set(String path, Object value) {
		int dot = -1, start;
		ConfigurationSection section = this;
		// Paths always split on '.', unlike Bukkit, where the root's options set the separator
		// character.
		while ((dot = path.indexOf('.', start = dot + 1)) != -1) {
			String node = path.substring(start, dot);
			ConfigurationSection subSection = section.getConfigurationSection(node);
			if (subSection == null) {
				if (value == null) return;
				section = section.createSection(node);
			} else {
				section = subSection;
			}
		}
		String key = path.substring(start);
		if (section == this) {
			if (value == null) map.remove(key);
			else map.put(key, value);
		} else {
			section.set(key, value);
		}
	}

	public Object get(String path) {
		return get(path, getDefault(path));
	}

	public Object get(String path, Object def) {
		if (path.isEmpty()) return this;
		int dot = -1, start;
		ConfigurationSection section = this;
		while ((dot = path.indexOf('.', start = dot + 1)) != -1) {
			section = section.getConfigurationSection(path.substring(start, dot));
			if (section == null) return def;
		}
		String key = path.substring(start);
		if (section == this) {
			Object result = map.get(key);
			return result == null ? def : result;
		}
		return section.get(key, def);
	}

	/**
	 * An empty path creates a section under the key "" here; Bukkit refuses an empty path.
	 */
	public ConfigurationSection createSection(String path) {
		int dot = -1, start;
		ConfigurationSection section = this;
		while ((dot = path.indexOf('.', start = dot + 1)) != -1) {
			String node = path.substring(start, dot);
			ConfigurationSection subSection = section.getConfigurationSection(node);
			section = subSection == null ? section.createSection(node) : subSection;
		}
		String key = path.substring(start);
		if (section == this) {
			ConfigurationSection result = new MemorySection(this, key);
			map.put(key, result);
			return result;
		}
		return section.createSection(key);
	}

	public String getString(String path) {
		Object def = getDefault(path);
		return getString(path, def != null ? def.toString() : null);
	}

	public String getString(String path, String def) {
		Object val = get(path, def);
		return (val != null && !(val instanceof ConfigurationSection)) ? val.toString() : def;
	}

	public int getInt(String path) {
		Object def = getDefault(path);
		return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
	}

	public int getInt(String path, int def) {
		Object val = get(path, def);
		// A numeric string is parsed here through toNumber, so "7.9" gives 7; Bukkit returns the
		// default for any value that is not a Number.
		return val instanceof Number ? ((Number) val).intValue() : toNumber(val, def).intValue();
	}

	public boolean getBoolean(String path) {
		Object def = getDefault(path);
		return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
	}

	public boolean getBoolean(String path, boolean def) {
		Object val = get(path, def);
		return val instanceof Boolean ? (Boolean) val : def;
	}

	public double getDouble(String path) {
		Object def = getDefault(path);
		return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
	}

	public double getDouble(String path, double def) {
		Object val = get(path, def);
		// Likewise the string "2.5" gives 2.5 here, where Bukkit returns the default.
		return val instanceof Number ? ((Number) val).doubleValue() : toNumber(val, def).doubleValue();
	}

	private static Number toNumber(Object val, Number def) {
		if (val instanceof String) {
			try {
				return Double.valueOf((String) val);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public List<?> getList(String path) {
		Object def = getDefault(path);
		return getList(path, def instanceof List ? (List<?>) def : null);
	}

	public List<?> getList(String path, List<?> def) {
		Object val = get(path, def);
		return (List<?>) ((val instanceof List) ? val : def);
	}

	public List<String> getStringList(String path) {
		List<?> list = getList(path);
		List<String> result = new ArrayList<String>();
		if (list == null) return result;
		for (Object object : list) {
			if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
				result.add(String.valueOf(object));
			}
		}
		return result;
	}

	public ItemStack getItemStack(String path) {
		Object def = getDefault(path);
		return getItemStack(path, def instanceof ItemStack ? (ItemStack) def : null);
	}

	public ItemStack getItemStack(String path, ItemStack def) {
		Object val = get(path, def);
		return val instanceof ItemStack ? (ItemStack) val : def;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object val = get(path, null);
		if (val != null) return (val instanceof ConfigurationSection) ? (ConfigurationSection) val : null;
		val = get(path, getDefault(path));
		return (val instanceof ConfigurationSection) ? createSection(path) : null;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	protected Object getDefault(String path) {
		Configuration root = getRoot();
		Configuration defaults = root == null ? null : root.getDefaults();
		return (defaults == null) ? null : defaults.get(createPath(this, path));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='" + (root == null ? null : root.getClass().getSimpleName()) + "']";
	}
}
