// Stand-in for the Bukkit API: the in-memory server's persistent data container.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * A real persistent data container: keys map to primitive values (boxed numbers, strings, arrays,
 * nested containers). Used by items, chunks, entities and blocks.
 */
public class StandInPDC implements PersistentDataContainer, PersistentDataAdapterContext {
	private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

	public StandInPDC() {
	}

	@Override
	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(type, "type");
		Objects.requireNonNull(value, "value");
		values.put(key, copyValue(type.toPrimitive(value, this)));
	}

	@Override
	public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
		Object value = values.get(key);
		return value != null && type.getPrimitiveType().isInstance(value);
	}

	@Override
	public boolean has(NamespacedKey key) {
		return values.containsKey(key);
	}

	@Override
	public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
		Object value = values.get(key);
		if (value == null) {
			return null;
		}
		if (!type.getPrimitiveType().isInstance(value)) {
			throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
					+ ") cannot store " + type.getPrimitiveType().getSimpleName());
		}
		return type.fromPrimitive(type.getPrimitiveType().cast(copyValue(value)), this);
	}

	@Override
	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public void copyTo(PersistentDataContainer other, boolean replace) {
		StandInPDC target = (StandInPDC) other;
		for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
			if (replace || !target.values.containsKey(entry.getKey())) {
				target.values.put(entry.getKey(), copyValue(entry.getValue()));
			}
		}
	}

	/** A deep copy (arrays and nested containers are copied too). */
	public StandInPDC copy() {
		StandInPDC copy = new StandInPDC();
		copyTo(copy, true);
		return copy;
	}

	private static Object copyValue(Object value) {
		if (value instanceof byte[] a) {
			return a.clone();
		}
		if (value instanceof int[] a) {
			return a.clone();
		}
		if (value instanceof long[] a) {
			return a.clone();
		}
		if (value instanceof StandInPDC c) {
			return c.copy();
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StandInPDC other) || !values.keySet().equals(other.values.keySet())) {
			return false;
		}
		for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
			if (!Objects.deepEquals(entry.getValue(), other.values.get(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
			hash += entry.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] { entry.getValue() });
		}
		return hash;
	}

	@Override
	public String toString() {
		return serialize().toString();
	}

	/**
	 * A YAML-friendly form, sorted by key: each value becomes a string "t:value" whose letter
	 * keeps its type (s string, b byte, h short, i int, l long, f float, d double, B byte[] in
	 * base64, I int[] and L long[] comma lists); nested containers become maps.
	 */
	public Map<String, Object> serialize() {
		Map<String, Object> sorted = new TreeMap<>();
		for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
			sorted.put(entry.getKey().toString(), encode(entry.getValue()));
		}
		return new LinkedHashMap<>(sorted);
	}

	public static StandInPDC deserialize(Map<?, ?> map) {
		StandInPDC pdc = new StandInPDC();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			NamespacedKey key = NamespacedKey.fromString(String.valueOf(entry.getKey()));
			if (key != null) {
				pdc.values.put(key, decode(entry.getValue()));
			}
		}
		return pdc;
	}

	private static Object encode(Object value) {
		if (value instanceof StandInPDC c) {
			return c.serialize();
		}
		if (value instanceof String s) {
			return "s:" + s;
		}
		if (value instanceof Byte b) {
			return "b:" + b;
		}
		if (value instanceof Short s) {
			return "h:" + s;
		}
		if (value instanceof Integer i) {
			return "i:" + i;
		}
		if (value instanceof Long l) {
			return "l:" + l;
		}
		if (value instanceof Float f) {
			return "f:" + f;
		}
		if (value instanceof Double d) {
			return "d:" + d;
		}
		if (value instanceof byte[] a) {
			return "B:" + Base64.getEncoder().encodeToString(a);
		}
		List<String> parts = new ArrayList<>();
		if (value instanceof int[] a) {
			for (int v : a) {
				parts.add(String.valueOf(v));
			}
			return "I:" + String.join(",", parts);
		}
		if (value instanceof long[] a) {
			for (long v : a) {
				parts.add(String.valueOf(v));
			}
			return "L:" + String.join(",", parts);
		}
		// Only the types above can be written out; any other value throws. This includes the lists
		// and container arrays that Bukkit containers accept, which set() stores without complaint
		// but which then fail here during serialize().
		throw new IllegalArgumentException("Cannot store " + value.getClass());
	}

	private static Object decode(Object encoded) {
		if (encoded instanceof Map<?, ?> map) {
			return deserialize(map);
		}
		String text = String.valueOf(encoded);
		String body = text.length() > 2 ? text.substring(2) : "";
		switch (text.charAt(0)) {
			case 's': return body;
			case 'b': return Byte.valueOf(body);
			case 'h': return Short.valueOf(body);
			case 'i': return Integer.valueOf(body);
			case 'l': return Long.valueOf(body);
			case 'f': return Float.valueOf(body);
			case 'd': return Double.valueOf(body);
			case 'B': return Base64.getDecoder().decode(body);
			case 'I': return body.isEmpty() ? new int[0] : Arrays.stream(body.split(",")).mapToInt(Integer::parseInt).toArray();
			case 'L': return body.isEmpty() ? new long[0] : Arrays.stream(body.split(",")).mapToLong(Long::parseLong).toArray();
			default: throw new IllegalArgumentException("Unknown stored value: " + text);
		}
	}
}
