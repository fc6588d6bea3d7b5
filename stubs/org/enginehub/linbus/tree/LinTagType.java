// Stand-in for the lin-bus NBT library: only what this plug-in and the WorldEdit stand-in use.
package org.enginehub.linbus.tree;

/**
 * The kind of a tag; one shared instance per kind.
 */
public final class LinTagType<T extends LinTag<?>> {

	/**
	 * Only five kinds exist here; the lin-bus library also has the other NBT kinds, such as long,
	 * double and the arrays.
	 */
	private static final LinTagType<LinByteTag> BYTE = new LinTagType<>("BYTE", LinByteTag.class);
	private static final LinTagType<LinIntTag> INT = new LinTagType<>("INT", LinIntTag.class);
	private static final LinTagType<LinStringTag> STRING = new LinTagType<>("STRING", LinStringTag.class);
	private static final LinTagType<LinCompoundTag> COMPOUND = new LinTagType<>("COMPOUND", LinCompoundTag.class);
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static final LinTagType<LinListTag<?>> LIST = new LinTagType("LIST", LinListTag.class);

	private final String name;
	private final Class<T> tagClass;

	private LinTagType(String name, Class<T> tagClass) {
		this.name = name;
		this.tagClass = tagClass;
	}

	public static LinTagType<LinByteTag> byteTag() {
		return BYTE;
	}

	public static LinTagType<LinIntTag> intTag() {
		return INT;
	}

	public static LinTagType<LinStringTag> stringTag() {
		return STRING;
	}

	public static LinTagType<LinCompoundTag> compoundTag() {
		return COMPOUND;
	}

	public static LinTagType<LinListTag<?>> listTag() {
		return LIST;
	}

	public Class<T> tagClass() {
		return tagClass;
	}

	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
