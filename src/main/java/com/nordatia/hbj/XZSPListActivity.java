/*
 * Shows a paged list of administrative-approval records fetched by POST from the server, filtered
 * by the four query values passed in through the launching Intent. refresh() loads page 1 and
 * replaces the shared JSONArray data, while loadMoreData() requests the next page and appends its
 * rows to the same array; the anonymous adapter reads data directly for its row count and content.
 * Both requests end by posting message 0 to handler, which closes the pull-to-refresh indicator.
 * Both also switch the list to pull-down-only once a page comes back shorter than pageSize.
 * Tapping a row opens XZSPDetailActivity with that record's fields.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.view.rippleview.RippleView;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的行政审批列表
 * 
 */
public class XZSPListActivity extends BaseActivity {

	// 下拉刷新的列表控件
	private PullToRefreshListView lv;
	// 服务端返回的数据保存至此
	private JSONArray data = new JSONArray();
	// 每次获取的数据条数
	private final int pageSize = 10;
	// 当前页数
	private int page = 1;
	// 布局填充器
	private LayoutInflater inflater;
	// 查询条件
	private String where_bh, where_dw, where_kssj, where_jssj;
	/**
	 * Runs on the main thread to end the pull-to-refresh animation; every request callback sends
	 * message 0 with a delay, so the finish label stays visible for a moment before the indicator
	 * closes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lv.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzsplist);

		// Extras the caller left out come back as null; XZSPSearchActivity's show-all button sends
		// none at all.
		where_bh = getIntent().getStringExtra("where_bh");
		where_dw = getIntent().getStringExtra("where_dw");
		where_kssj = getIntent().getStringExtra("where_kssj");
		where_jssj = getIntent().getStringExtra("where_jssj");

		// Because of this normalising, every query parameter below is always sent, as an empty
		// filter when the caller gave no value or the literal string "null".
		where_bh = checkString(where_bh);
		where_dw = checkString(where_dw);
		where_kssj = checkString(where_kssj);
		where_jssj = checkString(where_jssj);

		inflater = getLayoutInflater();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_xzsp);

		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				XZSPListActivity.this.finish();
			}
		});

		lv = (PullToRefreshListView) findViewById(R.id.lv_xzsplist);
		lv.getLoadingLayoutProxy().setProgressDrawable(getResources().getDrawable(R.drawable.list_circle_progessbar));
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}
		});
		lv.demo();
		// The first page is loaded right away, without waiting for the user to pull.
		refresh();
	}

	/**
	 * 刷新列表数据
	 * 
	 */
	private void refresh() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "xzspList");
		// A refresh always asks for page 1 and, on success, replaces the whole data array rather
		// than appending to it.
		ps.put("currentPage", "1");
		ps.put("pageSize", String.valueOf(pageSize));
		ps.put("xzsph", where_bh);
		ps.put("sqdw", where_dw);
		ps.put("sbkssj", where_kssj);
		ps.put("sbjssj", where_jssj);

		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/xzspService.aspx", ps, new AjaxCallBack<String>() {
			private long oldTime;

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(XZSPListActivity.this, R.string.xzsp_no_data, Toast.LENGTH_SHORT).show();
				// page is reset even on failure, so the next pull-up asks for page 2 again;
				// pull-up stays off until the next refresh starts.
				page = 1;
				lv.setMode(Mode.PULL_FROM_START);
				lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.update_fail));
				// A request that ends within one second of onStart waits 1000 ms before closing
				// the indicator, and a slower one closes after 1 ms; e.g. a reply after 300 ms
				// closes about 1300 ms after the start.
				int delay = (System.currentTimeMillis() - oldTime <= 1000) ? 1000 : 1;
				handler.sendEmptyMessageDelayed(0, delay);
			}

			public void onStart() {
				super.onStart();
				oldTime = System.currentTimeMillis();
				// Pull-up loading is re-enabled at the start of each refresh; the success or
				// failure handler may turn it off again.
				lv.setMode(Mode.BOTH);
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				page = 1;

				// 解析服务端返回数据
				try {
					// A body that is not a JSON array leaves the previous data in place, and the
					// exception is reported through Crash.
					data = new JSONArray(t);

					// 设置服务端返回的数据
					if (lv.getRefreshableView().getAdapter() == null) {
						lv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					Crash.postException(e);
				}

				// 返回的数据不足一页，不需要再继续查询
				if (data.length() < pageSize) {
					lv.setMode(Mode.PULL_FROM_START);
				}

				int delay = (System.currentTimeMillis() - oldTime > 1000) ? 1 : 1000;
				lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.update_success));
				handler.sendEmptyMessageDelayed(0, delay);

				// An empty result still completes the refresh normally; only this toast tells the
				// user nothing matched.
				if (data.length() <= 0) {
					Toast.makeText(XZSPListActivity.this, R.string.xzsp_no_data, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "xzspList");
		// page is pre-incremented so the request asks for the page after the last one loaded, e.g.
		// 2 right after a refresh; the failure handler steps it back.
		ps.put("currentPage", String.valueOf(++page));
		ps.put("pageSize", String.valueOf(pageSize));
		ps.put("xzsph", where_bh);
		ps.put("sqdw", where_dw);
		ps.put("sbkssj", where_kssj);
		ps.put("sbjssj", where_jssj);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/xzspService.aspx", ps, new AjaxCallBack<String>() {
			private long oldTime;

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Undoing the increment lets the next pull-up retry the same page.
				page--;
				dialogDismiss();
				lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.loading_fail));
				int delay = (System.currentTimeMillis() - oldTime > 1000) ? 1 : 1000;
				handler.sendEmptyMessageDelayed(0, delay);
			}

			public void onStart() {
				super.onStart();
				oldTime = System.currentTimeMillis();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONArray temp = new JSONArray(t);
					// A short page marks the end of the results, so further pull-up loading is
					// turned off.
					if (temp.length() < pageSize) {
						lv.setMode(Mode.PULL_FROM_START);
					}
					for (int i = 0; i < temp.length(); i++) {
						// Rows are appended in server order after the existing ones; a parse
						// failure partway through keeps the rows already appended.
						data.put(temp.getJSONObject(i));
					}

					if (lv.getRefreshableView().getAdapter() == null) {
						lv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Crash.postException(e);
				}
				int delay = (System.currentTimeMillis() - oldTime > 1000) ? 1 : 1000;
				lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.loading_success));
				handler.sendEmptyMessageDelayed(0, delay);
			}

		});
	}

	/**
	 * ListView的Adapter对象
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		// Each row is inflated anew and bound to the record at the same position in data; a
		// missing key throws JSONException, which is reported, and the row keeps whatever text was
		// set before the failure.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressLint("InflateParams")
			View v = inflater.inflate(R.layout.xzsplist_item, null);
			try {
				final JSONObject json = data.getJSONObject(position);

				TextView tv_title = (TextView) v.findViewById(R.id.tv_xzspitem_title);
				TextView tv_info = (TextView) v.findViewById(R.id.tv_xzspitem_info);
				tv_title.setText(json.getString("APPLY_ITEM_NAME"));
				tv_info.setText(json.getString("EP_NAME") + "  " + json.getString("APPLY_STATUS") + "  "
						+ json.getString("CREATE_TIME"));

				RippleView rl = (RippleView) v.findViewById(R.id.rv_xzsplist);
				rl.setId(position);
				rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The record's nested fileList and detailList arrays are passed as JSON
						// strings; if any key is missing, the extras set so far are kept and the
						// detail screen is still started.
						Intent intent = new Intent(XZSPListActivity.this, XZSPDetailActivity.class);
						try {
							intent.putExtra("BUSSINESS_CODE", json.getString("BUSSINESS_CODE"));
							intent.putExtra("APPLY_ITEM_NAME", json.getString("APPLY_ITEM_NAME"));
							intent.putExtra("APPLY_STATUS", json.getString("APPLY_STATUS"));
							intent.putExtra("CREATE_TIME", json.getString("CREATE_TIME"));
							intent.putExtra("EP_NAME", json.getString("EP_NAME"));
							intent.putExtra("fileList", json.getJSONArray("fileList").toString());
							intent.putExtra("detailList", json.getJSONArray("detailList").toString());
						} catch (JSONException e) {
							Crash.postException(e);
						}
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				Crash.postException(e);
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The count follows data directly, so appending in loadMoreData and calling
			// notifyDataSetChanged is enough to show the new rows.
			return data.length();
		}
	}; // END ListView的Adapter对象

	/**
	 * 查询参数非空判断
	 * 
	 * @param s 待判断的字符串
	 * @return s为null或"null"时返回""，否则返回s
	 */
	private String checkString(String s) {
		return (s == null) ? "" : ((s.equals("null")) ? "" : s);
	}
}
