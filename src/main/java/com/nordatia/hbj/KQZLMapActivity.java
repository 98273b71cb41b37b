/*
 * Shows air-monitoring stations on a tiled map, with one level-coloured marker per station for
 * whichever of eight measures is selected, plus the device's position. initMap builds the map and
 * its layers. Once the map reports it is initialized, getData posts a request, stores the returned
 * "Head" array in data and messages the handler, which draws the stations for index 0 and fades in
 * the button bar and legend. Button taps redraw the stations for another index through initStation
 * and remember that index in now_wrw, which the tap callout reads. Location arrives as a LocEvent
 * through EventBus, and dw projects it into the position layer.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.CalloutStyle;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.nordatia.compoment.animations.FadeInAnimation;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.model.AnPosition;
import com.nordatia.hbj.util.LevelUtil;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.util.Constants;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量
 *
 */
public class KQZLMapActivity extends BaseActivity {

	private MapView mapView;
	private GraphicsLayer layer;
	private GraphicsLayer positionLayer;
	private PictureMarkerSymbol symbol_position;
	private Callout callout;
	private JSONArray data;

	private SharedPreferences sprefs;
	/**
	 * Index 0–7 of the selected measure, in the order of buttonIds; it starts at 0 to match the
	 * first initStation(0) call.
	 */
	private int now_wrw;
	private Point position;
	/**
	 * Lets dw center the map only on the first fix, so later fixes move the marker without pulling
	 * the view back.
	 */
	private boolean isFirstLoc = true;
	private LinearLayout ll;
	private View callOutView;
	private ImageView iv_tl;

	/**
	 * These three arrays are parallel by index, and that index also matches the type passed to
	 * initStation in the click handler.
	 */
	private int[] buttons_bg;
	private int[] buttons_bg_selected;
	private int[] buttonIds;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 arrives 500 ms after map initialization, message 1 when station data has
			// been parsed, and message 2 1.5 s after that.
			switch (msg.what) {
			case 0:
				if (!mapView.isShown()) {
					mapView.setVisibility(View.VISIBLE);
					// Message 0 only warns when no location fix has arrived yet; it does not wait
					// for one.
					if (position == null) {
						Toast.makeText(KQZLMapActivity.this,
								R.string.no_positon, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				if (!mapView.isShown()) {
					mapView.setVisibility(View.VISIBLE);
				}
				// Draws the first measure, matching now_wrw's starting value; on success, the
				// progress dialog shown in initMap is dismissed here.
				initStation(0);
				new FadeInAnimation(ll).setDuration(500).animate();
				dialogDismiss();
				break;
			case 2:
				new FadeInAnimation(iv_tl).setDuration(500).animate();
				break;
			default:
				break;
			}
		}
	};
	private AnPosition anPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kqzlmap);
		EventBus.getDefault().register(this);

		sprefs = getSharedPreferences("config", Context.MODE_PRIVATE);

		buttonIds = new int[] { R.id.ib_pm25, R.id.ib_pm10, R.id.ib_o3,
				R.id.ib_o3_8, R.id.ib_no2, R.id.ib_so2, R.id.ib_co, R.id.ib_aqi };
		buttons_bg = new int[] { R.drawable.ic_kq_pm25, R.drawable.ic_kq_pm10,
				R.drawable.ic_kq_o3_3, R.drawable.ic_kq_o3_8,
				R.drawable.ic_kq_no2, R.drawable.ic_kq_so2,
				R.drawable.ic_kq_co, R.drawable.ic_kq_aqi };
		buttons_bg_selected = new int[] { R.drawable.ic_kq_pm252,
				R.drawable.ic_kq_pm102, R.drawable.ic_kq_o3_32,
				R.drawable.ic_kq_o3_82, R.drawable.ic_kq_no22,
				R.drawable.ic_kq_so22, R.drawable.ic_kq_co2,
				R.drawable.ic_kq_aqi2 };

		initMap();

