/*
 * Collects a name, an ID card number and an e-mail address, which must all be non-empty, and posts
 * them with one of two request types chosen by the intent. With "isOther" set to true, it
 * registers a new account ("ZC") from the name, phone, password, photo and QQ extras, using the
 * phone number as the login name. Otherwise it updates the user named by the "loginname" extra
 * ("XGYHXX"). On a "true" result, the returned record is saved as the "account" entry in the
 * "config" prefs and the complaint screen opens.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：姓名、身份证号、邮箱。extra "loginname"：修改该用户（XGYHXX）；
 * extra "isOther"：QQ用户（name, qq, photoUrl, tel, psd）注册（ZC）。成功后保存账号，进入投诉。
 */
public class PersonIdentityActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences sprefs;
	private EditText et_name, et_sfz, et_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_identity);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.person_identity);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_person_name);
		et_sfz = (EditText) findViewById(R.id.et_person_sfz);
		et_email = (EditText) findViewById(R.id.et_person_email);
		findViewById(R.id.pb_person_do).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_action1) {
			finish();
			return;
		}
		String name = et_name.getText().toString();
		String sfz = et_sfz.getText().toString();
		String email = et_email.getText().toString();
		// Checks run in field order and stop at the first empty field; the text is not trimmed, so
		// a field holding only spaces passes.
		if (name.equals(""))
			Toast.makeText(this, R.string.update_no_username, Toast.LENGTH_SHORT).show();
		else if (sfz.equals(""))
			Toast.makeText(this, R.string.update_no_idcard, Toast.LENGTH_SHORT).show();
		else if (email.equals(""))
			Toast.makeText(this, R.string.update_no_email, Toast.LENGTH_SHORT).show();
		else
			submit(name, sfz, email);
	}

	private void submit(String name, String sfz, String email) {
		Intent intent = getIntent();
		AjaxParams ps = new AjaxParams();
		if (intent.getBooleanExtra("isOther", false)) {
			// The phone number is sent both as "loginname" and as "tel".
			String tel = intent.getStringExtra("tel");
			ps.put("type", "ZC");
			ps.put("name", intent.getStringExtra("name"));
			ps.put("loginname", tel);
			ps.put("password", intent.getStringExtra("psd"));
			ps.put("tel", tel);
			ps.put("imgid", intent.getStringExtra("photoUrl"));
			ps.put("qq", intent.getStringExtra("qq"));
		} else {
			ps.put("type", "XGYHXX");
			// For an update, the login name is sent under "tel", and no "loginname" parameter is
			// added.
			ps.put("tel", intent.getStringExtra("loginname"));
		}
		// These three fields are sent with both request types.
		ps.put("username", name);
		ps.put("IDcards", sfz);
		ps.put("email", email);
		new FinalHttp().post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialogDismiss();
						Toast.makeText(PersonIdentityActivity.this, R.string.no_net,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgress(R.string.updateing_user);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialogDismiss();
						try {
							JSONObject result = new JSONObject(t).getJSONArray("list")
									.getJSONObject(0);
							if (result.getString("result").equals("true")) {
								User user = new User();
								// The saved entry is whatever User.toString produces from the
								// server's first list element, and it replaces any earlier
								// account; AccountActivity, AdviceActivity and TSActivity read it
								// back with User.getUserByJson.
								user.setInfo(result);
								SharedPreferences.Editor e = sprefs.edit();
								e.putString("account", user.toString());
								e.commit();
								Toast.makeText(PersonIdentityActivity.this,
										R.string.update_user_success, Toast.LENGTH_SHORT).show();
								// TSActivity is started before this screen finishes, so going back
								// from the complaint screen skips this form.
								startActivity(new Intent(PersonIdentityActivity.this,
										TSActivity.class));
								finish();
								return;
							}
						} catch (JSONException e) {
							Crash.postException(e);
						}
						Toast.makeText(PersonIdentityActivity.this,
								R.string.update_user_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
