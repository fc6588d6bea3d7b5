// Stand-in for the Bukkit API: only what this plug-in calls. YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	private final Yaml yaml;

	public YamlConfiguration() {
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setIndent(2);
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dumperOptions.setSplitLines(false);
		LoaderOptions loaderOptions = new LoaderOptions();
		loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
		loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
		yaml = new Yaml(new SafeConstructor(loaderOptions), new org.yaml.snakeyaml.representer.Representer(dumperOptions), dumperOptions, loaderOptions);
	}

	@Override
	public String saveToString() {
		StringBuilder out = new StringBuilder();
		String header = options().header();
		if (header != null && !header.isEmpty()) {
			for (String line : header.split("\n", -1)) {
				out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
			}
			out.append('\n');
		}
		Map<String, Object> values = toPlain(this);
		if (!values.isEmpty()) out.append(yaml.dump(values));
		return out.toString();
	}

	private static Map<String, Object> toPlain(ConfigurationSection section) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
			result.put(entry.getKey(), toPlainValue(entry.getValue()));
		}
		return result;
	}

	private static Object toPlainValue(Object value) {
		if (value instanceof ConfigurationSection) return toPlain((ConfigurationSection) value);
		if (value instanceof ConfigurationSerializable) {
			ConfigurationSerializable serializable = (ConfigurationSerializable) value;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
			for (Map.Entry<String, Object> entry : serializable.serialize().entrySet()) {
				result.put(entry.getKey(), toPlainValue(entry.getValue()));
			}
			return result;
		}
		if (value instanceof Map) {
			Map<Object, Object> result = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(entry.getKey(), toPlainValue(entry.getValue()));
			}
			return result;
		}
		if (value instanceof Iterable && !(value instanceof String)) {
			List<Object> result = new ArrayList<Object>();
			for (Object item : (Iterable<?>) value) result.add(toPlainValue(item));
			return result;
		}
		if (value instanceof Object[]) {
			List<Object> result = new ArrayList<Object>();
			for (Object item : (Object[]) value) result.add(toPlainValue(item));
			return result;
		}
		if (value instanceof Enum) return ((Enum<?>) value).name();
		return value;
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object input;
		try {
			input = yaml.load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		} catch (ClassCastException e) {
			throw new InvalidConfigurationException("Top level is not a Map.");
		}
		// An "==" map naming an unknown class throws IllegalArgumentException out of this method
		// after this clear, where Bukkit wraps it as InvalidConfigurationException.
		map.clear();
		if (input == null) return;
		if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
		convertMapsToSections((Map<?, ?>) input, this);
	}

	private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
		for (Map.Entry<?, ?> entry : input.entrySet()) {
			String key = entry.getKey().toString();
			Object value = fromPlainValue(entry.getValue());
			if (value instanceof Map) {
				convertMapsToSections((Map<?, ?>) value, section.createSection(key));
			} else {
				section.set(key, value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Object fromPlainValue(Object value) {
		if (value instanceof Map) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(entry.getKey().toString(), fromPlainValue(entry.getValue()));
			}
			if (result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
				return ConfigurationSerialization.deserializeObject(result);
			}
			return result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object item : (List<Object>) value) result.add(fromPlainValue(item));
			return result;
		}
		return value;
	}

	@Override
	public YamlConfigurationOptions options() {
		if (options == null) options = new YamlConfigurationOptions(this);
		return (YamlConfigurationOptions) options;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException ignored) {
		} catch (IOException | InvalidConfigurationException ex) {
			Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, ex);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException | InvalidConfigurationException ex) {
			Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream", ex);
		}
		return config;
	}
}
