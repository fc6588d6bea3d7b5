// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationSerialization {

	public static final String SERIALIZED_TYPE_KEY = "==";
	/**
	 * Nothing fills this map in this stub, which has no registerClass, so lookups fall through to
	 * Class.forName.
	 */
	private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<String, Class<? extends ConfigurationSerializable>>();

	private final Class<? extends ConfigurationSerializable> clazz;

	protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
		this.clazz = clazz;
	}

	public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
		// Always the class name here; Bukkit prefers a @SerializableAs value or a registered
		// alias.
		return clazz.getName();
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
		Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
		if (clazz != null) return clazz;
		try {
			Class<?> found = Class.forName(alias);
			if (ConfigurationSerializable.class.isAssignableFrom(found)) return (Class<? extends ConfigurationSerializable>) found;
		} catch (ClassNotFoundException ignored) {
		}
		return null;
	}

	public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
		if (!args.containsKey(SERIALIZED_TYPE_KEY)) {
			throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
		}
		String alias = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
		Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias);
		if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
		return deserializeObject(args, clazz);
	}

	public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
		return new ConfigurationSerialization(clazz).deserialize(args);
	}

	public ConfigurationSerializable deserialize(Map<String, ?> args) {
		try {
			for (String name : new String[] { "deserialize", "valueOf" }) {
				try {
					Method method = clazz.getDeclaredMethod(name, Map.class);
					if (Modifier.isStatic(method.getModifiers()) && ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
						method.setAccessible(true);
						return (ConfigurationSerializable) method.invoke(null, args);
					}
				} catch (NoSuchMethodException ignored) {
				}
			}
			Constructor<? extends ConfigurationSerializable> ctor = clazz.getConstructor(Map.class);
			return ctor.newInstance(args);
		} catch (Throwable ex) {
			Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
					"Could not call deserialize of " + clazz.getName() + " for deserialization", ex);
			return null;
		}
	}
}
