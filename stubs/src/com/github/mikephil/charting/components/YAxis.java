// Stand-in for MPAndroidChart's YAxis: label count and value formatter used to draw the left axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

	protected int mLabelCount = 6;
	protected boolean mForceLabels;
	protected YAxisValueFormatter mFormatter;

	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}

	public void setValueFormatter(YAxisValueFormatter f) {
		mFormatter = f;
	}

	/** The text of a label: the formatter's, else the value itself. */
	public String getFormattedLabel(float value) {
		return mFormatter != null ? mFormatter.getFormattedValue(value, this) : String.valueOf(value);
	}

	public int getLabelCount() {
		return mLabelCount;
	}
}