		iv_tl = (ImageView) findViewById(R.id.iv_kq_tl);
		ImageButton ib_so2 = (ImageButton) findViewById(R.id.ib_so2);
		ImageButton ib_no2 = (ImageButton) findViewById(R.id.ib_no2);
		ImageButton ib_pm10 = (ImageButton) findViewById(R.id.ib_pm10);
		ImageButton ib_co = (ImageButton) findViewById(R.id.ib_co);
		ImageButton ib_o3 = (ImageButton) findViewById(R.id.ib_o3);
		ImageButton ib_o3_8 = (ImageButton) findViewById(R.id.ib_o3_8);
		ImageButton ib_pm25 = (ImageButton) findViewById(R.id.ib_pm25);
		ImageButton ib_aqi = (ImageButton) findViewById(R.id.ib_aqi);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button images are updated before the redraw. Each case passes the same index to
				// initStation and now_wrw, and the last case clears the legend image instead of
				// swapping it.
				updateSelectedButton(v.getId());
				switch (v.getId()) {
				case R.id.ib_pm25:
					initStation(0);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_pm25));
					now_wrw = 0;
					break;
				case R.id.ib_pm10:
					initStation(1);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_pm10));
					now_wrw = 1;
					break;
				case R.id.ib_o3:
					initStation(2);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_o3));
					now_wrw = 2;
					break;
				case R.id.ib_o3_8:
					initStation(3);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_o3_8));
					now_wrw = 3;
					break;
				case R.id.ib_no2:
					initStation(4);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_no2));
					now_wrw = 4;
					break;
				case R.id.ib_so2:
					initStation(5);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_so2));
					now_wrw = 5;
					break;
				case R.id.ib_co:
					initStation(6);
					iv_tl.setImageDrawable(getResources().getDrawable(
							R.drawable.tuli_co));
					now_wrw = 6;
					break;
				case R.id.ib_aqi:
					initStation(7);
					iv_tl.setImageDrawable(null);
					now_wrw = 7;
					break;
				}
				// An open callout would still show a value for the previous measure, so it is
				// hidden on every switch.
				callout.animatedHide();
			}
		};
		ib_so2.setOnClickListener(clickListener);
		ib_no2.setOnClickListener(clickListener);
		ib_pm10.setOnClickListener(clickListener);
		ib_co.setOnClickListener(clickListener);
		ib_o3.setOnClickListener(clickListener);
		ib_o3_8.setOnClickListener(clickListener);
		ib_pm25.setOnClickListener(clickListener);
		ib_aqi.setOnClickListener(clickListener);
		ll = (LinearLayout) findViewById(R.id.ll_ib);

		Button btn_dw = (Button) findViewById(R.id.btn_kq_dw);
		btn_dw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Centering needs a projected position from dw; until a LocEvent arrives, the
				// button only shows a toast.
				if (position == null) {
					Toast.makeText(KQZLMapActivity.this, R.string.no_positon,
							Toast.LENGTH_SHORT).show();
				} else {
					mapView.centerAt(position, true);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initMap() {
		// The progress dialog stays up until the station data is handled or the request fails.
		showProgress();
		LayoutInflater inflater = getLayoutInflater();
		mapView = (MapView) findViewById(R.id.map_kqzl);
		// The saved "gps" flag, which is true when unset, is passed to initGPS.
		initGPS(sprefs.getBoolean("gps", true));
		callout = mapView.getCallout();
		CalloutStyle style = new CalloutStyle();
		style.setFrameColor(Color.WHITE);
		callout.setStyle(style);
		callOutView = inflater.inflate(R.layout.callout, null, false);
		callout.setContent(callOutView);

		callOutView.findViewById(R.id.iv_callout_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callout.animatedHide();
					}
				});

		mapView.centerAt(null, true);
		mapView.setMapBackground(0xffffff, 0xffffff, 0, 0);
		mapView.addLayer(new ArcGISTiledMapServiceLayer(
				"http://maps.example/ArcGIS/rest/services/Vect/MapServer"));
		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {

			private static final long serialVersionUID = 1L;

			public void onStatusChanged(Object source, STATUS status) {
				// Setting the scale, scheduling message 0 and requesting data all wait until the
				// map is initialized and loaded, so the data request waits until the map can show
				// it.
				if (status.equals(OnStatusChangedListener.STATUS.INITIALIZED)
						&& mapView.isLoaded()) {
					mapView.setScale(280000);
					handler.sendEmptyMessageDelayed(0, 500);
					getData();
				}
			}
		});

		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				// 获取点的内容,设置位置到控件中，并使控件显示
				TextView tv = (TextView) callOutView
						.findViewById(R.id.tv_callout);
				TextView tv_title = (TextView) callOutView
						.findViewById(R.id.tv_callout_title);
				LinearLayout ll = (LinearLayout) callOutView
						.findViewById(R.id.ll_callout);
				// The callout content is fixed at 250 dp wide, converted to pixels for this
				// screen.
				ll.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(
						KQZLMapActivity.this, 250), LinearLayout.LayoutParams.WRAP_CONTENT));

				// Hit-tests the station layer within 10 pixels of the tap. Only the first hit is
				// shown, and a tap on empty map closes an open callout.
				int[] ids = layer.getGraphicIDs(x, y, 10);
				if (ids.length > 0) {
					Graphic g = layer.getGraphic(ids[0]);
					tv_title.setText("" + g.getAttributeValue("sstation"));
					// The text shown is the "_dec" attribute for the selected measure, so it
					// follows now_wrw; for example, index 4 reads LevelUtil.getKey(4) + "_dec".
					tv.setText("" + g.getAttributeValue(LevelUtil.getKey(now_wrw) + "_dec"));
					callout.animatedShow((Point) g.getGeometry(), callOutView);
				} else if (callout != null && callout.isShowing()) {
					callout.animatedHide();
				}

			}
		});

		symbol_position = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.ic_positon));
		// The position layer draws every graphic with the same picture marker through its
		// renderer, which is why dw adds its graphic with a null symbol.
		positionLayer = new GraphicsLayer();
		positionLayer.setRenderer(new SimpleRenderer(symbol_position));

		layer = new GraphicsLayer();
		// Layers are added base map first, then stations, then position, so the position marker
		// draws above the station markers.
		mapView.addLayer(layer);
		mapView.addLayer(positionLayer);

		// AnPosition receives the position layer and the handler; it is started in onResume and
		// stopped in onPause.
		anPosition = new AnPosition(this, positionLayer, handler);
	}

	/**
	 * Projects a longitude/latitude fix the same way toMapPoint does, replaces the single position
	 * graphic, and keeps the result in position for the locate button and message 0.
	 */
	private void dw(double longitude, double latitude) {
		try {
			Point p = new Point(longitude, latitude);
			SpatialReference sr4326 = SpatialReference.create(4326);
			SpatialReference sr2435 = SpatialReference.create(2435);
			Point ptMap = (Point) GeometryEngine.project(p, sr4326, sr2435);
			// The 3,000,000 shift on Y is applied here and in toMapPoint alike, so the position
			// marker and the station markers use the same coordinates.
			position = new Point(ptMap.getX(), ptMap.getY() - 3000000);
			positionLayer.removeAll();
			Graphic graphic = new Graphic(position, null);
			positionLayer.addGraphic(graphic);

			if (isFirstLoc) {
				mapView.centerAt(position, true);
				isFirstLoc = false;
			}
		} catch (Exception e) {
			// A projection or layer failure is reported here instead of being thrown back to the
			// EventBus caller.
			Crash.postException(e);
		}
	}

	/**
	 * Requires data to have been set by getData. Each graphic carries every measure's value and
	 * "_dec" text in its attributes, so the tap callout can read the one for now_wrw.
	 */
	private void initStation(int type) {
		// One graphic per station. A station whose JSON throws is reported and left out.
		List<Graphic> gs = new ArrayList<Graphic>();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject json = data.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sstation", json.getString("sstation"));
				map.put(LevelUtil.getKey(5),
						json.getString(LevelUtil.getKey(5)));
				map.put(LevelUtil.getKey(5) + "_dec",
						json.getString(LevelUtil.getKey(5) + "_dec"));
				map.put(LevelUtil.getKey(6) + "_dec",
						json.getString(LevelUtil.getKey(6) + "_dec"));
				map.put(LevelUtil.getKey(6),
						json.getString(LevelUtil.getKey(6)));
				map.put(LevelUtil.getKey(4),
						json.getString(LevelUtil.getKey(4)));
				map.put(LevelUtil.getKey(4) + "_dec",
						json.getString(LevelUtil.getKey(4) + "_dec"));

				map.put(LevelUtil.getKey(2),
						json.getString(LevelUtil.getKey(2)));
				map.put(LevelUtil.getKey(2) + "_dec",
						json.getString(LevelUtil.getKey(2) + "_dec"));
				map.put(LevelUtil.getKey(3),
						json.getString(LevelUtil.getKey(3)));
				map.put(LevelUtil.getKey(3) + "_dec",
						json.getString(LevelUtil.getKey(3) + "_dec"));

				map.put(LevelUtil.getKey(1) + "_dec",
						json.getString(LevelUtil.getKey(1) + "_dec"));
				map.put(LevelUtil.getKey(1),
						json.getString(LevelUtil.getKey(1)));
				map.put(LevelUtil.getKey(0),
						json.getString(LevelUtil.getKey(0)));
				map.put(LevelUtil.getKey(0) + "_dec",
						json.getString(LevelUtil.getKey(0) + "_dec"));

				map.put(LevelUtil.getKey(7) + "_dec",
						json.getString(LevelUtil.getKey(7)));
				map.put("aqtype", json.getString("aqtype"));
				map.put("aqdegree", json.getString("aqdegree"));

				// A value of "--" means no reading; such stations still get a marker, with level
				// 0, which getSymbol draws as aqi_0.
				if (json.getString(LevelUtil.getKey(type)).equals("--")) {
					gs.add(new Graphic(toMapPoint(json.getString("x"),
							json.getString("y")), getSymbol(
							json.getString("sstation"), 0), map));
				} else {
					gs.add(new Graphic(
							toMapPoint(json.getString("x"), json.getString("y")),
							getSymbol(
									json.getString("sstation"),
									type == 7 ? json.getInt("aqdegree")
											: LevelUtil.getLevel(type,
													json.getInt(LevelUtil
															.getKey(type)))),
							map));
				}

			} catch (JSONException e) {
				Crash.postException(e);
			}
		}
		// Old graphics are cleared only after the whole list is built, so switching measures
		// replaces every station marker in one step.
		layer.removeAll();
		layer.addGraphics(gs.toArray(new Graphic[gs.size()]));
	}

	/**
	 * 获取Symbol,如果数字等级相同，设置Symbol相同
	 */
	private CompositeSymbol getSymbol(String s, int level) {
		// Levels 1–6 pick aqi_1 to aqi_6; 0 and any other value fall back to aqi_0.
		int id;
		if (level == 1) {
			id = R.drawable.aqi_1;
		} else if (level == 2) {
			id = R.drawable.aqi_2;
		} else if (level == 3) {
			id = R.drawable.aqi_3;
		} else if (level == 4) {
			id = R.drawable.aqi_4;
		} else if (level == 5) {
			id = R.drawable.aqi_5;
		} else if (level == 6) {
			id = R.drawable.aqi_6;
		} else {
			id = R.drawable.aqi_0;
		}

		// The composite holds a picture of the station name drawn on title_bg, added first, and
		// the level icon, added second.
		CompositeSymbol symbol = new CompositeSymbol();
		PictureMarkerSymbol wz = new PictureMarkerSymbol(
				Utils.createMapBitMap(this, Utils.getBitmap(getResources(),
						R.drawable.title_bg), s));
		PictureMarkerSymbol ps = new PictureMarkerSymbol(getResources()
				.getDrawable(id));
		symbol.add(wz);
		symbol.add(ps);
		return symbol;
	}

	/**
	 * EventBus delivers each LocEvent here while the activity is registered, from onCreate until
	 * onDestroy.
	 */
	public void onEvent(LocEvent e) {
		dw(e.getLontitude(), e.getLatitude());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopGps();
		// This unregister matches the register in onCreate, so no events reach a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map, AnPosition and GPS are paused together here and resumed in onResume in the
		// opposite order.
		mapView.pause();
		anPosition.stop();
		stopGps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeGps();
		anPosition.start();
		mapView.unpause();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		// The server is asked for type "WRWJK"; the reply must be a JSON object whose "Head" array
		// holds one object per station.
		ps.put("type", "WRWJK");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialogDismiss();
				Crash.postException(t);
				Toast.makeText(KQZLMapActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					data = json.getJSONArray("Head");
					Utils.log("数据=" + data.toString());
					// Message 1 draws the stations on the UI thread right away, and message 2
					// fades in the legend 1.5 s later.
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessageDelayed(2, 1500);
				} catch (JSONException e) {
					// A malformed reply is reported, and only the progress dialog closes; data
					// keeps its previous value.
					Crash.postException(e);
					dialogDismiss();
				}
			}
		});
	}

	/**
	 * 转换经纬度为投影坐标
	 */
	private Point toMapPoint(String longitude, String latitude) {

		// Parses the station's x and y strings as longitude and latitude, projects them from wkid
		// 4326 to 2435, then shifts Y down by 3,000,000.
		Point p = new Point(Double.valueOf(longitude),
				Double.valueOf(latitude));
		SpatialReference sr4326 = SpatialReference.create(4326);
		SpatialReference sr2435 = SpatialReference.create(2435);
		Point ptMap = (Point) GeometryEngine.project(p, sr4326, sr2435);
		return new Point(ptMap.getX(), ptMap.getY() - 3000000);

	}

	/**
	 * 更新按钮选中状态
	 */
	private void updateSelectedButton(int id) {
		// Every button is reset on each call. The one whose id matches gets its selected image
		// (for example, ib_o3 at index 2 gets ic_kq_o3_32), and the rest get their normal image.
		for (int i = 0; i < buttonIds.length; i++) {
			ImageButton ib = (ImageButton) findViewById(buttonIds[i]);
			if (buttonIds[i] == id) {
				ib.setImageResource(buttons_bg_selected[i]);
			} else {
				ib.setImageResource(buttons_bg[i]);
			}
		}
	}

}
