/*
 * Hosts three fragments declared in the layout and shows exactly one at a time, following the tab
 * picked on a three-segment switcher: index 0 the tip page, 1 the public list and 2 the user's own
 * list. Tab 2 depends on the account JSON saved under "account" in the "config" preferences. When
 * there is no usable account, or its login name is empty, tab 2's fragment is not shown. Instead a
 * handler message puts the switcher back on the last shown tab (tracked in selected_fragment), and
 * a login dialog or the registration screen opens.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.nordatia.compoment.switcher.SegmentControl;
import com.nordatia.compoment.switcher.SegmentControl.OnSegmentControlClickListener;
import com.nordatia.hbj.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class TSListActivity extends BaseFragmentActivity {

	private SegmentControl switcher;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private SharedPreferences sprefs;
	/**
	 * Index of the tab whose fragment is visible. It is updated only after a show is committed, so
	 * the handler can move the switcher back to it when tab 2 is refused.
	 */
	private int selected_fragment = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tslist);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		fragmentManager = getSupportFragmentManager();
		final Fragment fragment_tstip = fragmentManager
				.findFragmentById(R.id.fragement_tstip);
		final Fragment fragment_myts = fragmentManager
				.findFragmentById(R.id.fragement_myts);
		final Fragment fragment_publicts = fragmentManager
				.findFragmentById(R.id.fragement_publicts);

		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switcher = (SegmentControl) findViewById(R.id.switcher);
		switcher.setText(getResources().getString(R.string.ts_switch_ts),
				getResources().getString(R.string.ts_switch_publicts),
				getResources().getString(R.string.ts_switch_myts));
		switcher.setVisibility(View.VISIBLE);
		switcher.setOnSegmentControlClickListener(new OnSegmentControlClickListener() {

			@Override
			public void onSegmentControlClick(int index) {
				// Every click starts by hiding all three fragments, but the transaction is
				// committed only together with a show. In the refused tab 2 paths it is never
				// committed, so the visible fragment stays as it was.
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(fragment_tstip).hide(fragment_myts)
						.hide(fragment_publicts);
				switch (index) {
				case 0:
					fragmentTransaction.show(fragment_tstip).commit();
					selected_fragment = 0;
					break;
				case 1:
					fragmentTransaction.show(fragment_publicts).commit();
					selected_fragment = 1;
					break;
				case 2:
					User user = null;
					try {
						// A parse failure is swallowed and leaves user null, which is handled the
						// same as having no stored account.
						user = User.getUserByJson(new JSONObject(
								sprefs.getString("account", "")));
					} catch (JSONException e) {
					}

					if (user == null) {
						handler.sendEmptyMessage(0);
						showLoginTip();
					} else {
						// An account with an empty login name goes to RegisterActivity with
						// isToComplete set, plus its name, qq and photo URL so that screen can be
						// prefilled.
						if (user.getLoginName().equals("")) {
							handler.sendEmptyMessage(0);
							Intent i = new Intent(TSListActivity.this,
									RegisterActivity.class);
							i.putExtra("isToComplete", true);
							i.putExtra("name", user.getName());
							i.putExtra("qq", user.getQq());
							i.putExtra("photoUrl", user.getPhotoUrl());
							startActivity(i);
						} else {
							fragmentTransaction.show(fragment_myts).commit();
							selected_fragment = 2;
						}
					}
					break;
				}
			}
		});
		// The initial state matches selected_fragment = 0: only the tip fragment is visible.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(fragment_tstip).hide(fragment_myts).hide(fragment_publicts);
		fragmentTransaction.show(fragment_tstip).commit();
	}

	/**
	 * Builds a non-cancelable dialog asking the user to log in. OK opens LoginActivity and then
	 * dismisses; cancel only dismisses. The custom layout is set on the window after show(), and
	 * its views are looked up from that window.
	 */
	private void showLoginTip() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_dialog_ok);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.tv_dialog_cancel);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_content);
		tv_content.setGravity(Gravity.NO_GRAVITY);
		tv_title.setText(R.string.tip);
		// The leading spaces indent the first line of the left-aligned text.
		tv_content.setText("     "
				+ getResources().getString(R.string.ts_tstip_dialog_content));
		tv_ok.setText(R.string.ok);
		tv_cancel.setText(R.string.cancel);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TSListActivity.this, LoginActivity.class);
				startActivity(i);
				dlg.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Message 0 moves the switcher's highlight back to selected_fragment. It is posted when tab 2
	 * was tapped but its fragment was not shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				switcher.setSelectedIndex(selected_fragment);
				break;
			}
		}
	};
}
