/*
 * Draws a translucent circle over its children, growing from the touch point. Each ACTION_DOWN on
 * an enabled view cancels any running ripple and starts a 400 ms animation from 0 to the view's
 * diagonal, so the circle reaches every corner from any touch point. Every frame invalidates the
 * view, and dispatchDraw paints the circle after the children.
 */
package com.nordatia.hbj.view.rippleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that spreads a ripple from where it is touched; clicks go to its listener as
 * usual.
 */
public class RippleView extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y, radius;
	private ValueAnimator ripple;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x33000000);
		setWillNotDraw(false);
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
			x = event.getX();
			y = event.getY();
			if (ripple != null) {
				ripple.cancel();
			}
			ripple = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
			ripple.setDuration(400);
			ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float r = (Float) animation.getAnimatedValue();
					// On the last frame the radius drops to 0, so the circle disappears when the
					// animation ends instead of staying at full size.
					radius = animation.getAnimatedFraction() < 1 ? r : 0;
					invalidate();
				}
			});
			ripple.start();
		}
		// The superclass still gets every event, so clicks reach the listener as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
