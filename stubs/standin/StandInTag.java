// Stand-in for the Bukkit API: the in-memory server's material tags.
package standin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/** A tag whose members are the materials whose names pass a test. */
public final class StandInTag implements Tag<Material> {
	private final NamespacedKey key;
	private final Predicate<String> test;

	private StandInTag(NamespacedKey key, Predicate<String> test) {
		this.key = key;
		this.test = test;
	}

	public static Tag<Material> materials(String key, Predicate<String> test) {
		return new StandInTag(NamespacedKey.minecraft(key), test);
	}

	@Override
	public boolean isTagged(Material item) {
		return item != null && test.test(item.name());
	}

	@Override
	public Set<Material> getValues() {
		Set<Material> values = EnumSet.noneOf(Material.class);
		for (Material material : Material.values()) {
			if (isTagged(material)) {
				values.add(material);
			}
		}
		return Collections.unmodifiableSet(values);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}
}
