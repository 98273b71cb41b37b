/*
 * Reads the default display's height in pixels once, at construction, and returns it from
 * getHeight.
 */
package com.nordatia.compoment.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，滚轮按屏幕高度定字号
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
