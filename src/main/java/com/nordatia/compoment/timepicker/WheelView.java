/*
 * Draws a vertical wheel of adapter items centred on currentItem and changes the item as the
 * finger drags. setCurrentItem clamps the index, or wraps it when cyclic, and notifies every
 * changing listener only when the index actually changes. Touch moves accumulate into offset. Each
 * time offset passes half a row, the item steps one place and offset drops by a row, so onDraw
 * shows rows sliding between steps. setCurrentItem has no effect until an adapter is set.
 */
package com.nordatia.compoment.timepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动选择adapter中的一项，中间一行为当前项
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;
	private int textSize = 24;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/**
	 * 拖动中未满一行的位移
	 */
	private float offset;
	/**
	 * Called in order from setCurrentItem, which runs both for calls from code and for dragging.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative indexes in range: -1 with 12 items wraps to 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text size, so textSize 24 gives 48 px rows.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int len = adapter == null ? 2 : adapter.getMaximumLength();
		// Leaves room for the longest item plus two digit widths of margin, plus the label drawn
		// at the right edge.
		int width = (int) (paint.measureText("0") * (len + 2)
				+ (label == null ? 0 : paint.measureText(label)));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0x22000000);
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
		// Draws one extra row beyond each visible edge so partly scrolled rows still fill the
		// view; with 5 visible items, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Adding a third of textSize to the baseline roughly centres the text on its row.
			float y = centerY + i * h + offset + textSize / 3f;
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label, getWidth(), centerY + textSize / 3f, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			offset = 0;
			// Keeps parents such as scroll views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖出上一项，向上拖出下一项
			while (offset >= h / 2f) {
				if (!step(-1)) {
					// At a non-cyclic end nothing moves, so offset is reset, which also ends the
					// loop.
					offset = 0;
				} else {
					offset -= h;
				}
			}
			while (offset <= -h / 2f) {
				if (!step(1)) {
					offset = 0;
				} else {
					offset += h;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing snaps to the current item; no fling follows.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * @return false 已到两端，未移动
	 */
	private boolean step(int delta) {
		int old = currentItem;
		setCurrentItem(currentItem + delta);
		// Comparing with the old index detects the clamp at either end.
		return old != currentItem;
	}
}
