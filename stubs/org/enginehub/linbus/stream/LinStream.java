// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.stream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.enginehub.linbus.stream.token.LinToken;

/**
 * A stream of tokens; null marks its end.
 */
public interface LinStream {

	LinToken nextOrNull() throws IOException;

	default Iterator<LinToken> asIterator() {
		return new Iterator<LinToken>() {
			private LinToken next;

			@Override
			public boolean hasNext() {
				if (next == null) {
					try {
						next = nextOrNull();
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
				return next != null;
			}

			@Override
			public LinToken next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				LinToken token = next;
				next = null;
				return token;
			}
		};
	}

}
