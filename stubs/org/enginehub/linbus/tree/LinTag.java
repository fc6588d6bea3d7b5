// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.enginehub.linbus.stream.LinStream;
import org.enginehub.linbus.stream.token.LinToken;

/**
 * A tag holding a value of type T.
 */
public abstract class LinTag<T> {

	public abstract T value();

	public abstract LinTagType<?> type();

	abstract void writeTokens(List<LinToken> tokens);

	/**
	 * The tag as tokens, without a leading name.
	 */
	public LinStream linStream() {
		List<LinToken> tokens = new ArrayList<>();
		writeTokens(tokens);
		Iterator<LinToken> iterator = tokens.iterator();
		return () -> iterator.hasNext() ? iterator.next() : null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LinTag<?> other && other.type() == type() && other.value().equals(value());
	}

	@Override
	public int hashCode() {
		return value().hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + value() + "]";
	}

}
