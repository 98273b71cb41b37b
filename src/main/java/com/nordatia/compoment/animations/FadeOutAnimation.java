/*
 * Fades a view out over the duration, 500 ms by default, and then hides it with GONE.
 */
package com.nordatia.compoment.animations;

import android.view.View;

/**
 * 淡出：透明度从1渐变到0，结束后隐藏View
 */
public class FadeOutAnimation {
	private View view;
	private long duration = 500;

	public FadeOutAnimation(View view) {
		this.view = view;
	}

	public FadeOutAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void animate() {
		view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				// After the fade the view leaves the layout and its alpha is reset to 1, so
				// showing it later without a fade makes it fully opaque again.
				view.setVisibility(View.GONE);
				view.setAlpha(1f);
			}
		});
	}
}
