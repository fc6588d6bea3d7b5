// Stand-in for the Bukkit API: only what this plug-in calls. Particles are not shown here.
package org.bukkit;

public enum Particle {
	CAMPFIRE_COSY_SMOKE, ELECTRIC_SPARK, EXPLOSION, FLAME, SMOKE, SOUL_FIRE_FLAME, WHITE_ASH, WHITE_SMOKE,
	DUST(DustOptions.class), DRIPPING_LAVA, DRIPPING_WATER;

	private final Class<?> dataType;

	Particle() {
		this(Void.class);
	}

	Particle(Class<?> data) {
		this.dataType = data;
	}

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}

	}
}
