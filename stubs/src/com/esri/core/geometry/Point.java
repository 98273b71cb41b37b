// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.geometry;

/** A point in the coordinates of its spatial reference. */
public class Point extends Geometry {

	private final double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
