/*
 * Chooses by the running SDK level between a current call and its deprecated older form, so
 * callers need no version checks; the deprecation warnings are suppressed only on these two
 * methods.
 */
package com.nordatia.hbj.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Calls that differ between Android versions.
 */
public class CompatibleUtil {

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	@SuppressWarnings("deprecation")
	public static int LinearLayout_LayoutParams_FILL_PARENT() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.FILL_PARENT;
	}
}
