/*
 * Wires up the year, month, day, hour and minute WheelViews of a given layout. initDateTimePicker
 * finds them and gives each a NumericWheelAdapter and a starting item, and getTime reads the
 * current items back as text. A listener on the year and month wheels calls updateDays so the day
 * wheel matches the number of days in the chosen month. The hour and minute wheels are hidden
 * unless hasTime is set.
 */
package com.nordatia.compoment.timepicker;

import android.view.View;

import com.nordatia.hbj.R;

import java.util.Calendar;

/**
 * timepicker布局中的年、月、日（以及时、分）滚轮
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasTime;
	/**
	 * The pixel height used to pick the text size. It must be set before initDateTimePicker;
	 * otherwise its value of 0 keeps the wheels' default size.
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	/**
	 * @param month 0..11，与Calendar.MONTH相同
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel(view.getResources().getString(R.string.year));
		// The year wheel is not cyclic, so a year outside 1990..2100 is clamped to the nearest
		// end.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel(view.getResources().getString(R.string.month));
		// Items run 1..12 while month is 0-based, so month 0 shows as 01.
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel(view.getResources().getString(R.string.day));
		// Needs the year and month items already set. It also gives the day wheel its first
		// adapter, which is why the setCurrentItem call below isn't ignored.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel(view.getResources().getString(R.string.hour));
		wv_hours.setCurrentItem(hour);

		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(minute);

		// 年、月变了，日滚轮的天数跟着变
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Added after the initial items are set, so setup fires no change events.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		// A 1920 px screen gives a size of 48.
		int textSize = screenheight / 40;
		if (textSize > 0) {
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
		if (!hasTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The month item index equals Calendar's 0-based month, so item 1 yields 28 or 29 days
		// depending on the year.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
		// setAdapter keeps the current index, so a day past the new month's end is pulled back to
		// its last day: day 31 becomes 30 in a 30-day month.
		if (day > max - 1) {
			wv_day.setCurrentItem(max - 1);
		}
	}

	/**
	 * "yyyy-MM-dd"，有时间时加" HH:mm"
	 */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// Reads each adapter's formatted item, so month, day, hour and minute come zero-padded to
		// two digits.
		sb.append(wv_year.getAdapter().getItem(wv_year.getCurrentItem())).append("-")
				.append(wv_month.getAdapter().getItem(wv_month.getCurrentItem())).append("-")
				.append(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));
		if (hasTime) {
			sb.append(" ").append(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem()))
					.append(":").append(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}
}
