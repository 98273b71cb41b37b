// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map;

/** A layer of the map: visible or not, and the map it was added to. */
public class Layer {

	private boolean visible = true;
	MapView map;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
