// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.geometry;

/** A coordinate system named by its EPSG code (WKID). */
public class SpatialReference {

	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
