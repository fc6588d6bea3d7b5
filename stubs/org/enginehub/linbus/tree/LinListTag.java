// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.List;

import org.enginehub.linbus.stream.token.LinToken;

/**
 * A list of tags that are all of one kind.
 */
public final class LinListTag<T extends LinTag<?>> extends LinTag<List<T>> {

	private final LinTagType<T> elementType;
	private final List<T> value;

	private LinListTag(LinTagType<T> elementType, List<T> value) {
		this.elementType = elementType;
		this.value = List.copyOf(value);
	}

	public static <T extends LinTag<?>> LinListTag<T> of(LinTagType<T> elementType, List<T> value) {
		return new LinListTag<>(elementType, value);
	}

	public LinTagType<T> elementType() {
		return elementType;
	}

	@Override
	public List<T> value() {
		return value;
	}

	@Override
	public LinTagType<LinListTag<?>> type() {
		return LinTagType.listTag();
	}

	@Override
	void writeTokens(List<LinToken> tokens) {
		tokens.add(new LinToken.ListStart(value.size()));
		for (T tag : value) {
			tag.writeTokens(tokens);
		}
		tokens.add(new LinToken.ListEnd());
	}

}
