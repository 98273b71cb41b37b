// Stand-in for MPAndroidChart's XAxis: label position and the label spacing the chart draws with.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	protected XAxisPosition mPosition = XAxisPosition.TOP;
	protected int mSpaceBetweenLabels = 4;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	/** Labels are drawn every (space + 1) x-values. */
	public void setSpaceBetweenLabels(int space) {
		mSpaceBetweenLabels = space;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}
}
