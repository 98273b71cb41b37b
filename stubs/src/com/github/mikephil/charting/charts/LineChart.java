// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): keeps the data
// and the axis settings the app makes and draws the lines, y grid and axis labels plainly.
// Touch, drag and zoom are recorded only; the stand-in does not pan or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

	private LineData mData;
	private String mDescription = "Description";
	private boolean mDrawGridBackground = true;
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mScaleYEnabled = true;
	/**
	 * The legend and the right axis are only kept here so the app can configure them. onDraw draws
	 * neither, whereas the library draws both by default.
	 */
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		float text = 10 * d;
		mPaint.setTextSize(text);
		float left = getPaddingLeft() + 30 * d, top = getPaddingTop() + text;
		float right = getWidth() - getPaddingRight() - 10 * d;
		float bottom = getHeight() - getPaddingBottom() - 2 * text;
		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFF0F0F0);
			canvas.drawRect(left, top, right, bottom, mPaint);
		}
		mPaint.setColor(mAxisLeft.getTextColor());
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(mDescription, right - mPaint.measureText(mDescription), getHeight() - 2 * d, mPaint);
		if (mData == null || right <= left || bottom <= top) {
			return;
		}
		float[] range = mData.getYRange();
		float min = Math.min(0, range[0]);
		float max = range[1] > min ? range[1] : min + 1;
		int labels = Math.max(2, mAxisLeft.getLabelCount());
		// y grid and labels
		for (int i = 0; i < labels; i++) {
			float value = min + (max - min) * i / (labels - 1);
			float y = bottom - (bottom - top) * i / (labels - 1);
			if (mAxisLeft.isDrawGridLines()) {
				mPaint.setColor(mAxisLeft.getGridColor());
				mPaint.setStrokeWidth(1);
				canvas.drawLine(left, y, right, y, mPaint);
			}
			if (mAxisLeft.isEnabled()) {
				mPaint.setColor(mAxisLeft.getTextColor());
				String s = mAxisLeft.getFormattedLabel(value);
				canvas.drawText(s, left - 4 * d - mPaint.measureText(s), y + text / 3, mPaint);
			}
		}
		if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLine()) {
			mPaint.setColor(mAxisLeft.getAxisLineColor());
			canvas.drawLine(left, top, left, bottom, mPaint);
		}
		// x axis and labels
		List<String> xs = mData.getXVals();
		int n = Math.max(1, xs.size() - 1);
		if (mXAxis.isEnabled()) {
			if (mXAxis.isDrawAxisLine()) {
				mPaint.setColor(mXAxis.getAxisLineColor());
				canvas.drawLine(left, bottom, right, bottom, mPaint);
			}
			mPaint.setColor(mXAxis.getTextColor());
			for (int i = 0; i < xs.size(); i += mXAxis.getSpaceBetweenLabels() + 1) {
				float x = left + (right - left) * i / n;
				String s = xs.get(i);
				canvas.drawText(s, x - mPaint.measureText(s) / 2, bottom + text * 1.3f, mPaint);
			}
		}
		// lines
		for (LineDataSet set : mData.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.getYVals()) {
				float x = left + (right - left) * e.getXIndex() / n;
				float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
				if (first) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				first = false;
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth() * d);
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getCircleColor());
			for (Entry e : set.getYVals()) {
				float x = left + (right - left) * e.getXIndex() / n;
				float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
				canvas.drawCircle(x, y, set.getCircleSize() * d, mPaint);
			}
		}
	}
}
