// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration;

public class MemoryConfigurationOptions extends ConfigurationOptions {

	protected MemoryConfigurationOptions(MemoryConfiguration configuration) {
		super(configuration);
	}

	@Override
	public MemoryConfiguration configuration() {
		return (MemoryConfiguration) super.configuration();
	}

	@Override
	public MemoryConfigurationOptions copyDefaults(boolean value) {
		super.copyDefaults(value);
		return this;
	}
}
