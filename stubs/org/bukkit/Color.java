// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

/** An RGB colour (for dust particles and model data colours). */
public final class Color {
	public static final Color RED = fromRGB(0xFF0000);

	private final int red;
	private final int green;
	private final int blue;

	private Color(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
			throw new IllegalArgumentException("Colour parts must be 0-255: " + red + ", " + green + ", " + blue);
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int rgb) {
		if ((rgb >> 24) != 0) {
			throw new IllegalArgumentException("Extra data in RGB: " + Integer.toHexString(rgb));
		}
		return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	public int asRGB() {
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color other && other.asRGB() == asRGB();
	}

	@Override
	public int hashCode() {
		return asRGB() ^ Color.class.hashCode();
	}

	@Override
	public String toString() {
		return "Color:[rgb0x" + String.format("%06X", asRGB()) + "]";
	}
}
