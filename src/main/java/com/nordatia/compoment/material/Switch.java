/*
 * Draws a toggle instead of the default CompoundButton graphics: a rounded track and a circular
 * thumb whose colour and side follow isChecked. Clicks toggle the state through CompoundButton,
 * and setChecked invalidates so the new state is drawn.
 */
package com.nordatia.compoment.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：一个 CompoundButton，点击切换，画出轨道和滑块（选中时滑块在右、轨道为主题色）。
 */
public class Switch extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Removes the default check indicator, since onDraw paints the whole control.
		setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The size defaults to 48 by 28 dp, adjusted to the parent's measure specs by resolveSize.
		setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		// The track spans the middle two thirds of the height. Its corner radius, h/3, is half the
		// track height, so both ends are fully round.
		rect.set(0, h / 6, w, h * 5 / 6);
		paint.setColor(isChecked() ? 0xff5cb85c : 0xffbdbdbd);
		canvas.drawRoundRect(rect, h / 3, h / 3, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff9e9e9e);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
		// The paint is reused for the filled track on the next frame, so the style is reset to
		// FILL.
		paint.setStyle(Paint.Style.FILL);
	}
}
