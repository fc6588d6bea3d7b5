// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions extends FileConfigurationOptions {

	protected YamlConfigurationOptions(YamlConfiguration configuration) {
		super(configuration);
	}

	@Override
	public YamlConfiguration configuration() {
		return (YamlConfiguration) super.configuration();
	}

	@Override
	public YamlConfigurationOptions copyDefaults(boolean value) {
		super.copyDefaults(value);
		return this;
	}

	@Override
	@Deprecated
	public YamlConfigurationOptions header(String value) {
		super.header(value);
		return this;
	}
}
