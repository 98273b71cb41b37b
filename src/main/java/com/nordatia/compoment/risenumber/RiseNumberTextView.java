/*
 * Animates the text from 0 to a target number. withNumber stores the target and whether to show it
 * as an integer. start runs a ValueAnimator over the duration that writes each frame through show.
 * At the end it writes the exact target and calls the EndListener if one is set.
 */
package com.nordatia.compoment.risenumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from zero to the number given by withNumber over the duration once
 * start is called, and then tells the EndListener.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	public interface EndListener {
		void onEndFinish();
	}

	private float number;
	/**
	 * Set by whichever withNumber overload was called last; true makes show drop the fraction.
	 */
	private boolean isInt;
	private long duration = 1000;
	private EndListener endListener;
	private ValueAnimator animator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}

	@Override
	public void start() {
		if (animator != null) {
			// Stops a previous run so two animators don't write the text at the same time.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				show((Float) a.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				// Writes the stored target so the final text is exact.
				show(number);
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	private void show(float value) {
		// Integers are truncated, so 41.7 shows as 41. Otherwise the value shows two decimals, so
		// 41.7 shows as 41.70, formatted with the default locale.
		setText(isInt ? String.valueOf((int) value) : String.format("%.2f", value));
	}
}
