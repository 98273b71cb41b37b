/*
 * Shows a tiled base map with point layers, fed by two server queries, and lets the user tap,
 * search, locate and draw distance rings on it. onCreateView wires the controls and calls initMap,
 * which builds every layer and starts AnPosition with the shared handler. Once the map reports it
 * is loaded, the handler reveals the map and loads the WRY points. Location events from EventBus
 * feed showPosition, which stores the projected point p. onClick then uses p for centering and
 * buffers, and uses flag to pick the layer that searching and tapping act on. Each point's
 * attributes are read back into one of two callout layouts.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.nordatia.compoment.material.PaperButton;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.model.AnPosition;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.listdialog.ListDialog;
import com.nordatia.hbj.util.Constants;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 污染源分布
 */
public class FragmentWRY extends BaseFragment implements OnClickListener {
	private View view;

	/**
	 * btn_wry and btn_hp switch between the two data layers, but both are hidden in onCreateView,
	 * so the screen starts and stays on FLAG_WRY unless their visibility is changed.
	 */
	private ImageButton btn_wry, btn_hp;
	private Button btn_dw;
	private ImageButton btn_10km, btn_20km;
	private EditText et_search;
	private MapView mapView;
	private Callout callout;
	/**
	 * Raw arrays from the last successful responses; data_wry is also checked by the ib_wry click
	 * to decide whether a fetch is needed.
	 */
	private JSONArray data_hp;
	private JSONArray data_wry;
	private GraphicsLayer bufferLayer;
	private GraphicsLayer layer_wry;

	/**
	 * layer_search holds copies of matching graphics and, while visible, replaces the active data
	 * layer for taps.
	 */
	private GraphicsLayer layer_hp;
	private GraphicsLayer layer_search;
	private PictureMarkerSymbol symbol_position;
	private GraphicsLayer positionLayer;// 定位图层
	/**
	 * Makes the first location fix recenter the map even though event-driven fixes otherwise leave
	 * the view alone.
	 */
	private boolean isFirstLoc = true;
	private AnPosition anPosition;
	/**
	 * Last location in map coordinates; it stays null until showPosition runs, and every use
	 * checks it or reports no position.
	 */
	private Point p;
	private LayoutInflater inflater;
	private View callOutView;
	private final int FLAG_HP = 0;
	private final int FLAG_WRY = 1;
	/**
	 * Selects which data layer, search field and callout layout are active; the starting value
	 * matches the hint set in onCreateView.
	 */
	private int flag = FLAG_WRY;
	private SharedPreferences sprefs;

	private Resources res;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		res = getResources();
		this.inflater = inflater;
		// The "config" preferences supply the "gps" flag read in onHiddenChanged.
		sprefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		view = inflater.inflate(R.layout.fragment_wry, container, false);
		btn_dw = (Button) view.findViewById(R.id.btn_wry_dw);
		btn_dw.setOnClickListener(this);
		btn_10km = (ImageButton) view.findViewById(R.id.btn_wry_10km);
		btn_10km.setOnClickListener(this);
		btn_20km = (ImageButton) view.findViewById(R.id.btn_wry_20km);
		btn_20km.setOnClickListener(this);

