/*
 * Signs a user in, either with a login name and password or through QQ, and stores the result as a
 * serialized User under "account" in the "config" preferences. Password login posts to the server
 * and finishes on a "true" result. QQ login first saves a provisional user from the QQ profile,
 * then asks the server for the linked account and overwrites the entry when one is found. A
 * successful registration, launched for result, also closes this screen. Every path that closes
 * after signing in sets RESULT_CANCELED, so callers learn the outcome from the stored account, not
 * the result code.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.share.MyQQShare;
import com.nordatia.hbj.view.editview.MaterialTextField;
import com.nordatia.hbj.view.rippleview.RippleView;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private SharedPreferences sprefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.login);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		// 去注册
		RippleView btn_register = (RippleView) findViewById(R.id.btn_to_register);
		// 用户名
		final MaterialTextField et_name = (MaterialTextField) findViewById(R.id.et_login_name);
		final MaterialTextField et_password = (MaterialTextField) findViewById(R.id.et_login_password);
		TextView btn_login = (TextView) findViewById(R.id.btn_login);
		RippleView btn_qq_login = (RippleView) findViewById(R.id.btn_qq_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getEditableText().toString();
				String password = et_password.getEditableText().toString();
				// Empty fields are rejected locally with a toast, and a request is sent only when
				// both are non-empty; whitespace-only input still passes.
				if (name.equals(""))
					Toast.makeText(LoginActivity.this, R.string.login_no_name,
							Toast.LENGTH_SHORT).show();
				else if (password.equals(""))
					Toast.makeText(LoginActivity.this,
							R.string.login_no_password, Toast.LENGTH_SHORT)
							.show();
				else {
					login(name, password);
				}
			}
		});
		// QQ快捷登录
		btn_qq_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IUiListener listener = new IUiListener() {

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object obj) {
						// The listener's object is cast to JSONObject and read for "nickname" and
						// "figureurl_qq_1", while the openid comes from MyQQShare's stored login
						// info; a missing key throws JSONException, which is reported before
						// anything is committed.
						JSONObject json = (JSONObject) obj;
						JSONObject jo = MyQQShare.getInstance(LoginActivity.this).getLoginInfo();
						SharedPreferences.Editor e = sprefs.edit();
						User user = new User();
						try {
							user.setName(json.getString("nickname"));
							user.setUserName("");
							user.setLoginName("");
							user.setPhotoUrl(json.getString("figureurl_qq_1"));
							user.setQq(jo.getString("openid"));
							// Provisional account saved before the server lookup, with empty user
							// and login names; getQQUserInfo replaces it only if the server
							// recognises this openid.
							e.putString("account", user.toString());
							e.commit();
							getQQUserInfo(jo.getString("openid"));
						} catch (JSONException e1) {
							Crash.postException(e1);
						}
					}

					@Override
					public void onCancel() {

					}
				};
				// MyQQShare drives the QQ sign-in and reports back through the listener; the empty
				// onError and onCancel leave the screen open with nothing saved.
				MyQQShare.getInstance(LoginActivity.this).QQLogin(listener);
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				// Request code 0 is matched in onActivityResult, which closes this screen when
				// registration returns RESULT_OK.
				startActivityForResult(i, 0);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		findViewById(R.id.tv_login_forget_psd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(LoginActivity.this,
								UpdatePSDActivity.class);
						startActivity(i);
					}
				});
	}

	/**
	 * Posts type "DL" with the credentials; the reply's "list" array holds one object whose
	 * "result" string decides success.
	 */
	private void login(String loginname, String password) {

		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "DL");
		ps.put("loginname", loginname);
		ps.put("password", password);

		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx",
				ps, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(LoginActivity.this, R.string.no_net,
								Toast.LENGTH_SHORT).show();
						dialogDismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Progress is shown once the request starts and dismissed in both
						// onFailure and onSuccess.
						showProgress();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jb = new JSONObject(t);
							JSONObject result = jb.getJSONArray("list").getJSONObject(
									0);
							if (result.getString("result").equals("true")) {
								SharedPreferences.Editor e = sprefs.edit();
								User user = new User();
								user.setInfo(result);
								e.putString("account", user.toString());
								// commit writes synchronously, so the account is stored before
								// finish hands control back to the caller.
								e.commit();
								setResult(RESULT_CANCELED);
								finish();
							} else {
								Toast.makeText(LoginActivity.this,
										R.string.login_fail, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A malformed reply is reported and treated as a failed login.
							Crash.postException(e);
							Toast.makeText(LoginActivity.this,
									R.string.login_fail, Toast.LENGTH_SHORT)
									.show();
						}
						dialogDismiss();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the server account linked to a QQ openid with type "QQDL". The screen finishes
	 * after success, failure or an unparseable reply; only a "true" result replaces the
	 * provisional account saved in onComplete.
	 */
	private void getQQUserInfo(String qq) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "QQDL");
		ps.put("qq", qq);
		fh.post(
				Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx",
				ps, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						setResult(RESULT_CANCELED);
						finish();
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
							JSONObject result = jb.getJSONArray("list")
									.getJSONObject(0);
							if (result.getString("result").equals("true")) {
								User user = new User();
								user.setInfo(result);
								SharedPreferences.Editor e = sprefs.edit();
								e.putString("account", user.toString());
								e.commit();
							}
						} catch (JSONException e) {
							Crash.postException(e);
						}
						setResult(RESULT_CANCELED);
						finish();
					}
				});
	}
}
