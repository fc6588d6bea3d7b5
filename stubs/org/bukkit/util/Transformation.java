// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {

	private final Vector3f translation;
	private final Quaternionf leftRotation;
	private final Vector3f scale;
	private final Quaternionf rightRotation;

	public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
		this(translation, new Quaternionf(leftRotation), scale, new Quaternionf(rightRotation));
	}

	/**
	 * Keeps the given objects themselves with no null checks, so later changes to them show here;
	 * Bukkit rejects nulls and stores copies.
	 */
	public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
		this.translation = translation;
		this.leftRotation = leftRotation;
		this.scale = scale;
		this.rightRotation = rightRotation;
	}

	public Vector3f getTranslation() { return translation; }
	public Quaternionf getLeftRotation() { return leftRotation; }
	public Vector3f getScale() { return scale; }
	public Quaternionf getRightRotation() { return rightRotation; }

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Transformation)) return false;
		Transformation o = (Transformation) obj;
		return translation.equals(o.translation) && leftRotation.equals(o.leftRotation) && scale.equals(o.scale)
				&& rightRotation.equals(o.rightRotation);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(translation, leftRotation, scale, rightRotation);
	}

	@Override
	public String toString() {
		return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale
				+ ", rightRotation=" + rightRotation + "}";
	}
}
