// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** A polygon built as one path: startPath, then lineTo each further vertex. */
public class Polygon extends Geometry {

	private final List<Point> points = new ArrayList<Point>();

	public void setEmpty() {
		points.clear();
	}

	public void startPath(Point p) {
		points.clear();
		points.add(p);
	}

	public void lineTo(Point p) {
		points.add(p);
	}

	public Point getPoint(int index) {
		return points.get(index);
	}
}
