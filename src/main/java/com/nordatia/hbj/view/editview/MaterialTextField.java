package com.nordatia.hbj.view.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.nordatia.hbj.R;

/**
 * A text field in the material style: no box, a line under the text that thickens and takes the
 * accent colour while the field has focus.
 */
public class MaterialTextField extends EditText {

	private final Paint line = new Paint();

	public MaterialTextField(Context context) {
		this(context, null);
	}

	public MaterialTextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		line.setColor(isFocused() ? getResources().getColor(R.color.theme_color) : Color.GRAY);
		float h = (isFocused() ? 2 : 1) * density;
		float bottom = getHeight() + getScrollY();
		canvas.drawRect(getScrollX(), bottom - h, getScrollX() + getWidth(), bottom, line);
	}
}
