// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.symbol;

/** An area filled with one colour, with an outline and an alpha 0..255. */
public class SimpleFillSymbol implements Symbol {

	private int color;
	private SimpleLineSymbol outline;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}

	public void setAlpha(int alpha) {
		color = (alpha << 24) | (color & 0xffffff);
	}
}
