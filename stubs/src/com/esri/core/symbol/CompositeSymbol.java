// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.core.symbol;

import java.util.ArrayList;
import java.util.List;

/** Several symbols drawn one over the other, in the order added. */
public class CompositeSymbol implements Symbol {

	private final List<Symbol> symbols = new ArrayList<Symbol>();

	public void add(Symbol symbol) {
		symbols.add(symbol);
	}

	public List<Symbol> getSymbols() {
		return symbols;
	}
}
