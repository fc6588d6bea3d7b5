// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.List;

import org.enginehub.linbus.stream.token.LinToken;

public final class LinStringTag extends LinTag<String> {

	private final String value;

	private LinStringTag(String value) {
		this.value = value;
	}

	public static LinStringTag of(String value) {
		return new LinStringTag(value);
	}

	@Override
	public String value() {
		return value;
	}

	@Override
	public LinTagType<LinStringTag> type() {
		return LinTagType.stringTag();
	}

	@Override
	void writeTokens(List<LinToken> tokens) {
		tokens.add(new LinToken.String(value));
	}

}
