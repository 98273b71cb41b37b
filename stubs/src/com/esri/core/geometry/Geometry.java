// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.geometry;

/** Base of the map's geometries. */
public abstract class Geometry {
}
