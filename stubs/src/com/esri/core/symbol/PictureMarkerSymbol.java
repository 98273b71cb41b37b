// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** A point drawn as a picture. */
public class PictureMarkerSymbol implements Symbol {

	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
