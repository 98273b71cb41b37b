// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.symbol;

/** A line of one colour and width. */
public class SimpleLineSymbol implements Symbol {

	private final int color;
	private final float width;

	public SimpleLineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}
}
