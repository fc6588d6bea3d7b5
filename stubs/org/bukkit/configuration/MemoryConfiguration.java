// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {

	protected Configuration defaults;
	protected MemoryConfigurationOptions options;

	public MemoryConfiguration() {
	}

	@Override
	public void addDefault(String path, Object value) {
		if (defaults == null) defaults = new MemoryConfiguration();
		defaults.set(path, value);
	}

	public void setDefaults(Configuration defaults) {
		// Null is accepted here; Bukkit rejects it with an exception.
		this.defaults = defaults;
	}

	public Configuration getDefaults() {
		return defaults;
	}

	public MemoryConfigurationOptions options() {
		if (options == null) options = new MemoryConfigurationOptions(this);
		return options;
	}
}
