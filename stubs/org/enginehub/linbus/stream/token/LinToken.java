// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.stream.token;

/**
 * One token of a streamed tag tree.
 */
public sealed interface LinToken {

	record Name(java.lang.String name) implements LinToken {}

	record CompoundStart() implements LinToken {}

	record CompoundEnd() implements LinToken {}

	record ListStart(int size) implements LinToken {}

	record ListEnd() implements LinToken {}

	record String(java.lang.String value) implements LinToken {}

	record Int(int value) implements LinToken {}

	record Byte(byte value) implements LinToken {}

}
