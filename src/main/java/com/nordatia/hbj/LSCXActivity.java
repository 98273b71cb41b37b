/*
 * Shows metro stations and the device's own location on an ArcGIS map. onCreate reads station
 * names and icons from resources, then initMap builds the map, its three graphics layers and its
 * listeners. Once the map reports it is initialized and loaded, a delayed handler message reveals
 * it and requests station data, whose JSON features become graphics on the metro layer. Location
 * fixes arrive as EventBus LocEvents and are drawn by dw on the position layer. Taps open a
 * callout for a graphic under the finger on the layer chosen by flag.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.esri.core.symbol.PictureMarkerSymbol;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.model.AnPosition;
import com.nordatia.hbj.model.Gps;
import com.nordatia.hbj.util.PositionUtil;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.util.Constants;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LSCXActivity extends BaseActivity implements View.OnClickListener {
	private MapView mapView;
	/**
	 * True until the first location fix has centred the map; dw clears it so later automatic fixes
	 * move only the marker.
	 */
	private boolean isFirstLoc = true;
	private GraphicsLayer layer_metro, layer_bike, positionLayer;
	private LayoutInflater inflater;
	private View callOutView;
	private Callout callout;
	private PictureMarkerSymbol symbol_position;
	/**
	 * Filled in onCreate as parallel arrays: the name at index j of metro_names pairs with the
	 * icon at index j of metro_drawable, so both resource arrays must list stations in the same
	 * order.
	 */
	private String[] metro_names;
	private int[] metro_drawable;
	private JSONArray data_metro, data_bike;
	/**
	 * Chooses which layer onSingleTap searches; it is compared with FLAG_METRO, and any other
	 * value picks the bike layer.
	 */
	private int flag = 0;
	private final int FLAG_METRO = 0;
	private int FLAG_BIKE = 1;
	/**
	 * Last located point in map coordinates, null until dw first runs; the locate button reads it.
	 */
	private Point position;
	private AnPosition anPosition;
	private Resources res;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (!mapView.isShown())
					mapView.setVisibility(View.VISIBLE);

				getMetroData();
				break;

			default:
				break;
			}
		}

	};
	private SharedPreferences sprefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lscx);
		EventBus.getDefault().register(this);
		res = getResources();
		inflater = getLayoutInflater();
		// Same "config" preferences file that LoginActivity writes; here only the "gps" flag is
		// read, in onResume.
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		findViewById(R.id.btn_lscx_dw).setOnClickListener(this);

		metro_names = getResources().getStringArray(R.array.metro_name);
		// getResourceId yields 0 for an entry that is not a resource reference; the TypedArray is
		// recycled once copied and must not be read after that.
		TypedArray ar = getResources().obtainTypedArray(R.array.metro_drawable);
		metro_drawable = new int[ar.length()];
		for (int i = 0; i < metro_drawable.length; i++) {
			metro_drawable[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();

		initMap();
	}

	private void initMap() {

		mapView = (MapView) findViewById(R.id.map_lscx);
		mapView.centerAt(null, true);
		mapView.setMapBackground(0xffffff, 0xffffff, 0f, 0f);

		callout = mapView.getCallout();
		CalloutStyle calloutStyle = new CalloutStyle();
		calloutStyle.setFrameColor(Color.WHITE);
		callout.setStyle(calloutStyle);

		// The tiled base map is added first, so the graphics layers added later draw above it.
		mapView.addLayer(new ArcGISTiledMapServiceLayer(
				"http://map.example/ArcGIS/rest/services/Vect/MapServer"));

		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				// The scale is set and data requested only when initialization finished with the
				// map loaded, so other status changes and a failed load do not start the request.
				if (status.equals(STATUS.INITIALIZED))
					if (mapView.isLoaded()) {
						mapView.setScale(16000);
						handler.sendEmptyMessageDelayed(0, 500);
					}

			}
		});

		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@SuppressLint("InflateParams")
			@Override
			public void onSingleTap(float x, float y) {
				GraphicsLayer layer;

				if (flag == FLAG_METRO)
					layer = layer_metro;
				else
					layer = layer_bike;
				// Searches within a 10 pixel tolerance around the tap and returns at most one
				// graphic ID.
				int[] graphicIDs = layer.getGraphicIDs(x, y, 10, 1);
				if (graphicIDs.length > 0) {
					Graphic g = layer.getGraphic(graphicIDs[0]);
					// Only metro graphics get a freshly inflated callout view, filled from their
					// "name" attribute.
					if (flag == FLAG_METRO) {
						callOutView = inflater.inflate(R.layout.callout, null,
								false);
						callout.setContent(callOutView);
						setMetroCallOut(g);
					}
					mapView.centerAt((Point) g.getGeometry(), true);
					callout.animatedShow((Point) g.getGeometry(), callOutView);
				} else if (callout != null && callout.isShowing())
					callout.animatedHide();
			}
		});
		// Each layer gets a single-symbol renderer, which supplies the picture marker for graphics
		// created with a null symbol, as the bike and position graphics are.
		symbol_position = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.ic_positon));
		SimpleRenderer render_metro = new SimpleRenderer(
				new PictureMarkerSymbol(getResources().getDrawable(
						R.drawable.ic_point_metro)));
		SimpleRenderer render_bike = new SimpleRenderer(
				new PictureMarkerSymbol(getResources().getDrawable(
						R.drawable.ic_point_bike)));
		layer_metro = new GraphicsLayer();
		layer_bike = new GraphicsLayer();
		positionLayer = new GraphicsLayer();
		layer_bike.setRenderer(render_bike);
		layer_metro.setRenderer(render_metro);
		positionLayer.setRenderer(new SimpleRenderer(symbol_position));
		mapView.addLayer(layer_metro);
		mapView.addLayer(layer_bike);
		// Layer order sets drawing order: the position marker is added last and draws above
		// station and bike markers.
		mapView.addLayer(positionLayer);
		// AnPosition receives the position layer and the handler; it is started in onResume and
		// stopped in onPause.
		anPosition = new AnPosition(this, positionLayer, handler);
		// The progress shown here is dismissed by the metro request's callbacks, on success or
		// failure.
		showProgress();
	}

	private void getBikeData() {
		FinalHttp fh = new FinalHttp();
		// The reply is a JSON object with a "features" array; each entry carries "attributes"
		// (name, number) and "geometry" (x, y).
		fh.get(Constants.SERVER + "/zhhb/zhhbInterface/tsbd.aspx",
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialogDismiss();
						Crash.postException(t);
						Toast.makeText(LSCXActivity.this, R.string.no_net,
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
							JSONObject jb = new JSONObject(t);
							data_bike = jb.getJSONArray("features");
							ArrayList<Graphic> a_gs = new ArrayList<Graphic>();
							for (int i = 0; i < data_bike.length(); i++) {
								JSONObject json = data_bike.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", json.getJSONObject("attributes")
										.getString("name"));
								map.put("number",
										json.getJSONObject("attributes")
												.getString("number"));
								double lon = json.getJSONObject("geometry")
										.getDouble("x");
								double lat = json.getJSONObject("geometry")
										.getDouble("y");
								// A 0 in either coordinate marks a feature without a location,
								// which is skipped rather than drawn.
								if (lon == 0 || lat == 0)
									continue;

								try {
									// PositionUtil.gcj_To_Gps84 takes latitude first, and its WGS
									// longitude and latitude are then projected; an exception for
									// one feature skips only that feature.
									Gps gps = PositionUtil
											.gcj_To_Gps84(lat, lon);
									a_gs.add(new Graphic(
											toMapPoint(gps.getWgLon() + "",
													gps.getWgLat() + ""), null));
								} catch (Exception e) {
								}
							}
							// All graphics are added in one call after the loop, so a
							// JSONException part-way through leaves the bike layer unchanged.
							layer_bike.addGraphics(a_gs
									.toArray(new Graphic[a_gs.size()]));
						} catch (JSONException e) {
							e.printStackTrace();
							Crash.postException(e);
						}
						dialogDismiss();

					}
				});
	}

	private void getMetroData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		// POST with type "dt"; the reply has the same features layout as the bike request, but the
		// station attributes sit under the "站名" and "类型" keys.
		ps.put("type", "dt");
		fh.post(Constants.SERVER + "//zhhb/zhhbInterface/tsbd.aspx", ps,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialogDismiss();
						Crash.postException(t);
						Toast.makeText(LSCXActivity.this, R.string.no_net,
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
							JSONObject jb = new JSONObject(t);
							data_metro = jb.getJSONArray("features");
							ArrayList<Graphic> a_gs = new ArrayList<Graphic>();
							for (int i = 0; i < data_metro.length(); i++) {
								JSONObject json = data_metro.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								// This map becomes the graphic's attributes, which setMetroCallOut
								// later reads back by "name".
								map.put("name", json.getJSONObject("attributes")
										.getString("站名"));
								// A "类型" value equal to "站点" becomes type "0" and gets a
								// text-label symbol; every other value becomes "1" and gets an
								// icon looked up by name.
								map.put("type",
										json.getJSONObject("attributes")
												.getString("类型")
												.equals("站点") ? "0" : "1");
								double lon = json.getJSONObject("geometry")
										.getDouble("x");
								double lat = json.getJSONObject("geometry")
										.getDouble("y");
								if (lon == 0 || lat == 0)
									continue;

								try {
									// Metro coordinates go straight into toMapPoint, without the
									// conversion step used for bikes.
									Point point = toMapPoint(lon + "", lat + "");
									Graphic graphic = new Graphic(
											point,
											getMetroStationSymbol(map.get("type")
													.toString(), map.get("name")
													.toString()), map);
									a_gs.add(graphic);
								} catch (Exception e) {

								}

							}

							// Added once after parsing, so a JSONException adds none of this
							// response's graphics.
							layer_metro.addGraphics(a_gs
									.toArray(new Graphic[a_gs.size()]));
						} catch (JSONException e) {
							Crash.postException(e);
						}
						dialogDismiss();
					}
				});
	}

	/**
	 * EventBus calls this for each posted LocEvent because onCreate registered the activity;
	 * automatic fixes centre the map only on the first fix.
	 */
	public void onEvent(LocEvent event) {
		dw(event.getLontitude() + "", event.getLatitude() + "", true);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The map and both location sources are paused here and resumed in onResume, so no fixes
		// are drawn while the activity is in the background.
		mapView.pause();
		stopGps();
		anPosition.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.unpause();
		// GPS use follows the "gps" preference, which defaults to true when it was never saved.
		initGPS(sprefs.getBoolean("gps", true));
		anPosition.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopGps();
		// Matches the register call in onCreate; without it the bus would keep delivering events
		// to, and holding, a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Double.valueOf parses both strings, so a non-numeric value throws NumberFormatException; the
	 * point is projected from WKID 4326 to WKID 2435, and its Y is then lowered by 3000000.
	 */
	private Point toMapPoint(String longitude, String latitude) {
		Point p = new Point(Double.valueOf(longitude),
				Double.valueOf(latitude));
		SpatialReference sr4326 = SpatialReference.create(4326);
		SpatialReference sr2435 = SpatialReference.create(2435);

		Point ptMap = (Point) GeometryEngine.project(p, sr4326, sr2435);
		return new Point(ptMap.getX(), ptMap.getY() - 3000000);

	}

	/**
	 * Must run after callOutView is inflated, since it looks up the title, body and close views
	 * inside it; both texts show the graphic's "name" attribute, and the close icon hides the
	 * shared callout.
	 */
	private void setMetroCallOut(Graphic g) {
		TextView tv_title = (TextView) callOutView
				.findViewById(R.id.tv_callout_title);
		ImageView iv_close = (ImageView) callOutView
				.findViewById(R.id.iv_callout_close);
		TextView tv = (TextView) callOutView.findViewById(R.id.tv_callout);
		tv_title.setText("" + g.getAttributeValue("name"));
		tv.setText("" + g.getAttributeValue("name"));
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callout.animatedHide();
			}
		});
	}

	/**
	 * removeAll before adding keeps at most one marker on the position layer. A manual call
	 * (isAuto false) always centres; an automatic one centres only while isFirstLoc is true, so
	 * the first LocEvent centres the map and later ones only move the marker.
	 */
	private void dw(String longitude, String latitude, boolean isAuto) {
		position = toMapPoint(longitude, latitude);
		positionLayer.removeAll();
		Graphic graphic = new Graphic(position, null);
		positionLayer.addGraphic(graphic);
		if (!isAuto)
			mapView.centerAt(position, true);
		if (isFirstLoc) {
			mapView.centerAt(position, true);
			isFirstLoc = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lscx_dw:
			// position stays null until the first fix reaches dw, so pressing the button before
			// then only shows a toast.
			if (position == null)
				Toast.makeText(this, R.string.no_positon, Toast.LENGTH_SHORT)
						.show();
			else
				mapView.centerAt(position, true);
			break;

		default:
			break;
		}
	}

	/**
	 * For type "0" draws the station name onto the title_bg bitmap; otherwise returns the icon at
	 * the index where name matches metro_names, or null when no name matches.
	 */
	private PictureMarkerSymbol getMetroStationSymbol(String type, String name) {

		if (!type.equals("0")) {
			for (int j = 0; j < metro_names.length; j++) {
				if (metro_names[j].equals(name)) {

					return new PictureMarkerSymbol(getResources().getDrawable(
							metro_drawable[j]));
				}
			}

			return null;
		} else {
			// 站点类型加下面文字
			return new PictureMarkerSymbol(Utils.createMapBitMap(this,
					Utils.getBitmap(getResources(), R.drawable.title_bg), name));

		}
	}
}
