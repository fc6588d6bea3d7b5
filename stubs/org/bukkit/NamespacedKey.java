// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/** A "namespace:key" identifier; plug-in keys use the lower-cased plug-in name as namespace. */
public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	public static final String BUKKIT = "bukkit";
	private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
	private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
			throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
		}
		if (key == null || !VALID_KEY.matcher(key).matches()) {
			throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
		}
		// Unlike Bukkit, this stub does not limit the length of the whole key; Bukkit rejects a
		// key whose "namespace:key" text reaches 256 characters.
		this.namespace = namespace;
		this.key = key;
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName().toLowerCase(Locale.ROOT), key == null ? null : key.toLowerCase(Locale.ROOT));
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
	}

	@Override
	public int hashCode() {
		return 47 * (47 * 5 + namespace.hashCode()) + key.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey(MINECRAFT, key);
	}

	/** Parses "namespace:key" (or "key", meaning minecraft:key); null if it is not a valid key. */
	public static NamespacedKey fromString(String string) {
		if (string == null || string.isEmpty()) {
			// Null or empty input returns null in this stub, whereas Bukkit throws
			// IllegalArgumentException for it.
			return null;
		}
		String[] parts = string.split(":", 3);
		if (parts.length > 2) {
			return null;
		}
		String namespace = parts.length == 2 ? parts[0] : MINECRAFT;
		String key = parts.length == 2 ? parts[1] : parts[0];
		if (namespace.isEmpty()) {
			namespace = MINECRAFT;
		}
		if (!VALID_NAMESPACE.matcher(namespace).matches() || !VALID_KEY.matcher(key).matches()) {
			return null;
		}
		return new NamespacedKey(namespace, key);
	}
}
