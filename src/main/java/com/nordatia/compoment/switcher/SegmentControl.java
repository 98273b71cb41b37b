/*
 * Lays out equal-width text segments in a white-bordered rounded box and highlights one of them.
 * The selected segment gets a white rounded background with theme-coloured text; the others get
 * white text and no background. setText rebuilds the segments and reapplies the highlight. A click
 * on another segment moves the highlight and then tells the listener the index.
 */
package com.nordatia.compoment.switcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatia.hbj.R;
import com.nordatia.hbj.util.CompatibleUtil;

/**
 * 分段选择器：标题栏上的一排白字段，点中的一段白底高亮，并通知监听器所点的序号
 */
public class SegmentControl extends LinearLayout {

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	private OnSegmentControlClickListener listener;
	private int selectedIndex = 0;
	private int color;
	private float radius;

	public SegmentControl(Context context) {
		this(context, null);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		color = getResources().getColor(R.color.theme_color);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		GradientDrawable bg = new GradientDrawable();
		// A 2 px white border; the matching 2 px padding keeps the segment backgrounds inside it.
		bg.setStroke(2, 0xffffffff);
		bg.setCornerRadius(radius);
		CompatibleUtil.setBackground(this, bg);
		setPadding(2, 2, 2, 2);
	}

	/** 每个参数一段，按顺序排列 */
	public void setText(String... texts) {
		removeAllViews();
		for (int i = 0; i < texts.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// The cast applies to radius before doubling. At density 2 the radius is 8, which
			// gives 16 px side padding and 8 px top and bottom.
			int pad = (int) radius * 2;
			tv.setPadding(pad, pad / 2, pad, pad / 2);
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the already selected segment does nothing and notifies no one.
					if (index != selectedIndex) {
						setSelectedIndex(index);
						if (listener != null) {
							listener.onSegmentControlClick(index);
						}
					}
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// The old selection is kept if it still fits the new segments; otherwise it resets to the
		// first.
		if (selectedIndex >= texts.length) {
			selectedIndex = 0;
		}
		setSelectedIndex(selectedIndex);
	}

	/** 只改变高亮，不通知监听器 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// Treats every child as a TextView, which holds because only setText adds children. An
		// index with no matching child leaves all segments unhighlighted.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			boolean selected = i == index;
			tv.setTextColor(selected ? color : 0xffffffff);
			if (selected) {
				GradientDrawable d = new GradientDrawable();
				d.setColor(0xffffffff);
				d.setCornerRadius(radius);
				CompatibleUtil.setBackground(tv, d);
			} else {
				CompatibleUtil.setBackground(tv, null);
			}
		}
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		this.listener = listener;
	}
}
