/*
 * Robolectric tests for the air-station map, the metro map and the polluters tab of the main
 * screen, checking the graphics they draw, the callouts opened by taps and how they follow
 * positions. Helpers post LocEvent positions on the default EventBus, tap a map point through the
 * map's own screen transform, find graphics by attribute and read the drawable resource behind a
 * picture marker. Expectations depend on layer order: on the station map layer 1 holds stations
 * and layer 2 the position; on the metro map layer 1 holds metro graphics and layer 3 the marker;
 * on the polluters map layers 1, 3, 4 and 5 hold polluters, search results, buffer circles and the
 * marker. Station readings are checked against a fresh fetch of the server's answer.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.util.Constants;
import com.ypy.eventbus.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The station, metro and polluter maps; the rules they rest on. */
public class MapsTest extends AppTest {

	/**
	 * Takes any root view, so it also reads adapter rows and dialog views.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window from the decor view, which also reaches callout views outside
		// the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The callout's text is laid out wide enough to show all of it on one line. */
	private static void assertWhole(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		// Compares the laid-out width with the text width measured in the view's own paint; the
		// failure message names the text.
		assertTrue(tv.getText() + " cut", tv.getWidth() >= tv.getPaint().measureText(tv.getText().toString()));
	}

	/** Lets the map's delayed messages run. */
	private static void after(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void fix(double lat, double lon) {
		LocEvent e = new LocEvent();
		e.setLatitude(lat);
		e.setLontitude(lon);
		EventBus.getDefault().post(e);
	}

	/** A finger tap at the screen point of a map point, through the map's own transform. */
	private static void tap(MapView map, Point p) {
		// toScreenPoint uses the map's current extent, so the tap lands on the point wherever the
		// map is panned.
		Point s = map.toScreenPoint(p);
		float x = (float) s.getX(), y = (float) s.getY();
		// Down and up at the same spot 50 ms apart make a tap rather than a drag; idle then runs
		// the handlers it queued.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static GraphicsLayer layer(MapView map, int index) {
		// Throws ClassCastException if that layer is not a graphics layer.
		return (GraphicsLayer) map.getLayers()[index];
	}

	private static Graphic find(GraphicsLayer l, String key, String value) {
		// Returns the first graphic whose attribute equals value, and fails the test when none
		// does.
		for (int id : l.getGraphicIDs()) {
			if (value.equals(l.getGraphic(id).getAttributeValue(key))) {
				return l.getGraphic(id);
			}
		}
		throw new AssertionError("no graphic " + value);
	}

	private static int resId(Symbol s) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so symbols can be
		// compared with R.drawable ids.
		return shadowOf(((PictureMarkerSymbol) s).getDrawable()).getCreatedFromResId();
	}

	/** The level icon of a station: the second part of its symbol. */
	private static int levelIcon(GraphicsLayer stations, String name) {
		// Index 1 of the composite symbol is the level icon.
		return resId(((CompositeSymbol) find(stations, "sstation", name).getSymbol()).getSymbols().get(1));
	}

	/**
	 * The order here matches the positions of the levels passed to assertIcons.
	 */
	private static final String[] STATIONS = { "市监测中心", "南开区站", "河东区站", "北辰区站", "西青区站" };

	private static void assertIcons(GraphicsLayer stations, int... levels) {
		// Indexed by level 0 to 6, so level 3 expects aqi_3 and level 0 expects aqi_0.
		int[] icons = { R.drawable.aqi_0, R.drawable.aqi_1, R.drawable.aqi_2, R.drawable.aqi_3, R.drawable.aqi_4,
				R.drawable.aqi_5, R.drawable.aqi_6 };
		for (int i = 0; i < STATIONS.length; i++) {
			assertEquals(STATIONS[i], icons[levels[i]], levelIcon(stations, STATIONS[i]));
		}
	}

