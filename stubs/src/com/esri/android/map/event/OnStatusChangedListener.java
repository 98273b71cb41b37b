// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map.event;

import java.io.Serializable;

/** Told when the map changes state; the stand-in reports INITIALIZED once laid out. */
public interface OnStatusChangedListener extends Serializable {

	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}
