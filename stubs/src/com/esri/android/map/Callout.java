// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/** A framed view shown on the map above a map point (no animation). */
public class Callout {

	private final MapView map;
	final FrameLayout frame;
	Point anchor;
	private boolean showing;

	Callout(MapView map) {
		this.map = map;
		frame = new FrameLayout(map.getContext());
		frame.setPadding(4, 4, 4, 4);
	}

	public void setStyle(CalloutStyle style) {
		frame.setBackgroundColor(style.getFrameColor());
	}

	public void setContent(View content) {
		if (frame.getChildCount() == 1 && frame.getChildAt(0) == content) {
			return;
		}
		frame.removeAllViews();
		frame.addView(content);
	}

	public void animatedShow(Point point, View content) {
		setContent(content);
		anchor = point;
		if (!showing) {
			map.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			showing = true;
		}
		map.requestLayout();
	}

	public void hide() {
		if (showing) {
			map.removeView(frame);
			showing = false;
		}
	}

	public void animatedHide() {
		hide();
	}

	public boolean isShowing() {
		return showing;
	}
}
