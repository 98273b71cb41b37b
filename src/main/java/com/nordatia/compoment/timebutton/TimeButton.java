/*
 * Counts down on the button. start disables it and records an end time, and the tick runnable
 * reposts itself each second, showing the remaining seconds plus textAfter. When time runs out it
 * re-enables the button with textBefore. End times live in a static map keyed by view id, so a
 * button rebuilt with the same id can resume through onCreate.
 */
package com.nordatia.compoment.timebutton;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 倒计时按钮：start()后禁用并显示剩余秒数+textAfter，结束后恢复textBefore。
 * 结束时间按按钮id保存，界面重建时onCreate(savedInstanceState)继续倒计时。
 */
public class TimeButton extends Button {

	/**
	 * Shared by all instances and outlives them; buttons without an id share the NO_ID key.
	 */
	private static final Map<Integer, Long> END_TIMES = new HashMap<Integer, Long>();
	private String textBefore = "";
	private String textAfter = "";
	private long lenght = 60 * 1000;
	private long endTime;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// elapsedRealtime is unaffected by wall-clock changes, so changing the device time
			// doesn't shift the countdown.
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				END_TIMES.remove(getId());
				setEnabled(true);
				setText(textBefore);
			} else {
				// Rounds up: 59001 ms left shows 60, and 1 ms shows 1, so 0 never appears.
				setText((left + 999) / 1000 + textAfter);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		Long end = END_TIMES.get(getId());
		// Resumes only when the screen is rebuilt with saved state and the end time is still in
		// the future.
		if (savedInstanceState != null && end != null && end > SystemClock.elapsedRealtime()) {
			endTime = end;
			setEnabled(false);
			handler.post(tick);
		}
	}

	public TimeButton setTextBefore(String text) {
		textBefore = text;
		// During a countdown the text shows seconds, so only the stored text changes.
		if (isEnabled())
			setText(text);
		return this;
	}

	public TimeButton setTextAfter(String text) {
		textAfter = text;
		return this;
	}

	public TimeButton setLenght(long ms) {
		lenght = ms;
		return this;
	}

	public void start() {
		endTime = SystemClock.elapsedRealtime() + lenght;
		END_TIMES.put(getId(), endTime);
		setEnabled(false);
		// Drops any pending tick so a restart doesn't run two chains of ticks.
		handler.removeCallbacks(tick);
		tick.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops ticking once detached; the end time stays in the map for a later resume.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
