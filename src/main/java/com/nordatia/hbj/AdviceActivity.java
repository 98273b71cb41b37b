/*
 * Sends user feedback to the server. The send action in the title bar requires non-empty trimmed
 * content, then posts the title, the content and the current login name with type "YJFK". A
 * progress dialog covers the request. Success finishes the screen; a network failure, a result
 * other than "true" or unparsable JSON shows a failure toast and keeps the typed text.
 */
package com.nordatia.hbj;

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
 * 意见反馈：标题和内容发给服务器，内容不能为空。
 */
public class AdviceActivity extends BaseActivity {

	private EditText et_title;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_title_yjfk);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_send = (TextView) findViewById(R.id.tv_action2);
		tv_send.setText(R.string.send);
		tv_send.setVisibility(View.VISIBLE);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(AdviceActivity.this, R.string.setting_advice_no_content,
							Toast.LENGTH_SHORT).show();
				} else {
					submit(et_title.getText().toString().trim(), content);
				}
			}
		});
		// Looked up after the send listener is attached but before any click can run, so the
		// listener always sees them set.
		et_title = (EditText) findViewById(R.id.et_advice_title);
		et_content = (EditText) findViewById(R.id.et_advice);
	}

	private void submit(String title, String content) {
		// Stays "" when no account is stored or its JSON fails to parse, so feedback is still sent
		// without a signed-in user.
		String loginName = "";
		String info = getSharedPreferences("config", MODE_PRIVATE).getString("account", "");
		if (!info.equals("")) {
			try {
				loginName = User.getUserByJson(new JSONObject(info)).getLoginName();
			} catch (JSONException e) {
				Crash.postException(e);
			}
		}
		AjaxParams ps = new AjaxParams();
		ps.put("type", "YJFK");
		ps.put("loginname", loginName);
		ps.put("title", title);
		ps.put("content", content);
		new FinalHttp().post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress(R.string.submitting);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialogDismiss();
						Toast.makeText(AdviceActivity.this, R.string.submitting_fail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialogDismiss();
						try {
							// Expects a body like {"list":[{"result":"true"}]}; only the string
							// "true" in the first element counts as success. A missing key or an
							// empty list throws JSONException, which falls through to the failure
							// toast below.
							if (new JSONObject(t).getJSONArray("list").getJSONObject(0)
									.getString("result").equals("true")) {
								Toast.makeText(AdviceActivity.this, R.string.submitting_success,
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						} catch (JSONException e) {
							Crash.postException(e);
						}
						Toast.makeText(AdviceActivity.this, R.string.submitting_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
