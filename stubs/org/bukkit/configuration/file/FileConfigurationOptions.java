// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {

	private String header = null;

	protected FileConfigurationOptions(FileConfiguration configuration) {
		super(configuration);
	}

	@Override
	public FileConfiguration configuration() {
		return (FileConfiguration) super.configuration();
	}

	@Override
	public FileConfigurationOptions copyDefaults(boolean value) {
		super.copyDefaults(value);
		return this;
	}

	public String header() {
		return header;
	}

	@Deprecated
	public FileConfigurationOptions header(String value) {
		this.header = value;
		return this;
	}
}
