// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

import java.util.List;

import org.enginehub.linbus.stream.token.LinToken;

public final class LinByteTag extends LinTag<Byte> {

	private final byte value;

	private LinByteTag(byte value) {
		this.value = value;
	}

	public static LinByteTag of(byte value) {
		return new LinByteTag(value);
	}

	public byte valueAsByte() {
		return value;
	}

	@Override
	public Byte value() {
		return value;
	}

	@Override
	public LinTagType<LinByteTag> type() {
		return LinTagType.byteTag();
	}

	@Override
	void writeTokens(List<LinToken> tokens) {
		tokens.add(new LinToken.Byte(value));
	}

}
