// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.persistence;

/** Converts a complex value to the primitive form a container stores, and back. */
public interface PersistentDataType<P, C> {
	PersistentDataType<Byte, Boolean> BOOLEAN = new BooleanPersistentDataType();
	PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

	Class<P> getPrimitiveType();

	P toPrimitive(C complex, PersistentDataAdapterContext context);

	C fromPrimitive(P primitive, PersistentDataAdapterContext context);

	/** A type stored as itself. */
	class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
		private final Class<P> primitiveType;

		PrimitivePersistentDataType(Class<P> primitiveType) {
			this.primitiveType = primitiveType;
		}

		@Override
		public Class<P> getPrimitiveType() {
			return primitiveType;
		}

		@Override
		public P toPrimitive(P complex, PersistentDataAdapterContext context) {
			return complex;
		}

		@Override
		public P fromPrimitive(P primitive, PersistentDataAdapterContext context) {
			return primitive;
		}
	}

	/** A boolean stored as the byte 1 or 0. */
	class BooleanPersistentDataType implements PersistentDataType<Byte, Boolean> {
		@Override
		public Class<Byte> getPrimitiveType() {
			return Byte.class;
		}

		@Override
		public Byte toPrimitive(Boolean complex, PersistentDataAdapterContext context) {
			return (byte) (complex ? 1 : 0);
		}

		@Override
		public Boolean fromPrimitive(Byte primitive, PersistentDataAdapterContext context) {
			return primitive != 0;
		}
	}
}
