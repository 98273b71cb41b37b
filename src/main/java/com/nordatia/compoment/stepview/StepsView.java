/*
 * Shows a row of step dots joined by a line, above a row of labels. The Indicator child draws the
 * dots and the line from the outer labels and completedPosition. The setters only store values, so
 * drawView must be called after them to rebuild the labels and redraw the indicator. Steps with an
 * index up to completedPosition use progressColor, or labelColor for labels; the rest use
 * barColor.
 */
package com.nordatia.compoment.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatia.hbj.util.Utils;

/**
 * 步骤条：一条横线上每步一个圆点，已完成的步骤（到completedPosition为止）用进度色，下面是各步的标签。
 */
public class StepsView extends LinearLayout {

	private String[] labels = new String[0];
	private int barColor = Color.LTGRAY;
	private int progressColor = Color.BLUE;
	private int labelColor = Color.BLACK;
	/**
	 * Defaults to 0, so the first step counts as completed; a negative value marks no step as
	 * completed.
	 */
	private int completedPosition;
	private final Indicator indicator;
	private final LinearLayout labelsContainer;

	public StepsView(Context context) {
		this(context, null);
	}

	public StepsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		indicator = new Indicator(context);
		// The dot row is 24 dp high, and the dot radius and line width are derived from that
		// height.
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 24)));
		labelsContainer = new LinearLayout(context);
		addView(labelsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public StepsView setLabels(String[] labels) {
		this.labels = labels;
		return this;
	}

	public StepsView setBarColorIndicator(int color) {
		barColor = color;
		return this;
	}

	public StepsView setProgressColorIndicator(int color) {
		progressColor = color;
		return this;
	}

	public StepsView setLabelColorIndicator(int color) {
		labelColor = color;
		return this;
	}

	public StepsView setCompletedPosition(int position) {
		completedPosition = position;
		return this;
	}

	public void drawView() {
		labelsContainer.removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(labels[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(i <= completedPosition ? labelColor : barColor);
			// Zero width with weight 1 gives each label an equal share of the width, matching the
			// indicator's cells, so each label sits under its dot.
			labelsContainer.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		indicator.invalidate();
	}

	private class Indicator extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Indicator(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int n = labels.length;
			if (n == 0)
				return;
			// Each step owns an equal cell. With a width of 300 and three labels, cells are 100
			// wide and the dot centres fall at 50, 150 and 250.
			float cellWidth = getWidth() / (float) n;
			float cy = getHeight() / 2f;
			float radius = getHeight() / 4f;
			paint.setStrokeWidth(radius / 2);
			for (int i = 0; i < n; i++) {
				float cx = cellWidth * (i + 0.5f);
				// Segment i joins dot i-1 to dot i and takes step i's colour, so the line is
				// coloured up to the last completed dot.
				if (i > 0) {
					paint.setColor(i <= completedPosition ? progressColor : barColor);
					canvas.drawLine(cx - cellWidth, cy, cx, cy, paint);
				}
			}
			// Dots are drawn in a second pass so they cover the line ends.
			for (int i = 0; i < n; i++) {
				paint.setColor(i <= completedPosition ? progressColor : barColor);
				canvas.drawCircle(cellWidth * (i + 0.5f), cy, radius, paint);
			}
		}
	}
}
