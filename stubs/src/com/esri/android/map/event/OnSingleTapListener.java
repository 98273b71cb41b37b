// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map.event;

import java.io.Serializable;

/** Told the screen point of a single tap on the map. */
public interface OnSingleTapListener extends Serializable {

	void onSingleTap(float x, float y);
}
