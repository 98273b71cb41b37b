// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

/** A geometry with its symbol (null: the layer's renderer chooses) and attributes. */
public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
