// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.plugin;

public abstract class PluginBase implements Plugin {

	@Override
	public final int hashCode() {
		return getName().hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Plugin)) return false;
		return getName().equals(((Plugin) obj).getName());
	}

	public final String getName() {
		return getDescription().getName();
	}
}
