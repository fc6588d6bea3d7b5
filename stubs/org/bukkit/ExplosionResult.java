// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

public enum ExplosionResult {
	KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
}
