/*
 * Builds a button background in code when the layout supplies none: a state list of two rounded
 * shapes in the theme colour, the pressed one darker, plus white text and 10 dp padding. The text
 * is centred whether or not a background was built.
 */
package com.nordatia.compoment.material;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.nordatia.hbj.R;
import com.nordatia.hbj.util.Utils;

/**
 * A flat material button: white text on the theme colour with rounded corners, darker while
 * pressed. A background given in the layout is kept.
 */
public class PaperButton extends Button {

	public PaperButton(Context context) {
		this(context, null);
	}

	public PaperButton(Context context, AttributeSet attrs) {
		// Passing 0 as the default style attribute applies no theme button style, so getBackground
		// is null unless the layout sets one.
		super(context, attrs, 0);
		if (getBackground() == null) {
			int color = getResources().getColor(R.color.theme_color);
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed }, shape(darker(color)));
			// The empty state set matches any state, so it has to come after the pressed entry or
			// it would always be chosen.
			bg.addState(new int[0], shape(color));
			setBackground(bg);
			setTextColor(Color.WHITE);
			int pad = Utils.dip2px(getContext(), 10);
			setPadding(pad, pad, pad, pad);
		}
		setGravity(Gravity.CENTER);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(3 * getResources().getDisplayMetrics().density);
		return d;
	}

	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Scaling the HSV value by 0.8 darkens the colour while keeping hue and saturation; a
		// value of 1.0 becomes 0.8.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(hsv);
	}
}
