// Stand-in for the Bukkit API: metadata store of entities, blocks and worlds of the in-memory server.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

/** Per key, one value per owning plug-in (a new value from the same plug-in replaces the old one). */
public class StandInMetadata implements Metadatable {

	private final Map<String, List<MetadataValue>> values = new HashMap<String, List<MetadataValue>>();

	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
		List<MetadataValue> list = values.computeIfAbsent(metadataKey, k -> new ArrayList<MetadataValue>());
		list.removeIf(v -> v.getOwningPlugin().equals(newMetadataValue.getOwningPlugin()));
		list.add(newMetadataValue);
	}

	public List<MetadataValue> getMetadata(String metadataKey) {
		List<MetadataValue> list = values.get(metadataKey);
		return list == null ? new ArrayList<MetadataValue>() : new ArrayList<MetadataValue>(list);
	}

	public boolean hasMetadata(String metadataKey) {
		List<MetadataValue> list = values.get(metadataKey);
		return list != null && !list.isEmpty();
	}

	public void removeMetadata(String metadataKey, Plugin owningPlugin) {
		List<MetadataValue> list = values.get(metadataKey);
		if (list == null) return;
		list.removeIf(v -> v.getOwningPlugin().equals(owningPlugin));
		if (list.isEmpty()) values.remove(metadataKey);
	}
}
