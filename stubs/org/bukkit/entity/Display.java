// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
	Transformation getTransformation();
	void setTransformation(Transformation transformation);
	void setTeleportDuration(int duration);
	void setViewRange(float range);
	void setBrightness(Brightness brightness);

	public enum Billboard {
		FIXED, VERTICAL, HORIZONTAL, CENTER
	}

	public static class Brightness {
		private final int blockLight;
		private final int skyLight;

		public Brightness(int blockLight, int skyLight) {
			if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
				throw new IllegalArgumentException("Light levels must be between 0 and 15");
			}
			this.blockLight = blockLight;
			this.skyLight = skyLight;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Brightness && ((Brightness) obj).blockLight == blockLight && ((Brightness) obj).skyLight == skyLight;
		}

		@Override
		public int hashCode() {
			return blockLight * 31 + skyLight;
		}
	}
}
