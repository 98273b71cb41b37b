// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.geometry;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Projects points between EPSG coordinate systems through proj4j. */
public class GeometryEngine {

	private static final CRSFactory CRS = new CRSFactory();

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		Point p = (Point) geometry;
		CoordinateTransform t = new CoordinateTransformFactory().createTransform(
				CRS.createFromName("EPSG:" + from.getID()), CRS.createFromName("EPSG:" + to.getID()));
		ProjCoordinate out = t.transform(new ProjCoordinate(p.getX(), p.getY()), new ProjCoordinate());
		return new Point(out.x, out.y);
	}
}
