// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.symbol;

/** How a graphic is drawn. */
public interface Symbol {
}
