// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.enginehub.linbus.stream.token.LinToken;

/**
 * Named tags, kept in the order they were given.
 */
public final class LinCompoundTag extends LinTag<Map<String, ? extends LinTag<?>>> {

	private final Map<String, LinTag<?>> value;

	private LinCompoundTag(Map<String, ? extends LinTag<?>> value) {
		this.value = Collections.unmodifiableMap(new LinkedHashMap<>(value));
	}

	public static LinCompoundTag of(Map<String, ? extends LinTag<?>> value) {
		return new LinCompoundTag(value);
	}

	@Override
	public Map<String, ? extends LinTag<?>> value() {
		return value;
	}

	/**
	 * The tag under that name if it is of that kind, otherwise null.
	 */
	public <T extends LinTag<?>> T findTag(String name, LinTagType<T> type) {
		LinTag<?> tag = value.get(name);
		if (tag == null || tag.type() != type) {
			return null;
		}
		return type.tagClass().cast(tag);
	}

	/**
	 * The list under that name if its elements are of that kind (an empty list always is),
	 * otherwise null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends LinTag<?>> LinListTag<T> findListTag(String name, LinTagType<T> elementType) {
		LinTag<?> tag = value.get(name);
		if (!(tag instanceof LinListTag<?> list)) {
			return null;
		}
		if (!list.value().isEmpty() && list.elementType() != elementType) {
			return null;
		}
		return (LinListTag<T>) list;
	}

	@Override
	public LinTagType<LinCompoundTag> type() {
		return LinTagType.compoundTag();
	}

	@Override
	void writeTokens(List<LinToken> tokens) {
		tokens.add(new LinToken.CompoundStart());
		for (Map.Entry<String, LinTag<?>> entry : value.entrySet()) {
			tokens.add(new LinToken.Name(entry.getKey()));
			entry.getValue().writeTokens(tokens);
		}
		tokens.add(new LinToken.CompoundEnd());
	}

}
