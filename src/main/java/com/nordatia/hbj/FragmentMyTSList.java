/*
 * Shows a pull-to-refresh list of records fetched from the server for the account saved on the
 * device, where tapping a row opens TSDetailActivity with that record's fields. Each time the
 * fragment becomes visible, onHiddenChanged parses the saved account into user and calls refresh.
 * refresh posts a SEARCH request with the user's id, and its "Head" array replaces data. The
 * adapter reads data directly, so it always shows the latest array. Every request ends by sending
 * message 0 to handler, which stops the refresh animation. onCreateView must run before the other
 * methods, because they all use lv and inflater.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.view.rippleview.RippleView;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyTSList extends BaseFragment{

	private PullToRefreshListView lv;
	private LayoutInflater inflater;
	/**
	 * Shared by the request callbacks and the adapter: refresh replaces it, loadMoreData appends
	 * to it. It starts empty in onCreateView, so getCount returns 0 until a reply arrives.
	 */
	private JSONArray data;

	/**
	 * Stays null until onHiddenChanged parses a saved account; while it is null, refresh sends no
	 * request.
	 */
	private User user;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				lv.onRefreshComplete();
				break;
			}
		};
	};
	@SuppressLint("InflateParams")
    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tslist, null);
		// Reset on each view creation, so a recreated view starts with an empty list and not rows
		// left from an earlier view.
		data = new JSONArray();
		this.inflater = inflater;
		lv = (PullToRefreshListView) view.findViewById(R.id.lv_tslist);
		// Only pull-down is enabled, so only onPullDownToRefresh starts a load.
		lv.setMode(Mode.PULL_FROM_START);
		lv.getLoadingLayoutProxy().setProgressDrawable(getResources().getDrawable(R.drawable.list_circle_progessbar));
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		return view;
	}
	private void refresh() {
		// Without a user, the animation is ended at once so the spinner does not stay on screen.
		if(user!=null){
			String tsId = user.getTsUserId();
			FinalHttp fh = new FinalHttp();
			AjaxParams ps = new AjaxParams();
			ps.put("Type", "SEARCH");
			ps.put("reg_user_id", tsId);
			fh.post(Constants.SERVER + "/zhhb/zhhbInterface/tsbd.aspx", ps, new AjaxCallBack<String>() {
				// Set in onStart and read on completion to measure how long the request took.
				private long oldTime;
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Swallows exceptions such as getResources failing after the fragment has been
					// detached.
					try {
						lv.setMode(Mode.PULL_FROM_START);
						lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.update_fail));
						// If the request took more than 1000 ms, the animation ends after 1 ms;
						// otherwise it ends after a further 1000 ms. For example, a 300 ms reply
						// keeps the spinner up until about 1300 ms, and a 1500 ms reply ends it
						// almost at once.
						long delay = System.currentTimeMillis() - oldTime > 1000 ? 1 : 1000;
						handler.sendEmptyMessageDelayed(0, delay);
					} catch (Exception e) {
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					oldTime = System.currentTimeMillis();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// The reply can arrive after the fragment has left its activity, and
					// getResources would then throw.
					if (isAdded()) {
						try {
							JSONObject json = new JSONObject(content);
							// Replaces the whole list. If the parse fails before this point, data
							// keeps its previous rows.
							data = json.getJSONArray("Head");
							// The first successful reply attaches the adapter, and later replies
							// only notify it.
							if (lv.getRefreshableView().getAdapter() == null) {
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							if (data.length() < 10) {
								lv.setMode(Mode.PULL_FROM_START);
							}
							long delay = System.currentTimeMillis() - oldTime > 1000 ? 1 : 1000;
							lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.update_success));
							handler.sendEmptyMessageDelayed(0, delay);
						} catch (JSONException e) {
							// A malformed reply is reported and the failure label shown, and the
							// animation ends with no delay.
							Crash.postException(e);
							lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.update_fail));
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			});
		} else {
			handler.sendEmptyMessage(0);
		}
	}
	@SuppressWarnings("unused")
    private void loadMoreData() {
        // Appends the next reply's rows instead of replacing them. It needs user to be non-null
        // and sends nothing when the id is empty.
        String tsId = user.getTsUserId();
        if(!tsId.equals("")){
			FinalHttp fh = new FinalHttp();
			AjaxParams ps = new AjaxParams();
			ps.put("Type", "SEARCH");
			ps.put("reg_user_id", tsId);
			fh.post(Constants.SERVER + "/zhhb/zhhbInterface/tsbd.aspx", ps, new AjaxCallBack<String>() {
				private long oldTime;
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						dialogDismiss();
						lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.loading_fail));
						long delay = System.currentTimeMillis() - oldTime > 1000 ? 1 : 1000;
						handler.sendEmptyMessageDelayed(0, delay);
					} catch (Exception e) {
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					oldTime = System.currentTimeMillis();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if (isAdded()) {
						try {
							JSONObject json = new JSONObject(content);
							JSONArray temp = json.getJSONArray("Head");
							if (temp.length() < 10) {
								lv.setMode(Mode.PULL_FROM_START);
							}
							// Copies each row into data. For example, 10 existing rows plus a
							// 4-row reply give 14 rows.
							for (int i = 0; i < temp.length(); i++) {
								data.put(temp.getJSONObject(i));
							}
							if (lv.getRefreshableView().getAdapter() == null) {
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							long delay = System.currentTimeMillis() - oldTime > 1000 ? 1 : 1000;
							lv.getLoadingLayoutProxy().setFinishLable(getResources().getString(R.string.loading_success));
							handler.sendEmptyMessageDelayed(0, delay);
						} catch (JSONException e) {
							Crash.postException(e);
						} catch (Exception e) {
						}
					}
				}
			});
        }
    }
    /**
     * getItem and getItemId return placeholders. Each getView call inflates a fresh row and
     * ignores convertView, so every row is rebuilt when it scrolls into view.
     */
    private BaseAdapter adapter = new BaseAdapter(){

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
			View v = inflater.inflate(R.layout.tslist_item, null);
			try {
				// Needs the keys title, state, isOpen and created_time. A missing key throws, the
				// error is reported, and the row is returned partly filled.
				final JSONObject json = data.getJSONObject(position);
				TextView tv_title = (TextView) v.findViewById(R.id.tv_tsitem_title);
				TextView tv_info = (TextView) v.findViewById(R.id.tv_tsitem_info);
				tv_title.setText(json.getString("title"));
				tv_info.setText(json.getString("state") + "  "+json.getString("isOpen") + "  "
						+ json.getString("created_time"));
				RippleView rl = (RippleView) v.findViewById(R.id.rv_tslist);
				// The row's RippleView takes the list position as its view id.
				rl.setId(position);
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getActivity(), TSDetailActivity.class);
						// A missing key stops the remaining extras from being added, but the
						// activity is still started, with whatever extras were set before the
						// failure.
						try {
							i.putExtra("serial_number", json.getString("serial_number"));
							i.putExtra("created_time", json.getString("created_time"));
							i.putExtra("title", json.getString("title"));
							i.putExtra("info", json.getString("info"));
							i.putExtra("reply_time", json.getString("reply_time"));
							i.putExtra("reply", json.getString("reply"));
							i.putExtra("isOpen", json.getString("isOpen"));
							i.putExtra("imgs", json.getString("chy_imgUrl"));
							i.putExtra("img_path", json.getString("preAddress"));
						} catch (JSONException e) {
							Crash.postException(e);
						}
						startActivity(i);
					}
				});
			} catch (JSONException e) {
				Crash.postException(e);
			}
			return v;
		}
    	
    };
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if(!hidden){
    		// The account is re-read each time the fragment is shown, so a login or logout made
    		// elsewhere is picked up. An absent or unparsable account throws JSONException, which
    		// is reported, and user keeps its previous value.
    		SharedPreferences sprefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
			try {
				user = User.getUserByJson(new JSONObject(sprefs.getString("account", "")));
			} catch (JSONException e) {
				Crash.postException(e);
			}
			lv.demo();
			refresh();
    	}
    }
}
