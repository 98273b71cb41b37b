/*
 * Lets the logged-in user change their display name. The stored account JSON is parsed into a User
 * on create, and its name prefills the text field. The submit button posts the new name together
 * with the user's login name. On a "true" result the record returned by the server replaces the
 * stored account, so later reads of "account" see the new name.
 */
package com.nordatia.hbj;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.view.editview.MaterialTextField;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickNameActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private MaterialTextField et;
	private SharedPreferences sprefs;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		String info = sprefs.getString("account", "");
		try {
			// The parsed user is needed both to prefill the field and for the login name sent on
			// submit.
			user = User.getUserByJson(new JSONObject(info));
		} catch (JSONException e) {
			Crash.postException(e);
		}
		((TextView) findViewById(R.id.tv_title))
		.setText(R.string.account_update_nickname);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		findViewById(R.id.btn_update_nickname).setOnClickListener(this);
		et = (MaterialTextField) findViewById(R.id.et_update_nickname);
		et.setText(user.getName());
	}
	
	private void updateNickName(String nickName) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		// Request type XGYHXX, with the login name in tel to identify the account and the new
		// value in name.
		ps.put("type", "XGYHXX");
		ps.put("tel", user.getLoginName());
		ps.put("name", nickName);
		// onStart shows the progress dialog before the request runs; each callback below closes it
		// again.
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(UpdateNickNameActivity.this,
						R.string.account_update_nickname_fail, Toast.LENGTH_SHORT)
						.show();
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
					// The reply is expected as an object whose "list" array holds the result
					// record. Only element 0 is read.
					JSONObject result = new JSONObject(t).getJSONArray("list")
							.getJSONObject(0);
					if (result.getString("result").equals("true")) {
						// A new User is built from the returned record rather than editing the old
						// one, so the stored account becomes whatever the server sent back.
						User user = new User();
						user.setInfo(result);
						Toast.makeText(
								UpdateNickNameActivity.this,
								R.string.account_update_nickname_success,
								Toast.LENGTH_SHORT).show();
						Editor e = sprefs.edit();
						e.putString("account", user.toString());
						e.commit();
						finish();
					} else {
						Toast.makeText(UpdateNickNameActivity.this,
								R.string.account_update_nickname_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Crash.postException(e);
				}
				// Runs after both the success and the failure branch and after a parse error, so
				// the progress dialog is closed in each case.
				dialogDismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action1:
			finish();
			break;
		case R.id.btn_update_nickname:
			// Empty input only shows a hint toast; no request is sent.
			if (et.getEditableText().toString().equals(""))
				Toast.makeText(UpdateNickNameActivity.this,
						R.string.account_update_nickname_hint, Toast.LENGTH_SHORT)
						.show();
			else
				updateNickName(et.getEditableText().toString());
			break;
		}
	}


}
