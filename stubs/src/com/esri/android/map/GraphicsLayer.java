// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps graphics under int ids and finds those near a screen point. */
public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;
	private Renderer renderer;

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	/** A null slot is skipped and gets the id -1. */
	public int[] addGraphics(Graphic[] gs) {
		int[] ids = new int[gs.length];
		for (int i = 0; i < gs.length; i++) {
			ids[i] = gs[i] == null ? -1 : addGraphic(gs[i]);
		}
		return ids;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int getNumberOfGraphics() {
		return graphics.size();
	}

	public void removeAll() {
		graphics.clear();
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (Integer id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public int[] getGraphicIDs(float x, float y, int tolerance) {
		return getGraphicIDs(x, y, tolerance, Integer.MAX_VALUE);
	}

	/** Ids of the point graphics within tolerance pixels of the screen point, nearest first. */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		final Map<Integer, Double> near = new LinkedHashMap<Integer, Double>();
		if (map != null) {
			for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
				if (e.getValue().getGeometry() instanceof Point) {
					Point s = map.toScreenPoint((Point) e.getValue().getGeometry());
					double d = Math.hypot(s.getX() - x, s.getY() - y);
					if (d <= tolerance) {
						near.put(e.getKey(), d);
					}
				}
			}
		}
		List<Integer> ids = new ArrayList<Integer>(near.keySet());
		Collections.sort(ids, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(near.get(a), near.get(b));
			}
		});
		int[] out = new int[Math.min(max, ids.size())];
		for (int i = 0; i < out.length; i++) {
			out[i] = ids.get(i);
		}
		return out;
	}
}
