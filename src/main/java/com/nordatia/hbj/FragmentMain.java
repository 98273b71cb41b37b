/*
 * Shows an air-quality home screen and keeps it filled from one server request. onCreateView binds
 * the views, wires the click handlers and starts getData. getData posts a query and hands the
 * parsed JSON to setData, which fills the text views, the animated counter, the forecast list and
 * the line chart. It also sends a delayed message so the handler moves the gauge. A successful
 * reply is cached in the "kqzl" preferences under "data". On failure the cached copy is shown
 * instead, or setDeafultData when nothing has been cached. The background image is read again from
 * the "config" preferences on every resume.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nordatia.compoment.risenumber.RiseNumberTextView;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.share.Share;
import com.nordatia.hbj.util.CompatibleUtil;
import com.nordatia.hbj.util.Constants;
import com.nordatia.hbj.util.LevelUtil;
import com.nordatia.hbj.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends BaseFragment {
	/**
	 * Text views that setData fills from the weatherInfo and wryInfo objects, and that
	 * setDeafultData resets.
	 */
	private TextView tv_firstWrw, tv_wrw_level, tv_health_tip, tv_aqi, tv_time,
			tv_so2, tv_o3, tv_pm10, tv_no2, tv_co, tv_pm25, tv_yubao, tv_wd,
			tv_weather, tv_main_sm;

	/**
	 * ll_pop is shown and hidden by the ib_lscx button. ll_main_sm is opened and closed by the
	 * tv_main_sm_open and tv_main_sm_close views.
	 */
	private LinearLayout ll_pop, ll_main_sm;
	/**
	 * Counter that animates up to the value given through withNumber once start is called. Its
	 * duration is set to 1500 ms in onCreateView.
	 */
	private RiseNumberTextView tv_wrw_num;
	private VelocimeterView velocimeter;
	private LineChart chart;
	private ListView lv;
	private ImageView iv_log;
	/**
	 * Pulling down calls getData. Both request callbacks end the refresh with onRefreshComplete
	 * and set a success or failure label.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Preferences named "kqzl", opened in onCreateView. Key "data" holds the last reply that
	 * parsed as a JSON object.
	 */
	private SharedPreferences sprefs;
	/**
	 * Kept from onCreateView so MyAdapter can inflate its rows.
	 */
	private LayoutInflater inflater;
	private RelativeLayout rl_main;

	/**
	 * Handler bound to the Looper of the thread that creates the fragment. It only acts on
	 * messages with what == 0, and those are the gauge updates that setData posts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj holds a boxed long from setData. It is turned into a float through its
				// string form, and the gauge animates to that value.
				velocimeter.setValue(Float.valueOf(msg.obj.toString()), true);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before any adapter is built, because MyAdapter.getView uses this field.
		this.inflater = inflater;
		sprefs = getActivity().getSharedPreferences("kqzl", Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// The notice panel starts as laid out. The close view hides it, and the open view sets its
		// text to main_sm and shows it again.
		ll_main_sm = (LinearLayout) v.findViewById(R.id.ll_main_sm);
		tv_main_sm = (TextView) v.findViewById(R.id.tv_main_sm);
		v.findViewById(R.id.tv_main_sm_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ll_main_sm.setVisibility(View.GONE);
					}
				});
		v.findViewById(R.id.tv_main_sm_open).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						tv_main_sm.setText(R.string.main_sm);
						ll_main_sm.setVisibility(View.VISIBLE);
					}
				});
		rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
		// Must come after rl_main is looked up, because initBg sets that layout's background.
		initBg();
		ll_pop = (LinearLayout) v.findViewById(R.id.ll_main_pop);
		chart = (LineChart) v.findViewById(R.id.chart);
		tv_so2 = (TextView) v.findViewById(R.id.tv_mian_so2);
		tv_o3 = (TextView) v.findViewById(R.id.tv_mian_o3);
		tv_pm10 = (TextView) v.findViewById(R.id.tv_mian_pm10);
		tv_no2 = (TextView) v.findViewById(R.id.tv_mian_no2);
		tv_co = (TextView) v.findViewById(R.id.tv_mian_co);
		tv_pm25 = (TextView) v.findViewById(R.id.tv_mian_pm25);

		tv_yubao = (TextView) v.findViewById(R.id.tv_yubao);
		// Must follow the chart lookup: initChart configures the axes only once, and later calls
		// only replace the chart's data.
		initChart();
		tv_firstWrw = (TextView) v.findViewById(R.id.tv_first_wrw);
		tv_aqi = (TextView) v.findViewById(R.id.tv_main_aqi);
		tv_wrw_num = (RiseNumberTextView) v.findViewById(R.id.tv_wrw_num);
		tv_wrw_num.setDuration(1500);
		tv_wrw_level = (TextView) v.findViewById(R.id.tv_kqzl_level);
		tv_time = (TextView) v.findViewById(R.id.tv_hjzl_time);
		tv_health_tip = (TextView) v.findViewById(R.id.tv_health_tip);
		tv_wd = (TextView) v.findViewById(R.id.tv_wd);
		tv_weather = (TextView) v.findViewById(R.id.tv_weather);
		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_scrollview);
		velocimeter = (VelocimeterView) v.findViewById(R.id.velocimeter);
		iv_log = (ImageView) v.findViewById(R.id.iv_yb_log);
		lv = (ListView) v.findViewById(R.id.lv_yubao);

		// Two different views, the station text and the map image, open the same map activity and
		// log the same click name through Utils.uploadClick.
		TextView tv = (TextView) v.findViewById(R.id.tv_hjzl_sstation);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), KQZLMapActivity.class);
				startActivity(i);
				Utils.uploadClick(getActivity(),
						getResources().getString(R.string.kqzl_map));
			}
		});
		ImageButton ib_lscx = (ImageButton) v.findViewById(R.id.ib_hjzl_lscx);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_hjzl_tomap);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), KQZLMapActivity.class);
				startActivity(i);
				Utils.uploadClick(getActivity(),
						getResources().getString(R.string.kqzl_map));
			}
		});
		// Toggles the pop-up panel with isShown. A panel whose parent is hidden counts as not
		// shown, so a click there makes it visible.
		ib_lscx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ll_pop.isShown()) {
					ll_pop.setVisibility(View.GONE);
				} else {
					ll_pop.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageButton ib_share = (ImageButton) v.findViewById(R.id.ib_main_share);
		ib_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 保存截图
				String path = Utils.saveFile(Utils.getViewBitmap(v),
						Constants.rootPath + "/screenshot/", "screenshot.jpg");
				Share.showShrareTip(getActivity(),
						getResources().getString(R.string.share_content_aqi)
								+ tv_wrw_num.getText().toString() + ","
								+ getResources().getString(R.string.share_content_level)
								+ tv_wrw_level.getText().toString() + ","
								+ getResources().getString(R.string.share_content),
						"http://portal.example:8090/MobilePhone.aspx", path);
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Only pulling down reloads; pulling up does nothing.
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		v.findViewById(R.id.tv_tomap_bike).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getActivity(),
								WebViewActivity.class);
						i.putExtra("url",
								"http://jcydc.whhtbike.com/Weixin/MapGaode.aspx");
						startActivity(i);
						Utils.uploadClick(getActivity(),
								getResources().getString(R.string.zxc));
					}
				});
		v.findViewById(R.id.tv_tomap_metro).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getActivity(),
								LSCXActivity.class);
						startActivity(i);
						Utils.uploadClick(getActivity(),
								getResources().getString(R.string.railway));

					}
				});
		// 设置进度条
		mPullRefreshScrollView
				.getLoadingLayoutProxy()
				.setProgressDrawable(
						getResources().getDrawable(
								R.drawable.circle_progessbar));
		mPullRefreshScrollView.demo();
		// Loads data each time the view is created, so a recreated view never shows an empty
		// screen for long.
		getData();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Posts type=CXTQXX to the map service and renders the reply. A new FinalHttp is created per
	 * call, and every outcome ends the pull-to-refresh state.
	 */
	private void getData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "CXTQXX");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>() {
			// Set in onStart. It is used to measure how long the request took, which chooses the
			// gauge delay.
			long oldTime;

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// After the fragment is detached, getActivity and getResources are no longer
				// usable, so the late callback is dropped.
				if (!isAdded()) {// 已离开页面
					return;
				}
				// 显示网络出现问题的提示
				Toast.makeText(getActivity(), R.string.no_net,
						Toast.LENGTH_SHORT).show();

				// Falls back to the last cached reply. If nothing has been cached yet, the default
				// values are shown.
				String s = sprefs.getString("data", "");
				if (s.equals("")) {
					// 设置初始数据
					setDeafultData();
				} else {
					try {
						long time = System.currentTimeMillis() - oldTime;
						JSONObject data = new JSONObject(s);
						// A slow request, over 1000 ms, moves the gauge after 1 ms; a fast one
						// waits 1000 ms. For example, a 300 ms failure gives a delay of 1000, and
						// a 1500 ms one gives 1.
						setData(data, time > 1000 ? 1 : 1000);
					} catch (JSONException e) {
						Crash.postException(e);
					}
				}
				mPullRefreshScrollView.getLoadingLayoutProxy().setFinishLable(
						getResources().getString(R.string.update_fail));
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				oldTime = System.currentTimeMillis();
				// Resets the gauge to 0 at the start of every request, so the later update
				// animates up from zero.
				velocimeter.setValue(0, true);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Utils.log("data=" + t);
				if (!isAdded()) {// 已离开页面
					return;
				}
				try {
					// Same delay rule as the failure path: elapsed 400 ms gives a 1000 ms delay,
					// and elapsed 2000 ms gives 1 ms.
					long time = System.currentTimeMillis() - oldTime;
					JSONObject data = new JSONObject(t);
					setData(data, time > 1000 ? 1 : 1000);

					// 将数据进行缓存
					Editor editor = sprefs.edit();
					// Runs whenever the reply parses as a JSON object, even if setData hit a
					// missing field. setData catches its own JSONException, so it never stops the
					// caching.
					editor.putString("data", data.toString());
					editor.commit();

				} catch (JSONException e) {
					Crash.postException(e);
				}

				mPullRefreshScrollView.getLoadingLayoutProxy().setFinishLable(
						getResources().getString(R.string.update_success));
				mPullRefreshScrollView.onRefreshComplete();
			}

		});

	}

	/**
	 * 检查等级，返回相应的说明
	 */
	private String checkLevelTip(String num) {
		// Matches num against the six entries of the wy_level array in order and picks the
		// matching tip and forecast icon. A value that matches none falls back to the first tip
		// and icon. As a side effect it sets iv_log's background, so the icon always follows the
		// returned tip.
		String tip = "";
		int img_id = R.drawable.yb_log1;
		String[] levels = getResources().getStringArray(R.array.wy_level);
		if (num.equals(levels[0])) {
			tip = getResources().getString(R.string.apishuming1);
			img_id = R.drawable.yb_log1;
		} else if (num.equals(levels[1])) {
			tip = getResources().getString(R.string.apishuming2);
			img_id = R.drawable.yb_log2;
		} else if (num.equals(levels[2])) {
			tip = getResources().getString(R.string.apishuming3);
			img_id = R.drawable.yb_log3;
		} else if (num.equals(levels[3])) {
			tip = getResources().getString(R.string.apishuming4);
			img_id = R.drawable.yb_log4;
		} else if (num.equals(levels[4])) {
			tip = getResources().getString(R.string.apishuming5);
			img_id = R.drawable.yb_log5;
		} else if (num.equals(levels[5])) {
			tip = getResources().getString(R.string.apishuming6);
			img_id = R.drawable.yb_log6;
		} else {
			tip = getResources().getString(R.string.apishuming1);
			img_id = R.drawable.yb_log1;
		}
		iv_log.setBackgroundResource(img_id);
		return tip;
	}

	/**
	 * 设置数据
	 */
	private void setData(JSONObject data, long delay) {
		// Renders one full reply. All four top-level keys must be present, or nothing is updated.
		// A missing field further down stops the method at that point, and the views already set
		// keep their new values.
		Resources r = getResources();
		try {
			JSONObject weather = data.getJSONObject("weatherInfo");
			JSONObject wryInfo = data.getJSONObject("wryInfo");
			JSONObject tqList = data.getJSONObject("tqList");
			JSONArray yubaoList = data.getJSONArray("kqzlyb");

			String firstWrw = wryInfo.getString("remark1");
			// A value of a single space is treated as absent and shows the null_s text.
			if (firstWrw != null && !firstWrw.equals(" ")) {
				tv_firstWrw.setText(firstWrw);
			} else {
				tv_firstWrw.setText(R.string.null_s);
			}
			tv_aqi.setText(getResources().getString(R.string.aqi)
					+ wryInfo.getString("aqi"));
			// The counter animates to remark2 as an int, and the same field is sent as a long to
			// move the gauge.
			tv_wrw_num.withNumber(wryInfo.getInt("remark2"));
			tv_wrw_num.start();
			tv_wrw_level.setText(wryInfo.getString("remark3"));
			// A new Message has what == 0, which is the only case the handler acts on. The delay
			// comes from getData's timing rule.
			Message msg = new Message();
			msg.obj = wryInfo.getLong("remark2");
			handler.sendMessageDelayed(msg, delay);
			// aqdegree chooses both the health tip and the forecast icon through checkLevelTip.
			tv_health_tip.setText(checkLevelTip(wryInfo.getString("aqdegree")));
			tv_wd.setText(weather.getString("temp2") + "-"
					+ weather.getString("temp1") + r.getString(R.string.wd_unit));
			tv_weather.setText(weather.getString("stateDetailed") + "  "
					+ weather.getString("windState"));
			Date old = Utils.parseDate(weather.getString("date"));
			String s_year = getResources().getString(R.string.year);
			String s_month = getResources().getString(R.string.month);
			String s_day = getResources().getString(R.string.day);
			String s_hour = getResources().getString(R.string.hour);
			int flag = Utils.parseDate(old);
			switch (flag) {
			case 0:
				new StringBuilder().append(
						getResources().getString(R.string.today)).append(
						old.getHours()).append(s_hour).toString();
				break;
			case 1:
				new StringBuilder().append(
						getResources().getString(R.string.yestoday)).append(
						old.getHours()).append(s_hour).toString();
				break;
			case 2:
				new StringBuilder().append(
						getResources().getString(R.string.yestoday2)).append(
						old.getHours()).append(s_hour).toString();
				break;
			case 3:
				new StringBuilder().append(old.getMonth()).append(s_month)
						.append(old.getDay()).append(s_day)
						.toString();
				break;
			default:
				break;
			}

			// Date's getYear counts from 1900 and getMonth runs from 0 to 11. The year gets 1900
			// added and the month gets 1, while getDate is already the day of the month.
			String time = (old.getYear() + 1900) + s_year + (old.getMonth() + 1) + s_month
					+ old.getDate() + s_day + old.getHours() + s_hour
					+ getResources().getString(R.string.publish);
			tv_time.setText(time);
			// Each reading's JSON key comes from LevelUtil.getKey. The index passed on each line
			// decides which wryInfo field appears beside each label.
			tv_so2.setText(r.getString(R.string.wrw_so2)
					+ wryInfo.getString(LevelUtil.getKey(5)));
			tv_o3.setText(r.getString(R.string.wrw_o3)
					+ wryInfo.getString(LevelUtil.getKey(2)));
			tv_pm10.setText(r.getString(R.string.wrw_pm10)
					+ wryInfo.getString(LevelUtil.getKey(1)));
			tv_no2.setText(r.getString(R.string.wrw_no2)
					+ wryInfo.getString(LevelUtil.getKey(4)));
			tv_co.setText(r.getString(R.string.wrw_co)
					+ wryInfo.getString(LevelUtil.getKey(6)));
			tv_pm25.setText(r.getString(R.string.wrw_pm25)
					+ wryInfo.getString(LevelUtil.getKey(0)));
			// Reads the publish time from the first forecast element. An empty kqzlyb array throws
			// here, before the list and chart are set.
			tv_yubao.setText(getString(R.string.yubao) + "（"
					+ yubaoList.getJSONObject(0).getString("fbsj") + "）");
			// The adapter must be set first, because the height helper reads it back from the
			// ListView.
			lv.setAdapter(new MyAdapter(yubaoList));
			setListViewHeightBasedOnChildren(lv);
			// 设置线图
			setData(tqList.getJSONArray("timeList"),
					tqList.getJSONArray("valueList"));
		} catch (JSONException e) {
			Crash.postException(e);
		}

	}

	/**
	 * 加载默认数据
	 */
	private void setDeafultData() {
		// Zeroed screen used when there is neither a reply nor a cache. The chart and forecast
		// list are left as they are.
		Resources r = getResources();
		tv_firstWrw.setText("PM2.5");
		tv_wrw_num.withNumber(0);
		tv_wrw_level.setText("");
		velocimeter.setValue(0, true);
		tv_time.setText("");
		// "1" is matched against the level array like a real aqdegree. If it matches none, the
		// first tip and icon are used anyway.
		tv_health_tip.setText(checkLevelTip("1"));
		tv_so2.setText(r.getString(R.string.wrw_so2) + "0");
		tv_o3.setText(r.getString(R.string.wrw_o3) + "0");
		tv_pm10.setText(r.getString(R.string.wrw_pm10) + "0");
		tv_no2.setText(r.getString(R.string.wrw_no2) + "0");
		tv_co.setText(r.getString(R.string.wrw_co) + "0");
		tv_pm25.setText(r.getString(R.string.wrw_pm25) + "0");
	}

	/**
	 * 初始化线图
	 */
	private void initChart() {

		// 设置图形不显示描述信息
		chart.setDescription("");
		chart.setDrawGridBackground(false);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable dragging
		chart.setDragEnabled(true);

		// Y scaling is turned off, so pinch and drag work along the time axis only.
		chart.setScaleYEnabled(false);
		// 不显示legend
		chart.getLegend().setEnabled(false);
		// x轴控制
		XAxis xAxis = chart.getXAxis();
		xAxis.setTextColor(Color.WHITE);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(3);

		// y轴控制
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(Color.WHITE);
		leftAxis.setDrawAxisLine(false);
		// Five Y labels, forced to be evenly spaced between the axis minimum and maximum.
		leftAxis.setLabelCount(5, true);
		leftAxis.setValueFormatter(new YAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				// The cast to int drops the fraction, so 42.7 shows as "42".
				return String.valueOf((int) value);
			}
		});
		chart.getAxisRight().setEnabled(false);
	}

	/**
	 * 添加数据到线图
	 * 
	 * @param times
	 * @param values
	 */
	private void setData(JSONArray times, JSONArray values) {
		// Builds the X labels from times[i].time. An item that fails is reported and skipped, so
		// labels after it move down one place.
		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < times.length(); i++) {
			try {
				xVals.add(times.getJSONObject(i).getString("time"));
			} catch (JSONException e) {
				Crash.postException(e);
			}

		}
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < values.length(); i++) {
			try {
				// Each point uses the int "value" as y and the loop index i as its x position. A
				// failing item is skipped, but the items after it keep their own index.
				yVals.add(new Entry(values.getJSONObject(i).getInt("value"), i));
			} catch (JSONException e) {
				Crash.postException(e);
			}
		}

		// create a dataset
		LineDataSet set = new LineDataSet(yVals, "");
		set.setColor(Color.WHITE);
		// Color 0 is fully transparent, so the value labels and the highlight line are drawn
		// invisibly.
		set.setValueTextColor(0);
		set.setCircleColor(Color.WHITE);
		set.setLineWidth(2f);
		set.setCircleSize(3f);
		// Fill alpha is 65 out of 255.
		set.setFillAlpha(65);
		set.setFillColor(Color.WHITE);
		set.setHighLightColor(0);
		set.setDrawCircleHole(false);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		chart.setData(data);
		// 刷新
		chart.requestLayout();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Moves focus to the health tip whenever the fragment is shown again after being hidden.
		if (!hidden) {
			// 获取焦点
			tv_health_tip.requestFocus();
		}
	}

	/**
	 * 动态设置listview高度
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Measures every row with an unspecified size (measure(0, 0)), adds up their heights, and
		// adds one divider between each pair of rows. This lets the list show all its rows inside
		// the scroll view. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 * 2 =
		// 304.
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 初始化背景
	 */
	private void initBg() {
		// The "config" preferences hold a file path under "userbg" and a choice under "bgId". The
		// default main_bg drawable is used when bgId is 0 or the file is missing; otherwise the
		// file is decoded and set as the background. Because this also runs in onResume, a change
		// made on another screen shows on return.
		SharedPreferences setting = getActivity().getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		String userbg = setting.getString("userbg", "");
		int checkedId = setting.getInt("bgId", 0);
		File f = new File(userbg);
		if (checkedId == 0 || !f.exists()) {
			CompatibleUtil.setBackground(rl_main, getResources().getDrawable(
					R.drawable.main_bg));
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		CompatibleUtil.setBackground(rl_main, new BitmapDrawable(bitmap));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the background, since it may have been changed while this fragment was paused.
		initBg();
	}

	/**
	 * Forecast list adapter over the kqzlyb array. getItem and getItemId return fixed values; only
	 * getCount and getView drive the rows.
	 */
	class MyAdapter extends BaseAdapter {

		private JSONArray data;

		public MyAdapter(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length();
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
			// A new row view is built on every call, and the recycled convertView is not used.
			View v = inflater.inflate(R.layout.yubao, null);
			TextView tv_qssj = (TextView) v.findViewById(R.id.tv_qssj);
			TextView tv_zywrw = (TextView) v.findViewById(R.id.tv_zywrw);
			TextView tv_wrdj = (TextView) v.findViewById(R.id.tv_wrdj);
			TextView tv_aqi = (TextView) v.findViewById(R.id.tv_aqi);
			TextView tv_suggestion = (TextView) v
					.findViewById(R.id.tv_suggestion);

			// Each row is filled from the element at position. A missing key stops filling at that
			// field, and the fields set before it keep their text.
			try {
				tv_qssj.setText(data.getJSONObject(position).getString("qssj"));
				tv_zywrw.setText(data.getJSONObject(position).getString("zywrw"));
				tv_wrdj.setText(data.getJSONObject(position).getString("wrdj"));
				tv_aqi.setText(data.getJSONObject(position).getString("aqi"));
				tv_suggestion.setText(data.getJSONObject(position).getString(
						"suggestion"));
			} catch (JSONException e) {
				Crash.postException(e);
			}
			return v;
		}

	}
}
