// Stands in for the ArcGIS Android map (a map engine and renderer are not rebuilt).
package com.esri.android.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view: keeps its layers, a centre and a scale, reports INITIALIZED once laid out,
 * turns single taps into map listeners' calls and shows the callout. Draws no tiles.
 * Screen and map points are related linearly: the centre of the view is the map centre and
 * one pixel is resolution map units (y grows upwards on the map, downwards on screen).
 */
public class MapView extends FrameLayout {

	/** Map units (metres) per pixel = scale * 0.0254 m per inch / 96 pixels per inch. */
	private static final double METRES_PER_PIXEL_AT_SCALE_1 = 0.0254 / 96;

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout = new Callout(this);
	private double centerX, centerY;
	private double scale = 1 / METRES_PER_PIXEL_AT_SCALE_1;
	private boolean loaded, initPosted, paused;
	private float downX, downY;
	private OnStatusChangedListener statusListener;
	private OnSingleTapListener tapListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLayer(Layer layer) {
		layer.map = this;
		layers.add(layer);
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[layers.size()]);
	}

	public Callout getCallout() {
		return callout;
	}

	/** A null point leaves the centre where it is. */
	public void centerAt(Point point, boolean animated) {
		if (point != null) {
			centerX = point.getX();
			centerY = point.getY();
			requestLayout();
		}
	}

	public void setScale(double scale) {
		this.scale = scale;
		requestLayout();
	}

	public double getResolution() {
		return scale * METRES_PER_PIXEL_AT_SCALE_1;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineWidth) {
		setBackgroundColor(Color.BLACK | color);
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		tapListener = listener;
	}

	/** A paused map answers no taps. */
	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public Point toScreenPoint(Point map) {
		return new Point(getWidth() / 2.0 + (map.getX() - centerX) / getResolution(),
				getHeight() / 2.0 - (map.getY() - centerY) / getResolution());
	}

	public Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - getWidth() / 2.0) * getResolution(),
				centerY - (y - getHeight() / 2.0) * getResolution());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (callout.isShowing()) {
			View f = callout.frame;
			Point s = toScreenPoint(callout.anchor);
			// Above its anchor, kept inside the map so that it shows whole.
			int left = Math.max(0, Math.min((int) s.getX() - f.getMeasuredWidth() / 2, getWidth() - f.getMeasuredWidth()));
			int top = Math.max(0, Math.min((int) s.getY() - f.getMeasuredHeight(), getHeight() - f.getMeasuredHeight()));
			f.layout(left, top, left + f.getMeasuredWidth(), top + f.getMeasuredHeight());
		}
		if (!initPosted && getWidth() > 0 && getHeight() > 0) {
			initPosted = true;
			post(new Runnable() {
				public void run() {
					loaded = true;
					if (statusListener != null) {
						statusListener.onStatusChanged(MapView.this,
								OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !paused && tapListener != null
				&& Math.hypot(event.getX() - downX, event.getY() - downY)
						< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tapListener.onSingleTap(event.getX(), event.getY());
		}
		return true;
	}
}
