/*
 * Walks a phone-number signup through three layouts shown in turn, with the StepsView bar moved to
 * positions 0, 1 and 2 as each one appears. Step 1 posts the number to get a verification code.
 * Step 2 compares the typed code with the body the server returned, which is kept in the field
 * yzm. Step 3 checks the password twice. It then either posts the registration and stores the
 * returned account under "account" in the "config" preferences, or, when started with
 * isToComplete, forwards the number and password to PersonIdentityActivity.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.compoment.material.PaperButton;
import com.nordatia.compoment.stepview.StepsView;
import com.nordatia.compoment.timebutton.TimeButton;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.editview.MaterialTextField;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences sprefs;
	private MaterialTextField mt_tel;
	private MaterialTextField mt_yz;
	private MaterialTextField mt_pw1;
	private MaterialTextField mt_pw2;
	private TextView tv_tel;
	private TimeButton tb;
	private LinearLayout ll_step1;
	private LinearLayout ll_step2;
	private LinearLayout ll_step3;
	/**
	 * Filled only by a successful sendMessage. Because step 2 rejects empty input before
	 * comparing, the check cannot pass while this is still empty.
	 */
	private String yzm = "";
	private StepsView stepsView;
	private String[] lables;
	/**
	 * Read from the launching intent's "isToComplete" extra. When true, the title and third label
	 * change, and step 3 forwards data instead of calling register.
	 */
	private boolean isToComplete;// 是否填写基本数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		lables = getResources().getStringArray(R.array.register_labels);
		isToComplete = getIntent().getBooleanExtra("isToComplete", false);
		stepsView = (StepsView) findViewById(R.id.sv);
		// Position 0 marks the first step as current. sendMessage later moves the bar to 1 and a
		// correct code moves it to 2.
		stepsView.setLabels(lables)
				.setBarColorIndicator(
						getResources().getColor(R.color.divider_color))
				.setProgressColorIndicator(
						getResources().getColor(R.color.theme_color))
				.setLabelColorIndicator(
						getResources().getColor(R.color.theme_color))
				.setCompletedPosition(0).drawView();
		final TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.register);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_tel = (TextView) findViewById(R.id.tv_resister_tel);

		tb = (TimeButton) findViewById(R.id.tb_resister_yz);
		tb.setOnClickListener(this);
		tb.onCreate(savedInstanceState);
		tb.setTextBefore(
				getResources().getString(R.string.register_get_yzm))
				.setTextAfter(
						getResources().getString(
								R.string.register_get_yzm_lable))
				.setLenght(60 * 1000);
		ll_step1 = (LinearLayout) findViewById(R.id.ll_step1);
		ll_step2 = (LinearLayout) findViewById(R.id.ll_step2);
		ll_step3 = (LinearLayout) findViewById(R.id.ll_step3);
		mt_tel = (MaterialTextField) findViewById(R.id.et_resister_tel);
		mt_yz = (MaterialTextField) findViewById(R.id.et_resister_yz);
		mt_pw1 = (MaterialTextField) findViewById(R.id.et_resister_pw1);
		mt_pw2 = (MaterialTextField) findViewById(R.id.et_resister_pw2);
		PaperButton btn_step1 = (PaperButton) findViewById(R.id.btn_step1);
		PaperButton btn_step2 = (PaperButton) findViewById(R.id.btn_step2);
		PaperButton btn_step3 = (PaperButton) findViewById(R.id.btn_step3);
		btn_step1.setOnClickListener(this);
		btn_step2.setOnClickListener(this);
		btn_step3.setOnClickListener(this);

		// 如果QQ或者微信第一次登陆的话，提示填写内容
		if (isToComplete) {
			tv_title.setText(R.string.register_bdsj);
			btn_step3.setText(getResources().getString(R.string.register_bd));
			// Overwriting index 2 requires register_labels to hold at least three entries.
			// setLabels is called again so the bar picks up the changed text.
			lables[2] = getResources().getString(R.string.register_bd);
			stepsView.setLabels(lables);
		}

	}

	/**
	 * 注册,String name,String username,String loginname,String password,String
	 * tel,String imgid
	 */
	private void register(String name, String username, String loginname,
			String password, String tel, String imgid) {
		// onClick passes the phone number as name, loginname and tel, with username and imgid
		// empty. The "type" value picks the server action at the shared Default.aspx endpoint.
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "ZC");
		ps.put("name", name);
		ps.put("username", username);
		ps.put("loginname", loginname);
		ps.put("password", password);
		ps.put("tel", tel);
		ps.put("imgid", imgid);
		// Every field except the password is logged.
		Utils.log("name=" + name);
		Utils.log("username=" + username);
		Utils.log("loginname=" + loginname);
		Utils.log("tel" + tel);
		Utils.log("imgid" + imgid);
		// onStart shows the progress dialog, and both onFailure and onSuccess call dialogDismiss
		// to close it.
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialogDismiss();
				Utils.log("注册失败" + strMsg);
				Toast.makeText(RegisterActivity.this,
						R.string.register_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				Utils.log("开始注册=");
				showProgress(R.string.registering);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Utils.log("注册成功=" + t);
				try {
					JSONObject jo = new JSONObject(t);
					// The body must be an object whose "list" array holds a result object first;
					// only element 0 is read. Any "result" other than the exact string "true"
					// shows the failure toast and leaves the activity open.
					JSONObject result = jo.getJSONArray("list").getJSONObject(0);
					if (result.getString("result").equals("true")) {
						User user = new User();
						user.setInfo(result);
						Toast.makeText(RegisterActivity.this,
								R.string.register_success, Toast.LENGTH_SHORT)
								.show();
						SharedPreferences.Editor e = sprefs.edit();
						// The serialized user is stored under "account", the key SettingActivity
						// parses on create to decide whether to show the QQ row.
						e.putString("account", user.toString());
						e.commit();
						// RESULT_OK lets the calling screen know an account was created before
						// this one closes.
						RegisterActivity.this.setResult(RESULT_OK);
						RegisterActivity.this.finish();
					} else {
						Toast.makeText(RegisterActivity.this,
								R.string.register_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A body that is not JSON, or lacks "list" or "result", lands here, shows the
					// same failure toast and is reported through Crash.
					Toast.makeText(RegisterActivity.this,
							R.string.register_fail, Toast.LENGTH_SHORT).show();
					Crash.postException(e);
				}
				// Placed after the try/catch so the dialog closes on the success, refusal and
				// parse-error paths alike.
				dialogDismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read on every click because the send, resend and final step all use the current field
		// text.
		String tel = mt_tel.getEditableText().toString();
		switch (v.getId()) {
		case R.id.btn_step1:// 获取验证码
			if (tel.equals("")) {
				Toast.makeText(this, R.string.register_no_tel,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only this first send rejects an empty number; the resend case below posts whatever
			// the field holds.
			sendMessage(tel);
			break;
		case R.id.tb_resister_yz:// 再次获取
			sendMessage(tel);
			break;
		case R.id.btn_step2:// 提交验证
			String input_yzm = mt_yz.getEditableText().toString();
			if (input_yzm.equals("")) {
				Toast.makeText(RegisterActivity.this, R.string.register_no_yzm,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The typed code must equal the entire response body of the last send, exactly and
			// case-sensitively.
			if (yzm.equals(input_yzm)) {
				ll_step2.setVisibility(View.GONE);
				ll_step3.setVisibility(View.VISIBLE);
				stepsView.setCompletedPosition(2).drawView();
			} else {
				Toast.makeText(RegisterActivity.this,
						R.string.register_yzm_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_step3:// 注册
			String pw1 = mt_pw1.getEditableText().toString();
			String pw2 = mt_pw2.getEditableText().toString();
			if (pw1.equals("") || pw2.equals("")) {
				Toast.makeText(RegisterActivity.this,
						R.string.register_no_password, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!pw1.equals(pw2)) {
				Toast.makeText(RegisterActivity.this,
						R.string.register_password_no_equal, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Runs only after both fields are non-empty and equal; the strength rule itself lives
			// in Utils.isSafePsd.
			if (!Utils.isSafePsd(pw1)) {
				Toast.makeText(RegisterActivity.this,
						R.string.register_psd_no_safe, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (isToComplete) {// 如果是要完善数据
				// The "name", "qq" and "photoUrl" extras are passed straight through from this
				// activity's own intent. finish() removes this screen so back does not return to
				// it.
				Intent i = new Intent(this, PersonIdentityActivity.class);
				i.putExtra("isOther", true);
				i.putExtra("name", getIntent().getStringExtra("name"));
				i.putExtra("qq", getIntent().getStringExtra("qq"));
				i.putExtra("photoUrl", getIntent().getStringExtra("photoUrl"));
				i.putExtra("tel", tel);
				i.putExtra("psd", pw1);
				startActivity(i);
				finish();
			} else {
				// Example: phone "123" and password "abc" become register("123", "", "123", "abc",
				// "123", "").
				register(tel, "", tel, pw1, tel, "");
			}
			break;
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param tel
	 */
	private void sendMessage(final String tel) {
		// Posts the number with type "sendYzm" to a separate endpoint. On failure the dialog
		// closes with no message, and the screen stays on step 1.
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("tel", tel);
		ps.put("type", "sendYzm");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/sendMessage.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialogDismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress(R.string.register_sending_yzm);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialogDismiss();
				// The raw body is stored as the expected code without any parsing.
				yzm = t;
				// Shows the number the code was sent to on the step 2 layout.
				tv_tel.setText(tel);
				tb.start();
				ll_step1.setVisibility(View.GONE);
				ll_step2.setVisibility(View.VISIBLE);
				stepsView.setCompletedPosition(1).drawView();
			}
		});
	}
}
