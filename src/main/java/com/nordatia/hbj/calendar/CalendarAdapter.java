/*
 * Lays out one month for a grid: seven weekday cells, then blank cells up to the weekday of the
 * 1st, then one cell per day. The constructor works out the blank count and the month length once.
 * getCount, getItem and getView then find what a cell means from its position and these two
 * numbers. A day whose level in the JSON is 1..6 gets that level's colour, with black text for
 * levels 1 to 3 and white for the rest.
 */
package com.nordatia.hbj.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordatia.hbj.R;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * 一个月的日历格子：第一行是星期，其后每天放在它所在星期的那一列，按当天的空气质量级别着色。
 */
public class CalendarAdapter extends BaseAdapter {
	private static final String WEEK = "日一二三四五六";
	private static final int[] LEVEL_COLORS = { R.color.aqi_1, R.color.aqi_2,
			R.color.aqi_3, R.color.aqi_4, R.color.aqi_5, R.color.aqi_6 };

	private LayoutInflater inflater;
	private Resources res;
	private JSONObject dayToLevel;
	private int firstDayOfWeek;
	/**
	 * 1号前的空格数
	 */
	private int blank;
	private int days;

	/**
	 * @param month 1..12
	 * @param firstDayOfWeek 每行第一列的星期，Calendar.SUNDAY(1)..Calendar.SATURDAY(7)
	 * @param dayToLevel 日（"1".."31"）对应的级别（"1".."6"），可为null
	 */
	public CalendarAdapter(Context context, Resources res, int year, int month,
			int firstDayOfWeek, JSONObject dayToLevel) {
		this.inflater = LayoutInflater.from(context);
		this.res = res;
		this.dayToLevel = dayToLevel;
		this.firstDayOfWeek = firstDayOfWeek;
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the date set next counts.
		c.clear();
		c.set(year, month - 1, 1);
		// Example: a 1st on Wednesday (4) with rows starting on Monday (2) gives (4-2+7)%7 = 2
		// blanks. The +7 keeps the result non-negative when the 1st falls before the first
		// column's weekday: Sunday (1) with Monday rows gives 6.
		blank = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		// Example: 7 + 2 + 30 = 39 cells for a 30-day month with 2 blanks.
		return 7 + blank + days;
	}

	/**
	 * 该格的日期，星期行和空格为0
	 */
	@Override
	public Object getItem(int position) {
		// Position 7+blank is day 1. Weekday and blank positions give zero or less and are
		// returned as 0.
		int day = position - 7 - blank + 1;
		return day > 0 ? day : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated every time and convertView is not used, so no earlier cell's
		// colours carry over.
		View view = inflater.inflate(R.layout.calendar_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tvtext);
		if (position < 7) {
			// Index 0 of WEEK is Sunday, matching Calendar.SUNDAY = 1. With firstDayOfWeek 2,
			// column 0 shows index 1 (Monday) and column 6 wraps round to index 0.
			tv.setText(String.valueOf(WEEK.charAt((position + firstDayOfWeek - 1) % 7)));
			return view;
		}
		int day = (Integer) getItem(position);
		if (day == 0) {
			return view;
		}
		tv.setText(String.valueOf(day));
		String level = dayToLevel == null ? "" : dayToLevel.optString(String.valueOf(day));
		// Only a single digit 1..6 passes. Other strings, days missing from the JSON (optString
		// gives "") and a null map all leave the cell uncoloured.
		if (level.length() == 1 && level.charAt(0) >= '1' && level.charAt(0) <= '6') {
			int l = level.charAt(0) - '1';
			tv.setBackgroundColor(res.getColor(LEVEL_COLORS[l]));
			tv.setTextColor(l < 3 ? Color.BLACK : Color.WHITE);
		}
		return view;
	}
}
