// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.renderer;

/** Chooses how the graphics of a layer that carry no symbol of their own are drawn. */
public interface Renderer {
}