		btn_wry = (ImageButton) view.findViewById(R.id.ib_wry);
		btn_wry.setOnClickListener(this);
		btn_hp = (ImageButton) view.findViewById(R.id.ib_hp);
		btn_hp.setOnClickListener(this);
		btn_hp.setVisibility(View.GONE);
		btn_wry.setVisibility(View.GONE);
		view.findViewById(R.id.btn_wry_doquery).setOnClickListener(this);
		et_search = (EditText) view.findViewById(R.id.et_wry);
		et_search.setHint(R.string.wry_search_wry);
		// initMap must run after view is inflated, because it looks the MapView up in it.
		initMap();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	private void initMap() {
		mapView = (MapView) view.findViewById(R.id.map);
		callout = mapView.getCallout();
		CalloutStyle style = new CalloutStyle();
		style.setFrameColor(Color.WHITE);
		callout.setStyle(style);
		// Tap handling and the handler's first message both depend on the listeners and layers
		// registered below.
		mapView.centerAt(null, true);

		mapView.setMapBackground(0xffffff, 0xffffff, 0f, 0f);
		ArcGISTiledMapServiceLayer tiled = new ArcGISTiledMapServiceLayer(
				"http://tiles.example/ArcGIS/rest/services/Vect/MapServer");

		mapView.addLayer(tiled);
		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				if (status.equals(STATUS.INITIALIZED)) {
					if (mapView.isLoaded()) {
						// 2800 * 100 sets the scale to 1:280000 once the base layer is ready;
						// message 0 is posted 500 ms later to reveal the map and load data.
						mapView.setScale(2800 * 100);
						handler.sendEmptyMessageDelayed(0, 500);
					}
				}
			}
		});

		mapView.setOnSingleTapListener(new OnSingleTapListener() {

			@Override
			public void onSingleTap(float x, float y) {
				// The callout layout is picked from flag, not from the layer hit, so search
				// results use the callout of the active mode.
				GraphicsLayer layer;
				if (flag == FLAG_HP) {
					layer = layer_hp;
				} else {
					layer = layer_wry;
				}
				if (layer_search.isVisible()) {
					layer = layer_search;
				}

				// The 10 is the hit tolerance around the tap; only the first graphic found is
				// shown.
				int[] ids = layer.getGraphicIDs(x, y, 10);
				if (ids.length > 0) {
					Graphic g = layer.getGraphic(ids[0]);
					if (flag == FLAG_WRY) {
						callOutView = inflater.inflate(R.layout.callout_wry, null, false);
						callout.setContent(callOutView);
						setWrwCallOut(g);
					} else {
						callOutView = inflater.inflate(R.layout.callout, null, false);
						callout.setContent(callOutView);
						setHPCallOut(g);
					}
					// The callout opens only when the name attribute is neither empty nor the text
					// "null"; otherwise a toast appears and any open callout is hidden, though the
					// map still centers on the point.
					if (!g.getAttributeValue("name").equals("") && !g.getAttributeValue("name").equals("null")) {
						callout.animatedShow((Point) g.getGeometry(), callOutView);
					} else {
						Toast.makeText(getActivity(), R.string.wry_no_date, Toast.LENGTH_LONG).show();
						callout.hide();
					}
					mapView.centerAt((Point) g.getGeometry(), true);
				} else {
					// A tap on empty map closes an open callout.
					if (callout != null && callout.isShowing()) {
						callout.animatedHide();
					}
				}
			}
		});

		symbol_position = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_positon));
		SimpleRenderer render_hp = new SimpleRenderer(new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.point)));
		SimpleRenderer render_wry = new SimpleRenderer(new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.point_red)));
		// The buffer fill uses the theme color at alpha 60 of 255 with a transparent outline, so
		// points beneath stay visible.
		SimpleFillSymbol fillSymbol = new SimpleFillSymbol(getResources().getColor(R.color.theme_color));
		fillSymbol.setOutline(new SimpleLineSymbol(Color.TRANSPARENT, 1));
		fillSymbol.setAlpha(60);

		SimpleRenderer bufferRender = new SimpleRenderer(fillSymbol);

		bufferLayer = new GraphicsLayer();
		bufferLayer.setRenderer(bufferRender);

		positionLayer = new GraphicsLayer();
		layer_hp = new GraphicsLayer();
		layer_wry = new GraphicsLayer();
		layer_search = new GraphicsLayer();
		layer_search.setVisible(false);
		layer_hp.setVisible(false);
		positionLayer.setRenderer(new SimpleRenderer(symbol_position));
		layer_hp.setRenderer(render_hp);
		layer_wry.setRenderer(render_wry);
		// Layers are drawn in the order they are added, so the buffer ring lies above the data
		// points and the position marker is drawn last, on top.
		mapView.addLayer(layer_wry);
		mapView.addLayer(layer_hp);
		mapView.addLayer(layer_search);
		mapView.addLayer(bufferLayer);
		mapView.addLayer(positionLayer);

		// AnPosition receives positionLayer and the handler; the handler's case 2 is what makes
		// positionLayer visible.
		anPosition = new AnPosition(getActivity(), positionLayer, handler);

	}

	/**
	 * 显示定位图标
	 * 
	 * @param longitude
	 * @param latitude
	 * @param isAuto
	 */
	private void showPosition(String longitude, String latitude, boolean isAuto) {
		// A hidden fragment ignores fixes, so p keeps the last fix taken while visible.
		if (isHidden())
			return;
		p = toMapPoint(longitude, latitude);
		// Only one marker is kept: each fix replaces the previous graphic.
		positionLayer.removeAll();
		Graphic graphic = new Graphic(p, null);
		positionLayer.addGraphic(graphic);
		// Automatic fixes recenter only on the very first one; a manual call with isAuto false
		// always recenters.
		if (!isAuto) {
			mapView.centerAt(p, true);
		}
		if (isFirstLoc) {
			mapView.centerAt(p, true);
			isFirstLoc = false;
		}
	}

	/**
	 * EventBus delivers LocEvent here by method name; registered in onCreateView, unregistered in
	 * onDestroyView.
	 */
	public void onEvent(LocEvent event) {
		// Appending "" turns the numeric coordinates into strings, which toMapPoint parses back
		// into doubles.
		showPosition(event.getLontitude() + "", event.getLatitude() + "", true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map and location updates are paused together and resumed together in onResume.
		mapView.pause();
		anPosition.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.unpause();
		anPosition.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopGps();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again before the map was revealed by handler message 0, a
		// progress dialog is shown; the data callbacks dismiss it.
		if (!hidden) {
			if (!mapView.isShown()) {
				showProgress();
			}
		}
		if (hidden) {
			stopGps();
		} else {
			// The stored "gps" preference is passed on, defaulting to true when it was never
			// saved.
			initGPS(sprefs.getBoolean("gps", true));
		}

	}

	/** 获取污染源显示 */
	private void getWryData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		// Sets a 20000 ms, that is 20 s, timeout for this request.
		fh.configTimeout(20000);
		ps.put("type", "ZXSSSJ");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.log("fail=" + t);
				dialogDismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Each element needs EnterpriseID, DataDate, name, pwkList, x and y. One
					// missing key or non-numeric coordinate aborts the whole batch, because
					// graphics are added only after the loop.
					data_wry = new JSONArray(t);

					Graphic[] gs = new Graphic[data_wry.length()];
					for (int i = 0; i < data_wry.length(); i++) {
						JSONObject json = data_wry.getJSONObject(i);
						Utils.log("namei=" + json.toString());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("EnterpriseID", json.getString("EnterpriseID"));
						map.put("DataDate", json.getString("DataDate"));
						map.put("name", json.getString("name"));
						// pwkList is kept as JSON text so setWrwCallOut can parse it again when
						// the point is tapped.
						map.put("pwkList", json.getJSONArray("pwkList").toString());

						gs[i] = new Graphic(toMapPoint(json.getString("x"), json.getString("y")), null, map);
					}
					layer_wry.addGraphics(gs);
				} catch (JSONException | NumberFormatException e) {
					Crash.postException(e);
				}
				dialogDismiss();
			}
		});
	}

	/**
	 * 获取HP图层数据
	 * 
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @param distance
	 *            范围
	 * @param num
	 *            显示个数
	 * @param flag
	 *            是否显示坐标
	 * */
	private void getHPData(String lon, String lat, String distance, String num, String flag) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();

		// The JSON keys and the attribute keys both come from string resources, so setHPCallOut
		// and the HP search must use the same resource names to find the values.
		ps.put("type", "HPSZMap");
		ps.put("x", lon);
		ps.put("y", lat);
		ps.put("count", num);
		ps.put("distance", distance);
		ps.put("ifZuoBiao", flag);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialogDismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject obj = new JSONObject(t);
					// The point list is read from the "Head" array of the response object.
					data_hp = obj.getJSONArray("Head");
					Graphic[] gs = new Graphic[data_hp.length()];
					for (int i = 0; i < data_hp.length(); i++) {
						JSONObject json = data_hp.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(res.getString(R.string.wry_key_hpname),
								json.getString(res.getString(R.string.wry_key_hpname)));
						map.put(res.getString(R.string.wry_key_sz_level),
								json.getString(res.getString(R.string.wry_key_sz_level)));
						map.put(res.getString(R.string.wry_key_sz_change),
								json.getString(res.getString(R.string.wry_key_sz_change)));
						// Coordinates are read under the keys named by the longitude and latitude
						// resources, then projected like the WRY points.
						gs[i] = new Graphic(toMapPoint(json.getString(res.getString(R.string.longitude)),
								json.getString(res.getString(R.string.latitude))), null, map);
					}
					layer_hp.addGraphics(gs);
				} catch (JSONException | NumberFormatException e) {
					Crash.postException(e);
				}
				dialogDismiss();
			}
		});
	}

	/**
	 * 经纬度转化为地图坐标
	 * 
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	private Point toMapPoint(String longitude, String latitude) {
		// Both strings must parse as doubles, or NumberFormatException reaches the caller; the
		// handlers around the callers catch it with JSONException. The point is projected from
		// WKID 4326 (longitude/latitude) into WKID 2435, and 3000000 is then taken off Y. Every
		// layer, the buffer circle and the search all rely on this same conversion.
		Point p = new Point(Double.valueOf(longitude), Double.valueOf(latitude));
		// 4326 is the longitude/latitude reference; 2435 is the projected reference that the tiled
		// base layer is drawn in, after the Y shift below.
		SpatialReference sr4326 = SpatialReference.create(4326);
		SpatialReference sr2435 = SpatialReference.create(2435);
		Point ptMap = (Point) GeometryEngine.project(p, sr4326, sr2435);
		return new Point(ptMap.getX(), ptMap.getY() - 3000000);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 comes from the status listener; case 2 only reveals the position layer.
			switch (msg.what) {
			case 0:
				// isShown guards against a second case 0 message reloading WRY data once the map
				// is already visible.
				if (!mapView.isShown()) {
					mapView.setVisibility(View.VISIBLE);
					if (p == null) {
						Toast.makeText(getActivity(), R.string.no_positon, Toast.LENGTH_SHORT).show();
					} else {
						mapView.centerAt(p, true);
					}
					getWryData();
				}
				break;
			case 2:
				positionLayer.setVisible(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The buffer IDs are read before any case runs, so the ring buttons compare against the
		// circle that existed before this click.
		int[] ids = bufferLayer.getGraphicIDs();

		switch (v.getId()) {
		case R.id.btn_wry_doquery:
			String key = et_search.getEditableText().toString();
			// A non-empty keyword filters the active layer; an empty one clears results and
			// restores that layer's visibility.
			if (!key.equals("")) {
				if (callout.isShowing()) {
					callout.hide();
				}
				showProgress(R.string.searching);
				layer_search.removeAll();
				layer_search.setVisible(true);
				if (flag == FLAG_HP) {
					layer_hp.setVisible(false);
					int[] uids = layer_hp.getGraphicIDs();
					for (int i = 0; i < uids.length; i++) {
						Graphic g = layer_hp.getGraphic(uids[i]);
						// Matching is a case-sensitive substring test on the HP name attribute;
						// matching graphics are copied into layer_search.
						if (g.getAttributeValue(res.getString(R.string.wry_key_hpname)).toString().contains(key)) {
							layer_search.addGraphic(g);
						}
					}

				} else if (flag == FLAG_WRY) {
					layer_wry.setVisible(false);
					layer_search.removeAll();
					int[] uids = layer_wry.getGraphicIDs();
					for (int i = 0; i < uids.length; i++) {
						Graphic g = layer_wry.getGraphic(uids[i]);
						if (g.getAttributeValue("name").toString().contains(key)) {
							layer_search.addGraphic(g);
						}
					}
				}
				// Exactly one match centers the map on it; zero or several matches leave the view
				// unchanged.
				if (layer_search.getNumberOfGraphics() == 1) {
					mapView.centerAt((Point) layer_search.getGraphic(layer_search.getGraphicIDs()[0]).getGeometry(),
							true);
				}
				dialogDismiss();

			} else {
				layer_search.removeAll();
				layer_search.setVisible(false);
				if (flag == FLAG_HP) {
					layer_hp.setVisible(true);
					layer_wry.setVisible(false);
				} else if (flag == FLAG_WRY) {
					layer_wry.setVisible(true);
					layer_hp.setVisible(false);
				}

			}
			break;
		case R.id.ib_hp:
			flag = FLAG_HP;
			et_search.setHint(R.string.wry_search_hb);
			// Switching mode clears the keyword, hides search results, closes the callout and
			// removes any buffer ring.
			et_search.setText("");
			layer_search.setVisible(false);
			btn_hp.setImageDrawable(getResources().getDrawable(R.drawable.ic_wrymap_hp_s));
			btn_wry.setImageDrawable(getResources().getDrawable(R.drawable.ic_wrymap_wry_n));
			layer_hp.setVisible(true);
			layer_wry.setVisible(false);
			callout.hide();
			bufferLayer.removeAll();
			break;
		case R.id.ib_wry:
			flag = FLAG_WRY;
			et_search.setHint(R.string.wry_search_wry);
			et_search.setText("");
			layer_search.setVisible(false);
			btn_wry.setImageDrawable(getResources().getDrawable(R.drawable.ic_wrymap_wry_s));
			btn_hp.setImageDrawable(getResources().getDrawable(R.drawable.ic_wrymap_hp_n));
			layer_hp.setVisible(false);
			layer_wry.setVisible(true);
			callout.hide();
			// WRY data is fetched only when no array has been stored yet or the stored one is
			// empty.
			if (data_wry == null || data_wry.length() <= 0) {
				getWryData();
			}
			bufferLayer.removeAll();
			break;
		case R.id.btn_wry_dw:
			if (p == null) {
				Toast.makeText(getActivity(), R.string.no_positon, Toast.LENGTH_SHORT).show();
			} else {
				mapView.centerAt(p, true);
				// Centering on the user also removes any drawn ring.
				bufferLayer.removeAll();
			}
			break;
		case R.id.btn_wry_10km:
			// The ring buttons toggle: pressing 10 km while a 10000 ring exists removes it, and
			// pressing it while a 20000 ring or no ring exists draws a 10000 ring around p.
			if (ids != null && ids.length > 0) {
				Graphic g = bufferLayer.getGraphic(ids[0]);
				// The tag was stored by drawCircle as a boxed double, so it is cast to double
				// before comparing.
				if ((double) g.getAttributeValue("tag") == 10000) {
					bufferLayer.removeAll();
				} else {
					drawCircle(p, 10000);
				}
			} else {
				drawCircle(p, 10000);
			}
			break;
		case R.id.btn_wry_20km:
			if (ids != null && ids.length > 0) {
				Graphic g = bufferLayer.getGraphic(ids[0]);
				if ((double) g.getAttributeValue("tag") == 20000) {
					bufferLayer.removeAll();
				} else {
					drawCircle(p, 20000);
				}
			} else {
				drawCircle(p, 20000);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 设置污染源callout内容
	 * 
	 * @param g
	 */
	private void setWrwCallOut(final Graphic g) {
		TextView tv_title = (TextView) callOutView.findViewById(R.id.tv_callout_wry_title);
		final TextView tv_pwk = (TextView) callOutView.findViewById(R.id.tv_callout_wry_pwk);
		final TextView tv_info = (TextView) callOutView.findViewById(R.id.tv_callout_wry_info);
		ImageView iv_close = (ImageView) callOutView.findViewById(R.id.iv_callout_wry_close);
		ImageView iv_select = (ImageView) callOutView.findViewById(R.id.iv_callout_wry_select);
		PaperButton pb_detail = (PaperButton) callOutView.findViewById(R.id.pb_callout_wry_detail);
		ListView lv = (ListView) callOutView.findViewById(R.id.lv_callout_wry_list);

		// 点击事件
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callout.animatedHide();
			}
		});
		try {
			// pwkList is an array of groups, and each group is an array of readings; the group's
			// label comes from PointerName in its first reading.
			final JSONArray pwk = new JSONArray(g.getAttributeValue("pwkList").toString());
			final String[] items = new String[pwk.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = pwk.getJSONArray(i).getJSONObject(0).getString("PointerName");
			}

			// The table starts on the first group; choosing another group in the dialog swaps the
			// adapter's data and the label.
			final PWKIndoAdapter adapter = new PWKIndoAdapter(pwk.getJSONArray(0));
			lv.setAdapter(adapter);
			pb_detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PWKDetailActivity.class);
					// The detail screen receives every group plus the point's DataDate and name.
					intent.putExtra("data", pwk.toString());
					intent.putExtra("time", g.getAttributeValue("DataDate").toString());
					intent.putExtra("name", g.getAttributeValue("name").toString());

					startActivity(intent);
				}
			});

			final ListDialog listDialog = new ListDialog(getActivity(), items);
			listDialog.setClickListener(new ListDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					try {
						JSONArray data = pwk.getJSONArray(position);
						tv_pwk.setText(data.getJSONObject(0).getString("PointerName"));
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Crash.postException(e);
					}
				}
			});
			iv_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listDialog.setTitle(res.getString(R.string.wry_choose_pwk));
					listDialog.show();
				}
			});

			// The texts are set only after all listeners are bound; if pwkList is empty,
			// getJSONArray(0) throws first, so the callout keeps its layout text and only the
			// close button works.
			tv_title.setText(g.getAttributeValue("name").toString());
			tv_pwk.setText(pwk.getJSONArray(0).getJSONObject(0).getString("PointerName"));
			tv_info.setText(g.getAttributeValue("DataDate").toString());
		} catch (Resources.NotFoundException e) {
			// 资源不存在时不显示内容
		} catch (JSONException e) {
			// 数据格式不符时不显示内容
		}

	}

	/**
	 * 设置HP callout内容
	 * 
	 * @param g
	 */
	private void setHPCallOut(Graphic g) {
		TextView tv_title = (TextView) callOutView.findViewById(R.id.tv_callout_title);
		ImageView iv_close = (ImageView) callOutView.findViewById(R.id.iv_callout_close);
		TextView tv = (TextView) callOutView.findViewById(R.id.tv_callout);
		// Concatenating with "" makes a missing attribute display as "null" instead of throwing.
		tv_title.setText("" + g.getAttributeValue(res.getString(R.string.wry_key_hpname)));
		String s = "";
		// Builds two lines, each a label from resources followed by ":" and the attribute value.
		s += res.getString(R.string.wry_isdb) + ":" + g.getAttributeValue(res.getString(R.string.wry_key_sz_level)) + "\n";
		s += res.getString(R.string.wry_change) + ":" + g.getAttributeValue(res.getString(R.string.wry_key_sz_change));
		tv.setText(s);
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callout.animatedHide();
			}
		});
	}

	/**
	 * 画圆
	 * 
	 * @param center
	 * @param radius
	 *            米
	 */
	private void drawCircle(Point center, double radius) {
		// With no location yet the call does nothing, so the ring buttons have no effect before a
		// fix.
		if (center != null) {
			bufferLayer.removeAll();
			Polygon polygon = new Polygon();
			getCircle(center, radius, polygon);
			Map<String, Object> map = new HashMap<String, Object>();
			// The radius is stored as the tag that onClick reads to decide whether pressing the
			// same button again removes the ring.
			map.put("tag", radius);
			Graphic g = new Graphic(polygon, null, map);
			bufferLayer.addGraphic(g);
		}

	}

	/*
	 * 获取圆形多边形
	 */
	private void getCircle(Point point, double radius, Polygon circle) {
		// The polygon is emptied first, so a reused Polygon never keeps old vertices.
		circle.setEmpty();
		Point[] points = getPoints(point, radius);
		// The ring starts at the first vertex and adds the remaining 49 with lineTo.
		circle.startPath(points[0]);
		for (int i = 1; i < points.length; i++) {
			circle.lineTo(points[i]);
		}
	}

	/*
	 * 获取圆的坐标点
	 */
	private static Point[] getPoints(Point center, double radius) {
		// The radius is in the same units as the projected coordinates, so 10000 gives a ring
		// 10000 units from center.
		Point[] points = new Point[50];
		double sinx;
		double cosy;
		double pointX;
		double pointY;
		// 把圆周等分为50份,点越多画出来的圆越接近正圆
		for (double i = 0; i < points.length; i += 1) {
			// Sine drives X and cosine drives Y, so point 0 is straight above the center and the
			// points run clockwise; for example, i = 25 gives angle π and the point (cx, cy − r).
			sinx = Math.sin(Math.PI * 2 * i / points.length);
			cosy = Math.cos(Math.PI * 2 * i / points.length);
			pointX = center.getX() + radius * sinx;
			pointY = center.getY() + radius * cosy;
			points[(int) i] = new Point(pointX, pointY);
		}
		return points;
	}

	/**
	 * Shows a header row followed by readings from one group of the tapped point's pwkList;
	 * setWrwCallOut swaps the group through setData.
	 */
	class PWKIndoAdapter extends BaseAdapter {

		private JSONArray data;

		public PWKIndoAdapter(JSONArray data) {
			super();
			this.data = data;
		}

		public void setData(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// One header row plus the readings, capped at 3 rows: 5 readings give 6, cut to 3
			// (header and readings 0 and 1); an empty group gives the header alone.
			int length = data.length() + 1;
			if (length > 3) {
				length = 3;
			}
			return length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, ignoring convertView, which is workable because there
			// are at most three rows.
			View view = inflater.inflate(R.layout.activity_pwk_info_item, null);
			TextView tv_zb = (TextView) view.findViewById(R.id.tv_pwk_zb);
			TextView tv_value = (TextView) view.findViewById(R.id.tv_pwk_value);
			if (position == 0) {
				tv_zb.setText(R.string.wry_zb);
				tv_value.setText(R.string.wry_value);
			} else {
				try {
					// Row n shows reading n − 1 as CName with Data followed by CUnit; a reading
					// without these keys is reported and that row keeps its layout text.
					tv_zb.setText(data.getJSONObject(position - 1).getString("CName"));
					tv_value.setText(data.getJSONObject(position - 1).getString("Data")
							+ data.getJSONObject(position - 1).getString("CUnit"));
				} catch (JSONException e) {
					Crash.postException(e);
				}
			}
			return view;
		}

	}

}
