/*
 * Drives the app's screens under Robolectric against StubServer. The tests read its static
 * collections, such as daily, or change them, such as radiation, to fix the answers. start builds
 * an activity, and next captures the intent a click starts, which is then passed to start to
 * follow the navigation. waitFor and idleFor move the main looper until asynchronous loads land.
 * offline and answering run a block while the server fails or returns text that cannot be read.
 * The static field list links the approval list to the detail screen it opens.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordatia.compoment.switcher.SegmentControl;
import com.nordatia.compoment.timepicker.WheelView;
import com.nordatia.compoment.zxing.ScanActivity;
import com.nordatia.hbj.calendar.CalendarAdapter;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class ServicesTest extends AppTest {

	/**
	 * The year screen loads this year first. The grid's adapter appears once that data has
	 * arrived.
	 */
	@Test
	public void yearCalendarShowsEachDayLevelInItsWeekdayColumn() throws Exception {
		final YearKQZLActivity a = start(YearKQZLActivity.class, null);
		final GridView gv = (GridView) a.findViewById(R.id.gv_year_kqzl);
		waitFor("this year", () -> gv.getAdapter() != null);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		checkMonth(gv, year, Calendar.MARCH);

		// last_data is filled when last year's data arrives. Switching before then would leave the
		// grid without last year's cells.
		waitFor("last year", () -> ReflectionHelpers.getField(a, "last_data") != null);
		((SegmentControl) a.findViewById(R.id.switcher)).getChildAt(0).performClick();
		checkMonth(gv, year - 1, Calendar.FEBRUARY);
	}

	@Test
	public void yearCalendarClosesItsProgressWhenThisYearFailsOrCannotBeRead() throws Exception {
		// The progress dialog must close both when the request fails and when the answer cannot be
		// read.
		offline(ServicesTest::yearProgressCloses);
		answering("<html>服务器错误</html>", ServicesTest::yearProgressCloses);
	}

	private static void yearProgressCloses() throws Exception {
		start(YearKQZLActivity.class, null);
		// The progress dialog is captured straight after start, before any later dialog can become
		// the latest.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("progress closed", () -> !progress.isShowing());
	}

	/**
	 * Finds the cell for month in the year grid, then checks its inner day grid. That grid has 7
	 * header cells and one blank for each weekday before the 1st in a week that starts on Sunday.
	 */
	private static void checkMonth(GridView gv, int year, int month) {
		View cell = row(gv, month);
		assertEquals(app().getResources().getStringArray(R.array.month)[month], text(cell, R.id.tv_month));
		GridView days = (GridView) cell.findViewById(R.id.gv_year_kqzl_item);
		Calendar c = new GregorianCalendar(year, month, 1);
		// For March 2024, the 1st is a Friday (DAY_OF_WEEK 6), so first = 7 + 6 − 1 = 12. Day 1
		// then sits at position 12, and the grid holds 12 + 31 = 43 cells.
		int first = 7 + c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals(first + n, days.getAdapter().getCount());
		for (int d = 1; d <= n; d++) {
			TextView tv = (TextView) row(days, first + d - 1);
			assertEquals(String.valueOf(d), tv.getText().toString());
			// StubServer.daily is keyed by "yyyy-MM-dd". Calendar months count from 0, hence month
			// + 1.
			Integer level = StubServer.daily.get(String.format("%d-%02d-%02d", year, month + 1, d));
			if (level == null) {
				assertNull(tv.getBackground());
			} else {
				// Relies on the level colour ids following aqi_1 in order: level 3 maps to aqi_1 +
				// 2. A day with no level has no background at all.
				int color = app().getResources().getColor(R.color.aqi_1 + level - 1);
				assertEquals(color, ((ColorDrawable) tv.getBackground()).getColor());
			}
		}
	}

	@Test
	public void calendarStartsOnTheRightWeekdayAndCountsLeapFebruary() {
		// 2024-02-01 is a Thursday and 2024 a leap year; 2023-02-01 a Wednesday; 2100 is no leap year
		assertMonth(2024, 2, Calendar.SUNDAY, 4, 29);
		assertMonth(2023, 2, Calendar.SUNDAY, 3, 28);
		// 2100 is divisible by 100 but not by 400, so February has 28 days.
		assertMonth(2100, 2, Calendar.SUNDAY, 1, 28);
		// weeks starting on Monday: Thursday is the fourth column
		CalendarAdapter monday = assertMonth(2024, 2, Calendar.MONDAY, 3, 29);
		// With a Monday-first week, the headers run from "一" in cell 0 to "日" in cell 6.
		assertEquals("一", text(monday, 0));
		assertEquals("日", text(monday, 6));
	}

	/**
	 * month counts from 1 here, so 2 is February. For 2024-02 with Sunday first, the count is 7 +
	 * 4 + 29 = 40: cell 10 is blank, cell 11 is "1" and cell 39 is "29".
	 */
	private static CalendarAdapter assertMonth(int year, int month, int firstDay, int blanks, int days) {
		CalendarAdapter ca = new CalendarAdapter(app(), app().getResources(), year, month, firstDay, null);
		assertEquals(7 + blanks + days, ca.getCount());
		assertEquals("", text(ca, 7 + blanks - 1));
		assertEquals("1", text(ca, 7 + blanks));
		assertEquals(String.valueOf(days), text(ca, ca.getCount() - 1));
		return ca;
	}

	@Test
	public void approvalByNumberListsItAndShowsItsDetail() throws Exception {
		XZSPSearchActivity s = start(XZSPSearchActivity.class, null);
		((EditText) s.findViewById(R.id.et_xzsp_bh)).setText("HP202610");
		s.findViewById(R.id.btn_xzsp_by_bh).performClick();
		// The search click starts the list screen, which approvals opens with that intent.
		ListView lv = approvals(next(s));
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("建设项目竣工环境保护验收", text(row, R.id.tv_xzspitem_title));
		// startsWith leaves the rest of the info line unchecked.
		assertTrue(text(row, R.id.tv_xzspitem_info).startsWith("西青污水处理厂  已办结  2026-10-07"));

		click(row);
		// The row click starts the detail screen from the list activity, so its intent comes from
		// list and not from the search screen.
		XZSPDetailActivity d = start(XZSPDetailActivity.class, next(list));
		ListView detail = (ListView) d.findViewById(R.id.lv_xzsp_detail);
		Map<String, String> rows = new HashMap<String, String>();
		// Collecting title→content pairs keeps the checks independent of row order.
		for (int i = 0; i < detail.getAdapter().getCount(); i++) {
			View v = row(detail, i);
			rows.put(text(v, R.id.tv_xzsp_item_title), text(v, R.id.tv_xzsp_item_content));
		}
		assertEquals("HP202610003", rows.get("审批编号"));
		assertEquals("西青污水处理厂提标改造工程", rows.get("项目名称"));
		assertEquals("准予许可", rows.get("审批结果"));
	}

	@Test
	public void approvalsListSurvivesAnAnswerItCannotRead() throws Exception {
		XZSPSearchActivity s = start(XZSPSearchActivity.class, null);
		s.findViewById(R.id.pb_xzsp_all).performClick();
		// The intent is captured while the server still answers normally. Only the list load runs
		// against the unreadable answer.
		Intent all = next(s);
		answering("<html>服务器错误</html>", () -> {
			start(XZSPListActivity.class, all);
			waitFor("no data", () -> app().getString(R.string.xzsp_no_data).equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void approvalFiltersAndPagingAsTheListShowsThem() throws Exception {
		XZSPSearchActivity s = start(XZSPSearchActivity.class, null);
		// an empty unit is refused
		s.findViewById(R.id.btn_xzsp_by_dw).performClick();
		// A refused search shows the warning toast and starts no activity.
		assertEquals(app().getString(R.string.xzsp_warmming_dw), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		// by unit
		((EditText) s.findViewById(R.id.et_xzsp_dw)).setText("北辰");
		s.findViewById(R.id.btn_xzsp_by_dw).performClick();
		assertEquals(2, approvals(next(s)).getAdapter().getCount());
		// by a date range picked on the wheels, both ends included
		pickDate(s, R.id.tv_xzsp_kssj, "2026", "10", "07");
		pickDate(s, R.id.tv_xzsp_jssj, "2026", "11", "05");
		// The picked start date is shown as yyyy-MM-dd.
		assertEquals("2026-10-07", text(s, R.id.tv_xzsp_kssj));
		s.findViewById(R.id.btn_xzsp_by_time).performClick();
		assertEquals(2, approvals(next(s)).getAdapter().getCount());
		// all: twelve records, ten a page, the rest when pulled up at the end
		s.findViewById(R.id.pb_xzsp_all).performClick();
		final ListView all = approvals(next(s));
		assertEquals(10, all.getAdapter().getCount());
		// a pull-up that fails asks for the same page the next time
		offline(() -> {
			pullUp((PullToRefreshListView) all.getParent());
			// settle lets the failed request finish while the server is still offline.
			settle();
		});
		pullUp((PullToRefreshListView) all.getParent());
		// 10 + 2 = 12 shows that the retry fetched page 2 and did not skip on to a later page.
		waitFor("page 2", () -> all.getAdapter().getCount() == 12);
	}

	/**
	 * Opens the date dialog from the field, sets each wheel by its label, then confirms with OK.
	 */
	private static void pickDate(Activity a, int field, String year, String month, String day) {
		a.findViewById(field).performClick();
		Window w = ShadowDialog.getLatestDialog().getWindow();
		select((WheelView) w.findViewById(R.id.year), year);
		select((WheelView) w.findViewById(R.id.month), month);
		select((WheelView) w.findViewById(R.id.day), day);
		w.findViewById(R.id.tv_time_ok).performClick();
	}

	/**
	 * Scans the wheel's items for a label equal to item, e.g. "07" and not "7". It fails with that
	 * label when none matches.
	 */
	private static void select(WheelView wheel, String item) {
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (wheel.getAdapter().getItem(i).equals(item)) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError(item);
	}

	/** The list screen approvals(...) started last. */
	private static XZSPListActivity list;

	/** Starts the list with the search screen's intent and waits for its first page. */
	private static ListView approvals(Intent i) throws Exception {
		// Also stores the screen in list, so later navigation can take its started intent.
		XZSPListActivity l = list = start(XZSPListActivity.class, i);
		final ListView lv = ((PullToRefreshListView) l.findViewById(R.id.lv_xzsplist)).getRefreshableView();
		waitFor("approvals", () -> lv.getAdapter() != null);
		return lv;
	}

	/** Once the first refresh has settled, scrolls to the end of the list and drags upwards. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Selecting the last row puts the list at its end, where an upward drag pulls for more.
		// Two seconds of idling let the scroll and the first refresh settle.
		lv.setSelection(lv.getCount() - 1);
		idleFor(Duration.ofSeconds(2));
		long t = SystemClock.uptimeMillis();
		// Down at y=400, moves to 360 and then 200, and up at 0: a 400-pixel upward drag. Every
		// event shares the down time t and they are 10 ms apart.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 400, 360, 200, 0 };
		for (int i = 0; i < ys.length; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
		}
	}

	@Test
	public void vehicleLabelByPlateAndColour() throws Exception {
		HBCActivity a = start(HBCActivity.class, null);
		a.findViewById(R.id.pb_hbc_search).performClick();
		// With no plate, the search is refused with a toast; with a plate but no colour, it is
		// refused with another.
		assertEquals(app().getString(R.string.hbc_no_car_code), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_hbc_cph)).setText("12345");
		a.findViewById(R.id.pb_hbc_search).performClick();
		assertEquals(app().getString(R.string.hbc_no_cpys), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_hbc_ys).performClick();
		ListView colours = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.lv_dialog);
		// The first row of the colour dialog is "蓝色", which then shows in the colour field.
		click(row(colours, 0));
		assertEquals("蓝色", text(a, R.id.tv_hbc_ys));
		a.findViewById(R.id.pb_hbc_search).performClick();
		String result = hbcResult();
		// The result shows the plate with the "津A" prefix added before the typed digits.
		assertTrue(result, result.contains("车牌号码：津A12345\n车牌颜色：蓝色"));
		assertTrue(result, result.contains("标识类别：绿色环保标志"));

		// The result dialog is closed with OK first, so that the next result dialog becomes the
		// latest one.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_hbc_ok).performClick();
		((EditText) a.findViewById(R.id.et_hbc_cph)).setText("99999");
		a.findViewById(R.id.pb_hbc_search).performClick();
		assertEquals("未查询到该车辆的环保检验信息", hbcResult());
	}

	/**
	 * Waits until the latest dialog is showing and holds the result view. Until then, another
	 * dialog may be the latest.
	 */
	private static String hbcResult() throws Exception {
		waitFor("result dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.getWindow().findViewById(R.id.tv_hbc_result) != null;
		});
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_hbc_result);
	}

	@Test
	public void radiationShowsTheLatestReadingAndItsPanel() throws Exception {
		final FSActivity a = start(FSActivity.class, null);
		waitFor("reading", () -> text(a, R.id.tv_fs_zhcc).length() > 0);
		// These values come from StubServer's default radiation reading.
		assertEquals("2.05V/m", text(a, R.id.tv_fs_zhcc));
		assertEquals("0.51V/m", text(a, R.id.tv_fs_UMTS3G));
		assertEquals("达标", text(a, R.id.tv_fs_isdb));
		assertTrue(text(a, R.id.tv_fs_time).endsWith("2026-12-17 10:00:00"));

		View panel = a.findViewById(R.id.ll_fs_zdsm);
		assertEquals(View.GONE, panel.getVisibility());
		a.findViewById(R.id.tv_fs_zdsm_open).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.findViewById(R.id.tv_fs_close).performClick();
		// Idling runs the delayed main-looper work, so the close takes effect before the check.
		idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}

	/**
	 * 12.0 is shown as "达标" and 12.01 as "超标", so 12 itself still counts within the limit.
	 */
	@Test
	public void radiationLimitTextEitherSideOf12AfterEachRefresh() throws Exception {
		final FSActivity a = start(FSActivity.class, null);
		waitFor("reading", () -> text(a, R.id.tv_fs_zhcc).length() > 0);
		try {
			expectAfterRefresh(a, "2099-01-01 00:00:00", "12.0", "达标");
			expectAfterRefresh(a, "2099-01-01 00:01:00", "12.01", "超标");
		} finally {
			// Clearing the readings in finally gives later tests the default reading again.
			StubServer.radiation.clear();
		}
	}

	/**
	 * Adds a reading dated far in the future so that it is the latest one. Idling three seconds
	 * lets the screen's refresh fetch it, and the shown time confirms the refresh happened before
	 * the value and verdict are checked.
	 */
	private static void expectAfterRefresh(final Activity a, final String time, String value1, String text)
			throws Exception {
		StubServer.radiation.add(Map.of("Data_Time", time, "Value1", value1, "Value2", "1", "Value3", "1",
				"Value4", "1", "Battery_Voltage", "12.0", "Temperature", "5.0"));
		idleFor(Duration.ofSeconds(3));
		waitFor(time, () -> text(a, R.id.tv_fs_time).endsWith(time));
		assertEquals(value1 + "V/m", text(a, R.id.tv_fs_zhcc));
		assertEquals(text, text(a, R.id.tv_fs_isdb));
	}

	@Test
	public void serviceGuideFromTheBundledFile() {
		// The guide comes from a file bundled with the app, so no server call is made. Labels read
		// "n title".
		BSZNlistActivity a = start(BSZNlistActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_bszn);
		assertEquals(4, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals("1 建设项目环境影响评价文件审批", text(first, R.id.tv_bszn_item));
		View last = row(lv, 3);
		assertEquals("4 " + app().getString(R.string.bszn_jdchb), text(last, R.id.tv_bszn_item));

		click(first);
		BSZNDetailActivity d = start(BSZNDetailActivity.class, next(a));
		assertEquals("建设项目环境影响评价文件审批", text(d, R.id.tv_title));
		View row = row((ListView) d.findViewById(R.id.lv_bszn_detail), 0);
		assertEquals("办理部门：", text(row, R.id.tv_basn_item_title));
		assertEquals("市环保局行政审批处", text(row, R.id.tv_basn_item_content));

		// The last entry's title comes from a string resource and not from the file.
		click(last);
		d = start(BSZNDetailActivity.class, next(a));
		assertEquals(app().getString(R.string.bszn_jdchb), text(d, R.id.tv_title));
		row = row((ListView) d.findViewById(R.id.lv_bszn_detail), 0);
		assertEquals("在本市登记的机动车", text(row, R.id.tv_basn_item_content));
	}

	@Test
	public void knowledgePageOpensInTheWebView() throws Exception {
		HBCSActivity a = start(HBCSActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_bszn);
		View row = row(lv, 0);
		assertEquals("什么是PM2.5", text(row, R.id.tv_bszn_item));
		click(row);
		Intent i = next(a);
		String url = i.getStringExtra("url");
		// The page URL is the hbj.server system property followed by the page path.
		assertEquals(System.getProperty("hbj.server") + "/hbzs/pm25.html", url);
		WebViewActivity w = start(WebViewActivity.class, i);
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void scanOpensALinkAndShowsOtherText() throws Exception {
		// Camera permission is granted before start, so the scan screen can open its camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ScanActivity a = start(ScanActivity.class, null);
		// Text that is a link opens WebViewActivity with it as "url", and the scan screen
		// finishes.
		scan(a, "https://example.org/hb");
		Intent i = next(a);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("https://example.org/hb", i.getStringExtra("url"));
		assertTrue(a.isFinishing());

		a = start(ScanActivity.class, null);
		// Any other text is shown in an alert dialog, and no activity starts.
		scan(a, "环保标志 津A12345");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("环保标志 津A12345", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Hands the camera a 320x240 NV21 preview frame holding a QR code of text. */
	private static void scan(ScanActivity a, String text) throws Exception {
		// The screen's private camera field is read by reflection.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Parameters p = camera.getParameters();
		int w = 320, h = 240;
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame holds a w×h luma plane followed by a half-size chroma plane: 320 × 240 × 3
		// / 2 = 115200 bytes. The fill value of 128 gives neutral chroma.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The 200×200 code sits at offset (60, 20), centred since (320 − 200) / 2 = 60 and
				// (240 − 200) / 2 = 20. Dark modules become 0 and everything else 255.
				boolean inside = x >= 60 && y >= 20 && x < 260 && y < 220;
				frame[y * w + x] = (byte) (inside && m.get(x - 60, y - 20) ? 0 : 255);
			}
		}
		// Delivers the frame to the preview callback. idle then runs the work that follows on the
		// main looper.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}

	/**
	 * setup() runs the activity through create, start and resume. A null intent is allowed.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Passing a null convertView makes the adapter build a fresh row view.
	 */
	private static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Takes the next intent the activity started, and fails the test if there is none.
	 */
	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		return i;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes every cell of the adapter is a TextView.
	 */
	private static String text(Adapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null)).getText().toString();
	}

	/** Clicks the first view of the row that listens for clicks (the rows put their own ids on it). */
	private static boolean click(View v) {
		if (v.hasOnClickListeners()) {
			return v.performClick();
		}
		// Searches children depth first and stops at the first click. It does not descend into
		// nested lists, and returns false when nothing is clickable.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
