/*
 * Fades a view in over the duration, 500 ms unless setDuration changes it: it starts at alpha 0,
 * is made visible, and then animates to alpha 1.
 */
package com.nordatia.compoment.animations;

import android.view.View;

/**
 * 淡入：显示View并把透明度从0渐变到1
 */
public class FadeInAnimation {
	private View view;
	private long duration = 500;

	public FadeInAnimation(View view) {
		this.view = view;
	}

	public FadeInAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void animate() {
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		// Clearing the listener drops any listener left on the view's shared property animator by
		// an earlier animation.
		view.animate().alpha(1f).setDuration(duration).setListener(null);
	}
}
