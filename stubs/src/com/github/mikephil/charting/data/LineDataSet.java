// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

	List<Entry> mEntries;
	String mLabel;
	int mColor = Color.CYAN;
	int mValueTextColor = Color.BLACK;
	int mCircleColor = Color.CYAN;
	float mLineWidth = 1f;
	float mCircleSize = 4f;
	int mFillAlpha = 85;
	int mFillColor = Color.CYAN;
	int mHighLightColor = Color.YELLOW;
	boolean mDrawCircleHole = true;

	public LineDataSet(List<Entry> yVals, String label) {
		mEntries = yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mEntries;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	/**
	 * Stored exactly as given, while the library clamps the width to 0.2–10 and converts it from
	 * dp to pixels.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	/**
	 * Stored as given, unlike the library, which converts the size from dp to pixels.
	 */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public int getColor() {
		return mColor;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public float getCircleSize() {
		return mCircleSize;
	}
}
