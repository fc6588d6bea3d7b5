// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.List;

import org.enginehub.linbus.stream.token.LinToken;

public final class LinIntTag extends LinTag<Integer> {

	private final int value;

	private LinIntTag(int value) {
		this.value = value;
	}

	public static LinIntTag of(int value) {
		return new LinIntTag(value);
	}

	public int valueAsInt() {
		return value;
	}

	@Override
	public Integer value() {
		return value;
	}

	@Override
	public LinTagType<LinIntTag> type() {
		return LinTagType.intTag();
	}

	@Override
	void writeTokens(List<LinToken> tokens) {
		tokens.add(new LinToken.Int(value));
	}

}
