// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** plugin.yml: name, version, main, description, authors, soft dependencies, commands. */
public final class PluginDescriptionFile {

	private String name;
	private String main;
	private String version;
	private String description;
	private String apiVersion;
	private List<String> authors = new ArrayList<String>();
	private List<String> softDepend = new ArrayList<String>();
	private Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();

	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		loadMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream));
	}

	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		// The name keeps its spaces here; Bukkit replaces them with underscores.
		this.name = pluginName;
		this.version = pluginVersion;
		this.main = mainClass;
	}

	private void loadMap(Object loaded) throws InvalidDescriptionException {
		if (!(loaded instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
		Map<?, ?> map = (Map<?, ?>) loaded;
		if (map.get("name") == null) throw new InvalidDescriptionException("name is not defined");
		if (map.get("main") == null) throw new InvalidDescriptionException("main is not defined");
		if (map.get("version") == null) throw new InvalidDescriptionException("version is not defined");
		// The values are taken as written. Bukkit also rejects a name with characters other than
		// letters, digits, spaces, underscores, dots and hyphens, and turns its spaces into
		// underscores.
		name = map.get("name").toString();
		main = map.get("main").toString();
		version = map.get("version").toString();
		description = map.get("description") == null ? null : map.get("description").toString();
		apiVersion = map.get("api-version") == null ? null : map.get("api-version").toString();
		if (map.get("author") != null) authors.add(map.get("author").toString());
		if (map.get("authors") instanceof List) {
			for (Object author : (List<?>) map.get("authors")) authors.add(author.toString());
		}
		if (map.get("softdepend") instanceof List) {
			for (Object dep : (List<?>) map.get("softdepend")) softDepend.add(dep.toString());
		}
		if (map.get("commands") instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("commands")).entrySet()) {
				Map<String, Object> command = new LinkedHashMap<String, Object>();
				if (entry.getValue() instanceof Map) {
					for (Map.Entry<?, ?> prop : ((Map<?, ?>) entry.getValue()).entrySet()) {
						command.put(prop.getKey().toString(), prop.getValue());
					}
				}
				commands.put(entry.getKey().toString(), command);
			}
		}
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getMain() { return main; }
	public Map<String, Map<String, Object>> getCommands() { return commands; }

	public String getFullName() {
		return name + " v" + version;
	}
}
