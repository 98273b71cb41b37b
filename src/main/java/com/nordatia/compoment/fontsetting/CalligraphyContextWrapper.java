package com.nordatia.compoment.fontsetting;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context every screen is built on. No font is configured anywhere in the app, so it leaves
 * the system font in place.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

	private CalligraphyContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context base) {
		return new CalligraphyContextWrapper(base);
	}
}
