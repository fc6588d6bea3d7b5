// Stand-in for the Bukkit API: the in-memory server's custom model data component.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/** Lists of floats, flags, strings and colours; getters and setters copy the lists. */
public class StandInCustomModelData implements CustomModelDataComponent {
	private List<Float> floats = new ArrayList<>();
	private List<Boolean> flags = new ArrayList<>();
	private List<String> strings = new ArrayList<>();
	private List<Color> colors = new ArrayList<>();

	public StandInCustomModelData() {
	}

	public StandInCustomModelData(CustomModelDataComponent other) {
		setFloats(other.getFloats());
		setFlags(other.getFlags());
		setStrings(other.getStrings());
		setColors(other.getColors());
	}

	@Override
	public List<Float> getFloats() {
		return new ArrayList<>(floats);
	}

	@Override
	public void setFloats(List<Float> floats) {
		this.floats = new ArrayList<>(floats);
	}

	@Override
	public List<Boolean> getFlags() {
		return new ArrayList<>(flags);
	}

	@Override
	public void setFlags(List<Boolean> flags) {
		this.flags = new ArrayList<>(flags);
	}

	@Override
	public List<String> getStrings() {
		return new ArrayList<>(strings);
	}

	@Override
	public void setStrings(List<String> strings) {
		this.strings = new ArrayList<>(strings);
	}

	@Override
	public List<Color> getColors() {
		return new ArrayList<>(colors);
	}

	@Override
	public void setColors(List<Color> colors) {
		this.colors = new ArrayList<>(colors);
	}

	public boolean isEmpty() {
		return floats.isEmpty() && flags.isEmpty() && strings.isEmpty() && colors.isEmpty();
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> result = new LinkedHashMap<>();
		if (!floats.isEmpty()) {
			result.put("floats", new ArrayList<>(floats));
		}
		if (!flags.isEmpty()) {
			result.put("flags", new ArrayList<>(flags));
		}
		if (!strings.isEmpty()) {
			result.put("strings", new ArrayList<>(strings));
		}
		if (!colors.isEmpty()) {
			List<Integer> rgb = new ArrayList<>();
			for (Color color : colors) {
				rgb.add(color.asRGB());
			}
			result.put("colors", rgb);
		}
		return result;
	}

	public static StandInCustomModelData deserialize(Map<?, ?> map) {
		StandInCustomModelData data = new StandInCustomModelData();
		if (map.get("floats") instanceof List<?> list) {
			for (Object o : list) {
				data.floats.add(((Number) o).floatValue());
			}
		}
		if (map.get("flags") instanceof List<?> list) {
			for (Object o : list) {
				data.flags.add((Boolean) o);
			}
		}
		if (map.get("strings") instanceof List<?> list) {
			for (Object o : list) {
				data.strings.add(String.valueOf(o));
			}
		}
		if (map.get("colors") instanceof List<?> list) {
			for (Object o : list) {
				data.colors.add(Color.fromRGB(((Number) o).intValue()));
			}
		}
		return data;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInCustomModelData other && floats.equals(other.floats) && flags.equals(other.flags)
				&& strings.equals(other.strings) && colors.equals(other.colors);
	}

	@Override
	public int hashCode() {
		return Objects.hash(floats, flags, strings, colors);
	}
}
