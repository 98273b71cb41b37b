// Stand-in for MPAndroidChart's LineData: the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

	private List<String> mXVals;
	private List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	/** The lowest and highest y value over all sets, {0, 0} when there is none. */
	public float[] getYRange() {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet set : mDataSets) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		return min > max ? new float[] { 0, 0 } : new float[] { min, max };
	}
}
