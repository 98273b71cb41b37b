// Stand-in for the velocimeter library's VelocimeterView (com.github.glomadrian.velocimeterlibrary):
// a gauge from 0 to 500 whose arc is coloured by the six AQI level bands, with a needle and the
// value as a number; setValue moves the needle, animated when asked.
package com.github.glomadrian.velocimeterlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VelocimeterView extends View {

	private static final float MAX = 500;
	/** Upper bounds of the AQI level bands, drawn with the colours aqi_1..aqi_6. */
	private static final float[] BANDS = { 50, 100, 150, 200, 300, 500 };
	/**
	 * The 0..500 scale and these band colours are fixed here. The library's view is a plain
	 * speedometer and has no AQI bands.
	 */
	private static final int[] COLORS = { R.color.aqi_1, R.color.aqi_2, R.color.aqi_3, R.color.aqi_4,
			R.color.aqi_5, R.color.aqi_6 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float value;
	private ValueAnimator animator;

	public VelocimeterView(Context context) {
		super(context);
	}

	public VelocimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(float value, boolean animate) {
		if (animator != null) {
			animator.cancel();
		}
		float target = Math.max(0, Math.min(MAX, value));
		if (!animate) {
			this.value = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(this.value, target);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				VelocimeterView.this.value = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = size / 12;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = size / 2 - stroke;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		float from = 0;
		for (int i = 0; i < BANDS.length; i++) {
			paint.setColor(getResources().getColor(COLORS[i]));
			canvas.drawArc(oval, 135 + 270 * from / MAX, 270 * (BANDS[i] - from) / MAX, false, paint);
			from = BANDS[i];
		}
		double angle = Math.toRadians(135 + 270 * value / MAX);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(stroke / 3);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * (r - stroke),
				cy + (float) Math.sin(angle) * (r - stroke), paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, stroke / 2, paint);
		paint.setTextSize(size / 6);
		String s = String.valueOf((int) value);
		canvas.drawText(s, cx - paint.measureText(s) / 2, cy + r * 0.8f, paint);
	}
}
