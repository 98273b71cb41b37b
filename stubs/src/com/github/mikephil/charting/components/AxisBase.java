// Stand-in for MPAndroidChart's AxisBase: the grid and axis-line settings the app makes.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Only the grid and axis-line flags and colours; MPAndroidChart's AxisBase also holds line widths
 * and limit lines.
 */
public abstract class AxisBase extends ComponentBase {

	protected boolean mDrawGridLines = true;
	protected boolean mDrawAxisLine = true;
	protected int mGridColor = Color.GRAY;
	protected int mAxisLineColor = Color.GRAY;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public boolean isDrawGridLines() {
		return mDrawGridLines;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	public boolean isDrawAxisLine() {
		return mDrawAxisLine;
	}
}
