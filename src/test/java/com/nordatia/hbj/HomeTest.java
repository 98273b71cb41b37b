/*
 * Robolectric tests that drive the splash, guide and main screens against a stub server and
 * compare what they show with server answers and stored preferences. Most tests share two
 * preference files: "config" holds first_page_num, version and gps, and "kqzl" caches the last
 * air-quality answer. The main helper must write first_page_num before the activity is built,
 * because the activity reads the tab when it is created. Asynchronous results are awaited with
 * waitFor, and delayed looper messages are run with after. The last test registers an EventBus
 * listener to catch the location event the main screen posts.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.util.Constants;
import com.tencent.tauth.Tencent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Start, update, main tabs, air quality now, home links, share, my position. */
public class HomeTest extends AppTest {

	/**
	 * The index in this array is the tab number stored as first_page_num, so tab i must be shown
	 * exactly when i equals that page.
	 */
	private static final int[] FRAGMENTS = { R.id.fragement_main, R.id.fragement_wry, R.id.fragement_website,
			R.id.fragement_my };

	private static SharedPreferences prefs(String name) {
		// Uses the Robolectric application context, so these are the same private files the app
		// reads, and a commit here is visible to the next activity built.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the current layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void after(long ms) {
		// idleFor moves the paused main looper's clock forward by ms and runs every message due by
		// then, so postDelayed work fires without a real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/** The splash's update dialog, once the update check has answered. */
	private static Dialog updateDialog() throws Exception {
		// getLatestDialog is read again after the wait, so the caller gets whichever dialog met
		// the condition.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String next(Activity a) throws Exception {
		// peek leaves the intent queued so that the get on the next line consumes it; a later call
		// then sees the following start, not this one.
		waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static MainActivity main(int firstPage) {
		// commit writes synchronously, so onCreate already sees the chosen page; setup runs
		// create, start and resume.
		prefs("config").edit().putInt("first_page_num", firstPage).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void splashShowsVersionAndGuideOncePerVersion() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("版本：1.0", text(splash, R.id.tv_version));
		// Cancelling the update offer lets the splash continue to the next screen.
		updateDialog().findViewById(R.id.tv_dialog_cancel).performClick();
		assertEquals(LeadActivity.class.getName(), next(splash));
		// Default 0 means the guide has not been seen; after the first launch the stored version
		// is 1.
		assertEquals(1, prefs("config").getInt("version", 0));

		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
		assertEquals(View.GONE, lead.findViewById(R.id.done).getVisibility());
		((android.support.v4.view.ViewPager) lead.findViewById(R.id.pager)).setCurrentItem(3);
		assertEquals(View.VISIBLE, lead.findViewById(R.id.done).getVisibility());
		lead.findViewById(R.id.done).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lead.isFinishing());

		// Clears the latest dialog so updateDialog waits for the second splash's dialog instead of
		// returning the first one again.
		ShadowDialog.reset();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		updateDialog().findViewById(R.id.tv_dialog_cancel).performClick();
		// With the version already stored, the second launch skips the guide and goes straight to
		// the main screen.
		assertEquals(MainActivity.class.getName(), next(again));
	}

	@Test
	public void splashLeftBeforeItGoesOnOpensNothing() throws Exception {
		// left while the update check is under way: no update dialog on the closed screen
		String xml = get(Constants.UPDATE_SERVER + "/FileManager/DownLoad/update.xml");
		CountDownLatch release = new CountDownLatch(1);
		network(xml, release, () -> {
			ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			c.get().finish();
			c.pause().stop().destroy();
			// The latch is released only after destroy, so the answer reaches a screen that is
			// already finished.
			release.countDown();
			settle();
			// Identity check: the latest dialog must still be the progress dialog, so no update
			// dialog was opened afterwards.
			assertTrue(ShadowDialog.getLatestDialog() == progress);
		});
		// left during the wait after a failed check: the next screen is not opened
		offline(() -> {
			ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress dialog closes when the failed check ends; the wait before the next
			// screen starts from there.
			waitFor("update check", () -> !progress.isShowing());
			c.get().finish();
			c.pause().stop().destroy();
			// Runs every message due in the next 2000 ms, so a delayed start in that window would
			// have been recorded.
			after(2000);
			assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
		});
	}

	@Test
	public void updateDownloadsAndDropsAForeignApk() throws Exception {
		String xml = get(Constants.UPDATE_SERVER + "/FileManager/DownLoad/update.xml");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dlg = updateDialog();
		String content = ((TextView) dlg.findViewById(R.id.tv_dialog_content)).getText().toString();
		// The dialog text must match the content element of the raw XML exactly.
		assertTrue(xml.contains("<content>" + content + "</content>"));
		dlg.findViewById(R.id.tv_dialog_ok).performClick();
		// Accepting the update hides the splash layout while the download progress is shown.
		assertEquals(View.GONE, splash.findViewById(R.id.rl_splash).getVisibility());
		assertEquals(LeadActivity.class.getName(), next(splash));
		assertEquals("100%", text(splash, R.id.success_text_view));
		// The downloaded package is deleted rather than kept, so the file is gone once the next
		// screen has opened.
		assertFalse(new File(Constants.rootPath + "/APK/PublicHB.apk").exists());

		// the download fails: the app goes on too
		ShadowDialog.reset();
		// The version is already stored by now, so this splash goes on to the main screen rather
		// than the guide.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dlg2 = updateDialog();
		// Only the click runs offline, so the update check itself succeeded and just the download
		// fails.
		offline(() -> {
			dlg2.findViewById(R.id.tv_dialog_ok).performClick();
			assertEquals(MainActivity.class.getName(), next(again));
		});
	}

	@Test
	public void mainOpensOnTheChosenTab() throws Exception {
		// Page 3 and page 0 are the last and first tabs; each pass writes first_page_num again
		// before building.
		for (int page : new int[] { 3, 0 }) {
			MainActivity main = main(page);
			for (int i = 0; i < FRAGMENTS.length; i++) {
				Fragment f = main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]);
				// For page 3 this expects tabs 0, 1 and 2 hidden and tab 3 shown.
				assertEquals("tab " + i + " of first page " + page, i != page, f.isHidden());
			}
			assertEquals(main.getString(page == 0 ? R.string.menue1 : R.string.menue4), text(main, R.id.tv_title));
			main.findViewById(R.id.rbThree).performClick();
			// idle lets the fragment transaction from the click commit before the hidden flags are
			// read.
			idle();
			assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragement_website).isHidden());
			assertTrue(main.getSupportFragmentManager().findFragmentById(FRAGMENTS[page]).isHidden());
			// The website tab's second action button opens the list screen.
			main.findViewById(R.id.tv_action2).performClick();
			assertEquals(TSListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void airQualityFromServerCacheOrDefaults() throws Exception {
		MainActivity main = main(0);
		// First waits until an answer is cached in kqzl, then lets delayed view updates run before
		// reading the views.
		waitFor("answer cached", () -> !prefs("kqzl").getString("data", "").isEmpty());
		after(2000);
		JSONObject data = new JSONObject(prefs("kqzl").getString("data", ""));
		JSONObject wry = data.getJSONObject("wryInfo");
		// Compares against a fresh server fetch, so the cache must hold the server's own answer.
		assertEquals(new JSONObject(get(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx?type=CXTQXX"))
				.getJSONObject("wryInfo").getInt("remark2"), wry.getInt("remark2"));
		assertEquals(wry.getString("remark2"), text(main, R.id.tv_wrw_num));
		assertEquals(wry.getString("remark3"), text(main, R.id.tv_kqzl_level));
		assertEquals("PM2.5：" + wry.getString("pm25"), text(main, R.id.tv_mian_pm25));
		assertEquals("CO：" + wry.getString("co"), text(main, R.id.tv_mian_co));
		String[] tips = { "apishuming1", "apishuming2", "apishuming3", "apishuming4", "apishuming5", "apishuming6" };
		// aqdegree 1 to 6 selects apishuming1 to apishuming6 through index aqdegree-1; for example
		// aqdegree 3 picks tips[2], which is apishuming3.
		assertEquals(main.getString(main.getResources().getIdentifier(tips[wry.getInt("aqdegree") - 1], "string",
				main.getPackageName())), text(main, R.id.tv_health_tip));
		JSONObject weather = data.getJSONObject("weatherInfo");
		// temp2 comes first, so temp2 "10" and temp1 "18" show as "10-18℃".
		assertEquals(weather.getString("temp2") + "-" + weather.getString("temp1") + "℃", text(main, R.id.tv_wd));
		ListView lv = (ListView) main.findViewById(R.id.lv_yubao);
		assertEquals(data.getJSONArray("kqzlyb").length(), lv.getAdapter().getCount());
		// The chart always holds 24 x values.
		assertEquals(24, ((com.github.mikephil.charting.charts.LineChart) main.findViewById(R.id.chart)).getData()
				.getXVals().size());

		// pull down: the answer is fetched again
		prefs("kqzl").edit().putString("data", "").commit();
		PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
		// The scroll view must be at the top for a downward drag to start a refresh.
		pull.getRefreshableView().scrollTo(0, 0);
		// Down at y 10, a move to y 300 and up there: a 290 px downward drag at times 0, 10 and 20
		// ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor("refreshed", () -> !prefs("kqzl").getString("data", "").isEmpty());

		// no network: the last good answer, else the defaults
		wry.put("remark2", 123).put("remark3", "轻度污染").put("aqdegree", "3");
		prefs("kqzl").edit().putString("data", data.toString()).commit();
		offline(() -> {
			MainActivity cached = main(0);
			waitFor("cached answer shown", () -> "轻度污染".equals(text(cached, R.id.tv_kqzl_level)));
			after(2000);
			assertEquals("123", text(cached, R.id.tv_wrw_num));
			// The cached aqdegree "3" selects apishuming3.
			assertEquals(cached.getString(R.string.apishuming3), text(cached, R.id.tv_health_tip));

			// With no cache and no network, the screen falls back to defaults: PM2.5 0 and the
			// first health tip.
			prefs("kqzl").edit().clear().commit();
			MainActivity none = main(0);
			waitFor("defaults shown", () -> "PM2.5".equals(text(none, R.id.tv_first_wrw)));
			assertEquals("PM2.5：0", text(none, R.id.tv_mian_pm25));
			assertEquals(none.getString(R.string.apishuming1), text(none, R.id.tv_health_tip));
			// The defaults are shown but never written to the cache.
			assertEquals("", prefs("kqzl").getString("data", ""));
		});
	}

	@Test
	public void airQualityAnswerAfterLeavingIsDropped() throws Exception {
		// Written by hand because the controller is built directly here instead of through main.
		prefs("config").edit().putInt("first_page_num", 0).commit();
		CountDownLatch release = new CountDownLatch(1);
		// There is no assertion: the test passes if delivering the held answer to the destroyed
		// activity raises nothing while settle runs.
		network(null, release, () -> {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			c.pause().stop().destroy();
			release.countDown();
			settle();
		});
	}

	@Test
	public void homePanelsAndLinks() throws Exception {
		MainActivity main = main(0);
		View pop = main.findViewById(R.id.ll_main_pop);
		// The same button toggles the panel: the first click shows it, the second hides it.
		main.findViewById(R.id.ib_hjzl_lscx).performClick();
		assertEquals(View.VISIBLE, pop.getVisibility());
		main.findViewById(R.id.ib_hjzl_lscx).performClick();
		assertEquals(View.GONE, pop.getVisibility());

		main.findViewById(R.id.tv_main_sm_open).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_sm).getVisibility());
		assertEquals(main.getString(R.string.main_sm), text(main, R.id.tv_main_sm));
		main.findViewById(R.id.tv_main_sm_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_sm).getVisibility());

		main.findViewById(R.id.tv_tomap_metro).performClick();
		assertEquals(LSCXActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tv_hjzl_sstation).performClick();
		assertEquals(KQZLMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.iv_hjzl_tomap).performClick();
		assertEquals(KQZLMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// before is null when this link was never counted, so the expected count is 1, otherwise
		// before + 1.
		Integer before = StubServer.clicks.get("公共自行车");
		main.findViewById(R.id.tv_tomap_bike).performClick();
		Intent bike = shadowOf(main).getNextStartedActivity();
		waitFor("click counted", () -> StubServer.clicks.getOrDefault("公共自行车", 0) == (before == null ? 1 : before + 1));
		// Builds the web screen from the intent the tap started, so it checks that the url extra
		// is what gets loaded.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, bike).setup().get();
		assertEquals(bike.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.rl_title).getVisibility());
	}

	@Test
	public void shareWritesScreenshotAndReachesQQ() throws Exception {
		MainActivity main = main(0);
		// Waits until the level is shown, so the share text carries real values.
		waitFor("answer shown", () -> !text(main, R.id.tv_kqzl_level).isEmpty());
		after(2000);
		File shot = new File(Constants.rootPath + "/screenshot/screenshot.jpg");
		// The old screenshot is deleted first, so a non-zero length proves this share wrote it;
		// length() is 0 for a missing file.
		shot.delete();
		// Clears recorded shares so that the count of 2 covers only the two shares below.
		Tencent.SHARES.clear();
		main.findViewById(R.id.ib_main_share).performClick();
		assertTrue(shot.length() > 0);
		// The expected text is built from the same views the share reads from.
		String text = main.getString(R.string.share_content_aqi) + text(main, R.id.tv_wrw_num) + ","
				+ main.getString(R.string.share_content_level) + text(main, R.id.tv_kqzl_level) + ","
				+ main.getString(R.string.share_content);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
		// Each share click opens a new dialog, and getLatestDialog then refers to that one.
		main.findViewById(R.id.ib_main_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qz).performClick();
		assertEquals(2, Tencent.SHARES.size());
		for (int i = 0; i < 2; i++) {
			Tencent.Shared s = Tencent.SHARES.get(i);
			// Shares are recorded in click order: QQ first, then QZone.
			assertEquals(i == 0 ? "QQ" : "QZone", s.target);
			assertEquals(text, s.text);
			assertEquals("http://portal.example:8090/MobilePhone.aspx", s.link);
			// Paths are compared as absolute paths, so relative and absolute forms of the same
			// file match.
			assertEquals(shot.getAbsolutePath(), new File(s.image).getAbsolutePath());
		}
	}

	/** Keeps the last LocEvent posted. */
	public static class LocListener {
		/**
		 * null until the first event; tests set it back to null before waiting for the next one.
		 */
		LocEvent last;

		public void onEvent(LocEvent e) {
			last = e;
		}
	}

	private static Location fix(String provider, double lat, double lon) {
		// Only latitude and longitude are set; everything else keeps the Location defaults.
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void deviceLocationReachesTheMapsInWgs84() throws Exception {
		// Without these permissions the app could not read the last known locations set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS and network positions differ, so the event shows which provider was used.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 30.5928, 114.3055));
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.61, 114.42));
		final LocListener l = new LocListener();
		// Registered before the main screen is built so the first event is caught, and removed in
		// finally so later tests do not share it.
		EventBus.getDefault().register(l);
		try {
			// GPS on (the default): the GPS fix, back in WGS-84 after the GCJ-02 round trip
			MainActivity main = main(1);
			waitFor("location event", () -> l.last != null);
			assertEquals(30.5928, l.last.getLatitude(), 1e-5);
			assertEquals(114.3055, l.last.getLontitude(), 1e-5);
			// the pollution sources map puts its marker there (top layer, in its projection)
			Layer[] layers = ((MapView) main.findViewById(R.id.map)).getLayers();
			// The last layer is the top one, which holds the position marker.
			GraphicsLayer marker = (GraphicsLayer) layers[layers.length - 1];
			waitFor("marker", () -> marker.getNumberOfGraphics() == 1);
			Point at = (Point) marker.getGraphic(marker.getGraphicIDs()[0]).getGeometry();
			Point want = (Point) GeometryEngine.project(new Point(114.3055, 30.5928), SpatialReference.create(4326),
					SpatialReference.create(2435));
			assertEquals(want.getX(), at.getX(), 1);
			// The map y equals the projected y less 3,000,000, within 1 unit.
			assertEquals(want.getY() - 3000000, at.getY(), 1);
			// GPS off in Settings: battery saving, the network fix
			l.last = null;
			prefs("config").edit().putBoolean("gps", false).commit();
			main(1);
			// A latitude above 30.6 can only come from the network position (30.61), not from GPS
			// (30.5928).
			waitFor("network location event", () -> l.last != null && l.last.getLatitude() > 30.6);
			assertEquals(114.42, l.last.getLontitude(), 1e-5);
		} finally {
			EventBus.getDefault().unregister(l);
		}
	}
}