	private static JSONObject station(String name) throws Exception {
		// Fetches the answer again on each call, so expectations follow whatever the stub
		// currently serves.
		try (InputStream in = new URL(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx?type=WRWJK").openStream();
				Scanner s = new Scanner(in, "UTF-8")) {
			JSONArray a = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("Head");
			for (int i = 0; i < a.length(); i++) {
				if (a.getJSONObject(i).getString("sstation").equals(name)) {
					return a.getJSONObject(i);
				}
			}
		}
		throw new AssertionError("no station " + name);
	}

	private static ActivityController<KQZLMapActivity> stationMap() throws Exception {
		ActivityController<KQZLMapActivity> c = Robolectric.buildActivity(KQZLMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), KQZLMapActivity.class)).setup();
		final MapView map = (MapView) c.get().findViewById(R.id.map_kqzl);
		// The map is ready once all five stations are drawn on layer 1.
		waitFor("stations drawn", () -> layer(map, 1).getNumberOfGraphics() == STATIONS.length);
		return c;
	}

	@Test
	public void stationMapShowsTheTappedStationsReading() throws Exception {
		ActivityController<KQZLMapActivity> c = stationMap();
		KQZLMapActivity a = c.get();
		MapView map = (MapView) a.findViewById(R.id.map_kqzl);
		assertEquals(View.VISIBLE, map.getVisibility());
		// locate me: the first fix puts the marker at the centre of the map
		fix(39.13, 117.20);
		Point me = (Point) layer(map, 2).getGraphic(layer(map, 2).getGraphicIDs()[0]).getGeometry();
		// A 0.01 px tolerance: the marker must sit at the exact centre of the view.
		assertEquals(map.getWidth() / 2.0, map.toScreenPoint(me).getX(), 0.01);
		assertEquals(map.getHeight() / 2.0, map.toScreenPoint(me).getY(), 0.01);

		tap(map, (Point) find(layer(map, 1), "sstation", "南开区站").getGeometry());
		assertTrue(map.getCallout().isShowing());
		assertEquals("南开区站", text(a, R.id.tv_callout_title));
		assertEquals(station("南开区站").getString("pm25_dec"), text(a, R.id.tv_callout));
		// a tap away from every station closes it
		tap(map, map.toMapPoint(5, 5));
		assertFalse(map.getCallout().isShowing());
		c.pause().stop().destroy();
	}

	@Test
	public void stationMapClosesItsProgressOnAnAnswerItCannotRead() throws Exception {
		// The body is not JSON, so reading fails, and the progress dialog must still close.
		answering("<html>服务器错误</html>", () -> {
			Robolectric.buildActivity(KQZLMapActivity.class).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor("progress closed", () -> !progress.isShowing());
		});
	}

	@Test
	public void stationLevelIconsFollowTheChosenPollutant() throws Exception {
		ActivityController<KQZLMapActivity> c = stationMap();
		KQZLMapActivity a = c.get();
		MapView map = (MapView) a.findViewById(R.id.map_kqzl);
		GraphicsLayer stations = layer(map, 1);
		// PM2.5 35, 78, 120, 22 and "--" (level 0)
		assertIcons(stations, 1, 3, 4, 1, 0);
		a.findViewById(R.id.ib_pm10).performClick();
		// After switching to PM10 the same stations show levels 2, 2, 3, 1 and 2.
		assertIcons(stations, 2, 2, 3, 1, 2);
		// O3 8 h: "--" at 河东区站
		a.findViewById(R.id.ib_o3_8).performClick();
		assertEquals(R.drawable.aqi_0, levelIcon(stations, "河东区站"));
		// AQI: the server's aqdegree
		a.findViewById(R.id.ib_aqi).performClick();
		// In AQI mode each icon is the level from the server's aqdegree.
		assertIcons(stations, 2, 3, 4, 1, 2);
		// the callout shows the reading of the chosen pollutant
		a.findViewById(R.id.ib_pm10).performClick();
		// Centring first puts the station on screen so the tap reaches it.
		map.centerAt((Point) find(stations, "sstation", "北辰区站").getGeometry(), false);
		tap(map, (Point) find(stations, "sstation", "北辰区站").getGeometry());
		assertEquals(station("北辰区站").getString("pm10_dec"), text(a, R.id.tv_callout));
		c.pause().stop().destroy();
	}

	@Test
	public void metroMapShowsStationsLinesAndTappedName() throws Exception {
		ActivityController<LSCXActivity> c = Robolectric.buildActivity(LSCXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LSCXActivity.class)).setup();
		LSCXActivity a = c.get();
		final MapView map = (MapView) a.findViewById(R.id.map_lscx);
		final GraphicsLayer metro = layer(map, 1);
		// Runs the delayed loading messages before waiting for the drawing.
		after(1000);
		// The metro layer holds exactly 10 graphics once loading is done.
		waitFor("metro drawn", () -> metro.getNumberOfGraphics() == 10);
		assertEquals(R.drawable.ic_metro_a, resId(find(metro, "name", "1号线").getSymbol()));
		assertEquals(R.drawable.ic_metro_d, resId(find(metro, "name", "9号线").getSymbol()));

		fix(39.12, 117.20);
		tap(map, (Point) find(metro, "name", "营口道").getGeometry());
		assertTrue(map.getCallout().isShowing());
		assertEquals("营口道", text(a, R.id.tv_callout_title));
		assertWhole(a, R.id.tv_callout_title);
		assertEquals("营口道", text(a, R.id.tv_callout));
		a.findViewById(R.id.iv_callout_close).performClick();
		assertFalse(map.getCallout().isShowing());
		c.pause().stop().destroy();
		// Checked after destroy, on the marker layer (layer 3).
		assertMarkerStaysAfterClosing(layer(map, 3));
	}

	/** The marker of a closed map no longer follows location fixes. */
	private static void assertMarkerStaysAfterClosing(GraphicsLayer marker) {
		// After a new position the layer must still hold the same Graphic instance, compared by
		// identity.
		Graphic before = marker.getGraphic(marker.getGraphicIDs()[0]);
		fix(30.59, 114.30);
		assertEquals(1, marker.getNumberOfGraphics());
		assertTrue(before == marker.getGraphic(marker.getGraphicIDs()[0]));
	}

	/** Every map point is the fix projected from EPSG:4326 to EPSG:2435, less 3 000 000 m north. */
	@Test
	public void positionMarkerIsTheProjectedFix() throws Exception {
		ActivityController<LSCXActivity> c = Robolectric.buildActivity(LSCXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LSCXActivity.class)).setup();
		MapView map = (MapView) c.get().findViewById(R.id.map_lscx);
		// Beijing 1954 / 3-degree Gauss-Kruger CM 114E, by the Helmert shift and Krueger's series
		fix(30.5928, 114.3055);
		Point me = (Point) layer(map, 3).getGraphic(layer(map, 3).getGraphicIDs()[0]).getGeometry();
		// Worked numbers: the projected y of 3385923.04 less 3,000,000 gives a map y of 385923.04,
		// within 1 m.
		assertEquals(529251.22, me.getX(), 1);
		assertEquals(3385923.04 - 3000000, me.getY(), 1);
		c.pause().stop().destroy();
	}

	private static MainActivity pollutersTab() throws Exception {
		// Builds a new main screen and opens its polluters tab.
		return pollutersTab(Robolectric.buildActivity(MainActivity.class).setup());
	}

	private static MainActivity pollutersTab(ActivityController<MainActivity> c) throws Exception {
		MainActivity main = c.get();
		((RadioButton) main.findViewById(R.id.rbTwo)).performClick();
		final MapView map = (MapView) main.findViewById(R.id.map);
		after(1000);
		waitFor("polluters drawn", () -> layer(map, 1).getNumberOfGraphics() == 3);
		// The position is posted after drawing, so the marker layer gets a point.
		fix(39.10, 117.20);
		return main;
	}

	@Test
	public void polluterCalloutOutletsAndDetail() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = pollutersTab(c);
		MapView map = (MapView) main.findViewById(R.id.map);
		tap(map, (Point) find(layer(map, 1), "name", "滨海热电有限公司").getGeometry());
		assertTrue(map.getCallout().isShowing());
		assertEquals("滨海热电有限公司", text(main, R.id.tv_callout_wry_title));
		assertEquals("1号锅炉排口", text(main, R.id.tv_callout_wry_pwk));
		ListView lv = (ListView) main.findViewById(R.id.lv_callout_wry_list);
		assertWhole(main, R.id.tv_callout_wry_title);
		assertWhole(main, R.id.tv_callout_wry_pwk);
		// Every adapter row has a child view, so the list is laid out in full rather than cut off.
		assertEquals(lv.getAdapter().getCount(), lv.getChildCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("二氧化硫", text(row, R.id.tv_pwk_zb));
		assertEquals("32.5mg/m³", text(row, R.id.tv_pwk_value));

		// pick the second outlet
		main.findViewById(R.id.iv_callout_wry_select).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		// Clicks the view with id 1 in the second choice row, which picks the second outlet.
		choices.getAdapter().getView(1, null, choices).findViewById(1).performClick();
		assertEquals("2号锅炉排口", text(main, R.id.tv_callout_wry_pwk));
		// After switching outlets, row 2 shows the second outlet's value.
		assertEquals("65.4mg/m³", text(lv.getAdapter().getView(2, null, lv), R.id.tv_pwk_value));

		main.findViewById(R.id.pb_callout_wry_detail).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		PWKDetailActivity d = Robolectric.buildActivity(PWKDetailActivity.class, i).setup().get();
		// The company name is followed by a newline and then further text.
		assertTrue(text(d, R.id.tv_pwk_company_name).startsWith("滨海热电有限公司\n"));
		ListView outlets = (ListView) d.findViewById(R.id.lv_pwk_detail);
		assertEquals(2, outlets.getAdapter().getCount());
		View second = outlets.getAdapter().getView(1, null, outlets);
		assertEquals("2号锅炉排口", text(second, R.id.tv_pwk_item_zb));
		// The outlet's two pollutants are joined by a newline, each written as name：value.
		assertEquals("二氧化硫：28.9mg/m³\n氮氧化物：65.4mg/m³", text(second, R.id.tv_pwk_item_value));
		c.pause().stop().destroy();
		assertMarkerStaysAfterClosing(layer(map, 5));
	}

	@Test
	public void pollutersMapClosesItsProgressWhenTheDataFailsOrHasNoPlace() throws Exception {
		// Runs twice: with no network, and with one company that has empty coordinates.
		offline(MapsTest::pollutersProgressCloses);
		answering("[{\"EnterpriseID\":\"9\",\"DataDate\":\"2026-12-01\",\"name\":\"无坐标企业\",\"x\":\"\",\"y\":\"\","
				+ "\"pwkList\":[]}]", MapsTest::pollutersProgressCloses);
	}

	private static void pollutersProgressCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbTwo).performClick();
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is already showing right after the tab switch.
		assertTrue(progress.isShowing());
		after(1000);
		waitFor("progress closed", () -> !progress.isShowing());
	}

	@Test
	public void searchAndCirclesOnThePollutersMap() throws Exception {
		MainActivity main = pollutersTab();
		MapView map = (MapView) main.findViewById(R.id.map);
		// Layer indices of the polluters map: 1 for polluters, 3 for search results, 4 for buffer
		// circles.
		GraphicsLayer wry = layer(map, 1), search = layer(map, 3), buffer = layer(map, 4);
		EditText et = (EditText) main.findViewById(R.id.et_wry);
		View go = main.findViewById(R.id.btn_wry_doquery);
		et.setText("有限公司");
		go.performClick();
		// "有限公司" matches two of the three polluters, and the full polluter layer is hidden while
		// results are shown.
		assertEquals(2, search.getNumberOfGraphics());
		assertFalse(wry.isVisible());
		et.setText("化工");
		go.performClick();
		assertEquals(1, search.getNumberOfGraphics());
		// a tap hits the search results
		tap(map, (Point) find(search, "name", "北辰化工有限公司").getGeometry());
		assertEquals("北辰化工有限公司", text(main, R.id.tv_callout_wry_title));
		// An empty query hides the search results and brings back the full polluter layer.
		et.setText("");
		go.performClick();
		assertFalse(search.isVisible());
		assertTrue(wry.isVisible());

		// 10 km, then 20 km replaces it, 20 km again removes it; 10 km twice draws and removes
		Point me = (Point) layer(map, 5).getGraphic(layer(map, 5).getGraphicIDs()[0]).getGeometry();
		int[] clicks = { R.id.btn_wry_10km, R.id.btn_wry_20km, R.id.btn_wry_20km, R.id.btn_wry_10km, R.id.btn_wry_10km };
		// A radius of 0 means no circle is expected after that click.
		double[] radius = { 10000, 20000, 0, 10000, 0 };
		for (int k = 0; k < clicks.length; k++) {
			main.findViewById(clicks[k]).performClick();
			// Traced: 10 km draws one circle, 20 km replaces it, 20 km again leaves none, 10 km
			// draws one, 10 km again leaves none.
			assertEquals(radius[k] == 0 ? 0 : 1, buffer.getNumberOfGraphics());
			if (radius[k] != 0) {
				Graphic g = buffer.getGraphic(buffer.getGraphicIDs()[0]);
				// The tag attribute holds the radius in metres.
				assertEquals(radius[k], (Double) g.getAttributeValue("tag"), 0);
				Point v = ((Polygon) g.getGeometry()).getPoint(0);
				// The polygon's first vertex lies at the radius from the marker, within 0.01 m.
				assertEquals(radius[k], Math.hypot(v.getX() - me.getX(), v.getY() - me.getY()), 0.01);
			}
		}
	}
}
