// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map;

import android.graphics.Color;

/** The look of a callout: its frame colour. */
public class CalloutStyle {

	private int frameColor = Color.WHITE;

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public int getFrameColor() {
		return frameColor;
	}
}
