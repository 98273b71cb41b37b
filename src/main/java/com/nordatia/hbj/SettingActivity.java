/*
 * Lets a signed-in user change app preferences in the "config" SharedPreferences, clear the cache
 * folder, open related screens, and bind or unbind a QQ account. onCreate parses the stored
 * "account" JSON into user and hides the QQ row when there is no account or its login name is
 * empty. The push and GPS switches write the booleans "ts" and "gps", which default to true; "ts"
 * also registers or unregisters XGPushManager push. Binding runs as QQ login, then checkOnlyQQ
 * with the openid, then updateQQ. Unbinding calls updateQQ("null") directly, and a successful
 * update rewrites "account" and closes the screen. Cache clearing runs in CleanTask off the main
 * thread.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.nordatia.compoment.explosion.ExplosionField;
import com.nordatia.compoment.material.Switch;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.share.MyQQShare;
import com.nordatia.hbj.util.Constants;
import com.nordatia.hbj.util.DataCleanManager;
import com.nordatia.hbj.util.FileSizeUtil;
import com.nordatia.hbj.view.listdialog.ListDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences sprefs;
	private ExplosionField mExplosionField;
	/**
	 * Stays null when no account is stored or its JSON fails to parse. The QQ label code in
	 * onCreate checks for that.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mExplosionField = ExplosionField.attach2Window(this);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		String info = sprefs.getString("account", "");
		if (info.equals("")) {
			findViewById(R.id.rl_qq).setVisibility(View.GONE);
		} else {
			try {
				user = User.getUserByJson(new JSONObject(info));
				// An account with an empty login name also hides the QQ row, since updateQQ sends
				// the login name as "tel".
				if (user.getLoginName().equals("")) {
					findViewById(R.id.rl_qq).setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				Crash.postException(e);
			}
		}
		final TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_setting);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		findViewById(R.id.rv_first_page).setOnClickListener(this);
		findViewById(R.id.rv_clean).setOnClickListener(this);
		findViewById(R.id.rv_bg_img).setOnClickListener(this);
		findViewById(R.id.rv_yj).setOnClickListener(this);
		findViewById(R.id.rv_jc).setOnClickListener(this);
		findViewById(R.id.rv_about).setOnClickListener(this);
		findViewById(R.id.tv_setting_qq_action).setOnClickListener(this);
		Switch switcher_ts = (Switch) findViewById(R.id.switcher_ts);
		switcher_ts.setChecked(sprefs.getBoolean("ts", true));
		switcher_ts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = sprefs.edit();
				if (isChecked) {
					// Push is switched before the flag is written. commit() writes the flag
					// synchronously.
					XGPushManager.registerPush(getApplicationContext());
				} else {
					XGPushManager.unregisterPush(getApplicationContext());
				}
				e.putBoolean("ts", isChecked);
				e.commit();
			}
		});
		Switch switcher_gps = (Switch) findViewById(R.id.switcher_gps);
		switcher_gps.setChecked(sprefs.getBoolean("gps", true));
		switcher_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor e = sprefs.edit();
				e.putBoolean("gps", isChecked);
				e.commit();
			}
		});
		// The string "0B" means nothing is cached; the clean case in onClick uses the same test.
		// If nothing is cached, the text view keeps its layout text.
		String cache = FileSizeUtil.getAutoFileOrFilesSize(Constants.rootPath);
		if (!cache.equals("0B")) {
			((TextView) findViewById(R.id.tv_setting_cache)).setText(getResources()
					.getString(R.string.setting_used) + cache);
		}
		((TextView) findViewById(R.id.tv_setting_first_page)).setText(sprefs
				.getString("first_page", getResources().getString(R.string.menue1)));
		if (user != null) {
			// Null, empty and the literal text "null" all count as unbound. This matches
			// updateQQ("null"), which unbinds.
			if (user.getQq() == null || user.getQq().equals("")
					|| user.getQq().equals("null")) {
				((TextView) findViewById(R.id.tv_setting_qq_action)).setText(R.string.setting_qq_bd);
			} else {
				((TextView) findViewById(R.id.tv_setting_qq_action))
						.setText(R.string.setting_qq_jcbd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_first_page:
			Resources res = getResources();
			// The chosen position is stored as "first_page_num", so the order here fixes the
			// mapping: menue1 through menue4 become 0 through 3.
			final String[] data = { res.getString(R.string.menue1),
					res.getString(R.string.menue2),
					res.getString(R.string.menue3),
					res.getString(R.string.menue4) };
			ListDialog dialog = new ListDialog(SettingActivity.this, data);
			dialog.setTitle(getResources().getString(
					R.string.setting_title_firstpage));
			dialog.setClickListener(new ListDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					SharedPreferences.Editor e = sprefs.edit();
					// Both the index and the label are saved; onCreate shows the label, while the
					// index carries the choice as a number.
					e.putInt("first_page_num", position);
					e.putString("first_page", data[position]);
					e.commit();
					TextView tv = (TextView) findViewById(R.id.tv_setting_first_page);
					tv.setText(data[position]);
				}
			});
			dialog.show();
			break;
		case R.id.rv_clean:
			// The folder is measured again at click time, so a clean done since onCreate is taken
			// into account.
			if (FileSizeUtil.getAutoFileOrFilesSize(Constants.rootPath).equals(
					"0B")) {
				Toast.makeText(this, R.string.setting_clean_no,
						Toast.LENGTH_SHORT).show();
				break;
			}
			showAlertDialog(
					getResources().getString(R.string.tip),
					getResources().getString(R.string.setting_clean_tip),
					new MyDialogListener() {

						@Override
						public void onClick() {
							// The task starts only from the confirm action of the alert dialog.
							new CleanTask().execute();
						}
					});
			break;

		case R.id.rv_bg_img:
			startActivity(new Intent(this, BgImgActivity.class));
			break;
		case R.id.rv_yj:
			startActivity(new Intent(this, AdviceActivity.class));
			break;
		case R.id.rv_jc:
			startActivity(new Intent(this, LeadActivity.class).putExtra("from_setting", true));
			break;
		case R.id.rv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.tv_action1:
			finish();
			break;
		case R.id.tv_setting_qq_action:
			// Same unbound test as in onCreate: unbound starts a QQ login, while bound sends
			// "null" to unbind.
			if (user.getQq() == null || user.getQq().equals("")
					|| user.getQq().equals("null")) {
				IUiListener listener = new IUiListener() {
					@Override
					public void onError(UiError e) {
					}

					@Override
					public void onComplete(Object response) {
						// The openid comes from MyQQShare's stored login info rather than from
						// response. A missing "openid" key is reported through Crash and nothing
						// is sent.
						MyQQShare m = MyQQShare.getInstance(SettingActivity.this);
						JSONObject jo = m.getLoginInfo();
						try {
							checkOnlyQQ(jo.getString("openid"));
						} catch (JSONException e) {
							Crash.postException(e);
						}
					}

					@Override
					public void onCancel() {
					}
				};
				MyQQShare.getInstance(this).QQLogin(listener);
			} else {
				updateQQ("null");
			}
			break;
		}
	}

	/**
	 * 更新qq
	 */
	private void updateQQ(final String qq) {
		// Sends the account's login name as "tel" with the new qq value. A qq value of "null"
		// selects the unbind success and failure messages.
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "XGYHXX");
		ps.put("tel", user.getLoginName());
		ps.put("qq", qq);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(
						SettingActivity.this,
						(qq.equals("null") ? R.string.setting_qq_jcbd_fail
								: R.string.setting_qq_bd_fail),
						Toast.LENGTH_SHORT).show();
				dialogDismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress(R.string.submitting);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					JSONArray ja = jo.getJSONArray("list");
					JSONObject result = ja.getJSONObject(0);
					if (result.getString("result").equals("true")) {
						// A new User is built from the response and stored as the account; the
						// field user is left as it was, since the activity finishes right after.
						User user = new User();
						user.setInfo(result);
						Toast.makeText(
								SettingActivity.this,
								(qq.equals("null") ? R.string.setting_qq_jcbd_succuss
										: R.string.setting_qq_bd_succuss),
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor e = sprefs.edit();
						e.putString("account", user.toString());
						e.commit();
						// The label shows the bind or unbind action according to the value just
						// sent.
						if (qq.equals("") || qq.equals("null")) {
							((TextView) findViewById(R.id.tv_setting_qq_action))
									.setText(R.string.setting_qq_bd);
						} else {
							((TextView) findViewById(R.id.tv_setting_qq_action))
									.setText(R.string.setting_qq_jcbd);
						}
						SettingActivity.this.finish();
					} else {
						Toast.makeText(
								SettingActivity.this,
								(qq.equals("null") ? R.string.setting_qq_jcbd_fail
										: R.string.setting_qq_bd_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Crash.postException(e);
				}
				// Runs after the success branch, the refusal branch and JSON errors, so the dialog
				// from onStart always closes here.
				dialogDismiss();
			}
		});
	}

	/**
	 * 检查qq是否唯一
	 */
	private void checkOnlyQQ(final String qq) {
		// Asks the server how many accounts already use this qq, reading "result" as an int. Only
		// a count of 0 goes on to updateQQ, which shows its own progress dialog. A network failure
		// shows the no-network toast.
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "SFCZQQ");
		ps.put("qq", qq);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SettingActivity.this, R.string.no_net,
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
					JSONObject jo = new JSONObject(t);
					JSONArray ja = jo.getJSONArray("list");
					JSONObject result = ja.getJSONObject(0);
					int count = result.getInt("result");
					if (count == 0) {
						updateQQ(qq);
					} else {
						Toast.makeText(SettingActivity.this,
								R.string.setting_qq_bd_not_only,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Crash.postException(e);
				}
			}
		});
	}

	/**
	 * doInBackground always returns true, so onPostExecute always runs its success branch and
	 * closes the dialog that onPreExecute opened.
	 */
	private class CleanTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			DataCleanManager.cleanCustomCache(Constants.rootPath);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				TextView tv = (TextView) findViewById(R.id.tv_setting_cache);
				// Plays the ExplosionField effect, attached to the window in onCreate, on the
				// cache size text.
				mExplosionField.explode(tv);
				Toast.makeText(SettingActivity.this,
						R.string.setting_clean_success, Toast.LENGTH_SHORT)
						.show();
				dialogDismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress(R.string.setting_cleanning);
		}
	}
}
