// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** A tiled base map service: fetches and draws no tiles. */
public class ArcGISTiledMapServiceLayer extends Layer {

	public ArcGISTiledMapServiceLayer(String url) {
	}
}
