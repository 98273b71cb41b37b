/*
 * Builds and shows an AlertDialog holding one or two date-time wheel pickers (WheelMain), both
 * preset to the current time, and reads the chosen values back as strings. The wheels and the
 * confirm and cancel views are wired in show(), so the getters return "" until it has run. The
 * listener setters attach to whatever tv_ok and tv_cancle hold at call time, so call them after
 * show() to reach the dialog's own buttons. When isTimeSpace is false, only the first picker stays
 * visible. dissmiss needs show() to have run first, since dlg is created there.
 */
package com.nordatia.compoment.timepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatia.hbj.R;
import com.nordatia.hbj.util.CompatibleUtil;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class MyTimePickerDialog {

	private Context context;
	private WheelMain wheelMain;
	private WheelMain wheelMain1;
	private TextView tv_ok, tv_cancle;
	private AlertDialog dlg;
	private String title;
	private String startName, endName;
	/**
	 * 是否显示 时间
	 */
	private boolean isHadTime;
	/**
	 * 是否有时间段
	 */
	private boolean isTimeSpace;

	/**
	 * isTimeSpace stays false here, so show() displays a single picker and a null title renders as
	 * empty text.
	 */
	public MyTimePickerDialog(Context context, boolean isHadTime) {
		this.context = context;
		this.isHadTime = isHadTime;

	}

	public MyTimePickerDialog(Context context, boolean isHadTime,
			boolean isTimeSpace, String title) {
		this.context = context;
		this.isTimeSpace = isTimeSpace;
		this.isHadTime = isHadTime;
		this.title = title;
	}

	public MyTimePickerDialog(Context context, boolean isHadTime,
			boolean isTimeSpace) {
		this.context = context;
		this.isHadTime = isHadTime;
		this.isTimeSpace = isTimeSpace;
	}

	public MyTimePickerDialog(Context context, boolean isHadTime, String title) {
		this.context = context;
		this.isHadTime = isHadTime;
		this.title = title;
	}

	/**
	 * The two TextViews stored here are replaced with the dialog layout's own buttons when show()
	 * runs.
	 */
	public MyTimePickerDialog(Context context, TextView positive,
			TextView negative, String title, String startName, String endName) {
		this.context = context;
		this.tv_ok = positive;
		this.tv_cancle = negative;
		this.title = title;
		this.startName = startName;
		this.endName = endName;
	}

	public void show() {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// The timebox layout is set on the window after dlg.show(), replacing the dialog's default
		// content.
		window.setContentView(R.layout.timebox);
		LinearLayout ll_time_content = (LinearLayout) window
				.findViewById(R.id.ll_time_content);

		TextView tv_title = (TextView) window
				.findViewById(R.id.tv_timePikerDialogTitle);
		tv_title.setText(title == null ? "" : title);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		final View timepickerview1 = inflater.inflate(R.layout.timepicker, null);
		TextView tv = (TextView) timepickerview
				.findViewById(R.id.tv_time_tip);
		TextView tv1 = (TextView) timepickerview1
				.findViewById(R.id.tv_time_tip);
		// Without a name, each picker's label falls back to ":".
		tv.setText(startName == null ? ":" : startName);
		tv1.setText(endName == null ? ":" : endName);

		// The context must be an Activity; the cast throws ClassCastException otherwise.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain = new WheelMain(timepickerview, isHadTime);
		wheelMain1 = new WheelMain(timepickerview1, isHadTime);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain1.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		wheelMain1.initDateTimePicker(year, month, day, hour, minute);

		ll_time_content.addView(timepickerview);
		TextView tv_line = new TextView(context);
		tv_line.setBackgroundColor(Color.GRAY);
		tv_line.setPadding(0, 2, 0, 2);
		// A full-width divider one pixel high separates the start and end pickers.
		tv_line.setLayoutParams(new LinearLayout.LayoutParams(
				CompatibleUtil.LinearLayout_LayoutParams_FILL_PARENT(), 1));
		ll_time_content.addView(tv_line);
		ll_time_content.addView(timepickerview1);

		tv_ok = (TextView) window.findViewById(R.id.tv_time_ok);
		tv_cancle = (TextView) window.findViewById(R.id.tv_time_cancel);

		// For a single-value dialog, the second picker, both labels and the divider are hidden,
		// but the second wheel still exists and getEndTime can read it.
		if (!isTimeSpace) {
			timepickerview1.setVisibility(View.GONE);
			tv1.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			tv_line.setVisibility(View.GONE);
		}

	}

	public void setOnOKListener(View.OnClickListener onClickListener) {
		if (tv_ok != null) {
			tv_ok.setOnClickListener(onClickListener);
		}
	}

	public void setOnCancleListener(View.OnClickListener onClickListener) {
		if (tv_cancle != null) {
			tv_cancle.setOnClickListener(onClickListener);
		}

	}

	public String getTime() {
		String time = "";
		if (wheelMain != null) {
			time = wheelMain.getTime();
		}

		return time;
	}

	/**
	 * Reads the same first wheel as getTime().
	 */
	public String getStartTime() {
		String time = "";
		if (wheelMain != null) {
			time = wheelMain.getTime();
		}

		return time;
	}

	/**
	 * Reads the second wheel, which is visible only when isTimeSpace is true.
	 */
	public String getEndTime() {
		String time = "";
		if (wheelMain1 != null) {
			time = wheelMain1.getTime();
		}

		return time;
	}

	public void dissmiss() {

		dlg.dismiss();
	}

}
