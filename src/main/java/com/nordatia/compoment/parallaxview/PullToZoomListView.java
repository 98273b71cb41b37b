/*
 * Keeps a RelativeLayout header, holding a full-size ImageView, as the list's first row at a base
 * height of 9/16 of Utils.getScreen(context, 1). onTouchEvent stretches that header while the list
 * is at its top and the finger moves down. It consumes those moves so the list doesn't scroll. On
 * release, a 200 ms animator shrinks the header back to the base height by rewriting the same
 * LayoutParams object.
 */
package com.nordatia.compoment.parallaxview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordatia.hbj.util.Utils;

/**
 * 带头部图片的ListView：在顶部下拉时头部随手指拉高（图片放大），松手后弹回。
 * addMyView把视图加在头部图片之上（头部是RelativeLayout）。
 */
public class PullToZoomListView extends ListView {

	private RelativeLayout headerContainer;
	private ImageView headerImage;
	private int headerHeight;
	/**
	 * The finger's last Y position; -1 means no gesture is being tracked.
	 */
	private float lastY = -1;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerHeight = Utils.getScreen(context, 1) * 9 / 16;
		headerContainer = new RelativeLayout(context);
		headerImage = new ImageView(context);
		headerContainer.addView(headerImage, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		addHeaderView(headerContainer);
	}

	public ImageView getHeaderView() {
		return headerImage;
	}

	public void addMyView(View view) {
		// Views added here come after the image in the RelativeLayout, so they draw over it.
		headerContainer.addView(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without a recorded down, so the first such move only sets the
			// start point and gives dy 0.
			if (lastY < 0)
				lastY = ev.getY();
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// Stretching applies only while the header is in view at its top, and only on a
			// downward move or while the header is still taller than its base. So moving up first
			// shrinks the header back before the list scrolls.
			if (getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0
					&& (dy > 0 || lp.height > headerHeight)) {
				// The height grows by half the finger distance, clamped to base..2×base. With a
				// base of 600 and a height of 600, a 40 px pull gives 620.
				lp.height = Math.max(headerHeight,
						Math.min(headerHeight * 2, lp.height + (int) (dy / 2)));
				headerContainer.setLayoutParams(lp);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (lp.height > headerHeight) {
				ValueAnimator back = ValueAnimator.ofInt(lp.height, headerHeight);
				back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						lp.height = (Integer) animation.getAnimatedValue();
						headerContainer.setLayoutParams(lp);
					}
				});
				back.setDuration(200).start();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
