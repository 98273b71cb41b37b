// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

/** The same symbol for every graphic. */
public class SimpleRenderer implements Renderer {

	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}
}
