// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
	<P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

	<P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

	boolean has(NamespacedKey key);

	<P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

	boolean isEmpty();

	void copyTo(PersistentDataContainer other, boolean replace);
}
