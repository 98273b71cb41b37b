/*
 * Changes or recovers a password through an SMS code. Started with a "tel" extra, the number is
 * fixed. Without one, the phone field is shown, the title switches to password recovery, and the
 * number is read from that field on each click. The code button posts to the sendMessage endpoint;
 * on success it keeps the response body as the expected code, together with the number it was sent
 * to, and starts the countdown button. Submit checks the inputs in a fixed order before posting
 * the new password, and success clears the stored account so the next start requires a fresh
 * login.
 */
package com.nordatia.hbj;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.compoment.timebutton.TimeButton;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.editview.MaterialTextField;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePSDActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * The expected code, taken verbatim from the send-code response body; null until a send
	 * succeeds.
	 */
	private String yzm;
	/**
	 * Compared with tel on submit, so a code cannot be used for a number other than the one it was
	 * sent to.
	 */
	private String yzmTel;// 验证码发往的号码
	private String tel;
	private TimeButton tb;
	private MaterialTextField et_yzm, et_ps1, et_ps2, et_tel;
	private SharedPreferences sprefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_psd);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		tel = getIntent().getStringExtra("tel");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.account_update_psd);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		findViewById(R.id.btn_update_psd).setOnClickListener(this);
		tb = (TimeButton) findViewById(R.id.tb_update_psd_yz);
		tb.setOnClickListener(this);
		tb.onCreate(savedInstanceState);
		// The countdown length is passed as 60 * 1000 = 60000.
		tb.setTextBefore(getResources().getString(R.string.register_get_yzm))
				.setTextAfter(
						getResources().getString(R.string.register_get_yzm_lable))
				.setLenght(60 * 1000);
		et_tel = (MaterialTextField) findViewById(R.id.et_update_tel);
		et_yzm = (MaterialTextField) findViewById(R.id.et_update_psd_yz);
		et_ps1 = (MaterialTextField) findViewById(R.id.et_update_psd_pw1);
		et_ps2 = (MaterialTextField) findViewById(R.id.et_update_psd_pw2);
		if (tel == null || tel.equals("")) {//获取密码
			et_tel.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.account_update_find_psd);
		}
	}

	private void updatePsd(String psd) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "XGYHXX");
		ps.put("tel", tel);
		ps.put("password", psd);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(UpdatePSDActivity.this,
						R.string.account_update_psd_fail, Toast.LENGTH_SHORT)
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
					// A reply whose first list element has a result other than "true", or one that
					// does not parse, is routed through onFailure. The user then sees the same
					// failure toast and the dialog is closed.
					if (!new JSONObject(t).getJSONArray("list").getJSONObject(0)
							.getString("result").equals("true")) {
						onFailure(null, 0, t);
						return;
					}
				} catch (JSONException e) {
					onFailure(e, 0, t);
					return;
				}
				Editor e = sprefs.edit();
				// The account is cleared only after the server confirmed the change.
				e.putString("account", "");// 重置账号信息,下次进入系统需要登录
				e.commit();
				Toast.makeText(UpdatePSDActivity.this,
						R.string.account_update_psd_success, Toast.LENGTH_SHORT)
						.show();
				dialogDismiss();
				finish();
			}
		});
	}

	// 发送验证码
	private void sendMessage(final String tel) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("tel", tel);
		ps.put("type", "sendYzm");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/sendMessage.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed send only closes the progress dialog: no toast is shown, and yzm and
				// yzmTel keep any earlier values.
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
				// The whole response body is taken as the code, and the countdown starts only
				// after a successful send.
				yzm = t;
				yzmTel = tel;
				tb.start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tb_update_psd_yz:
			// In recovery mode the typed number overwrites tel on each click, so the latest field
			// value is the one used.
			if (et_tel.isShown())
				tel = et_tel.getEditableText().toString();
			if (tel == null || tel.equals(""))
				Toast.makeText(UpdatePSDActivity.this, R.string.register_no_tel,
						Toast.LENGTH_SHORT).show();
			else
				sendMessage(tel);
			break;
		case R.id.tv_action1:
			finish();
			break;
		case R.id.btn_update_psd:
			String user_yzm = et_yzm.getEditableText().toString();
			String ps1 = et_ps1.getEditableText().toString();
			String ps2 = et_ps2.getEditableText().toString();
			if (et_tel.isShown())
				tel = et_tel.getEditableText().toString();
			// Checks stop at the first failure, each with its own toast. Example: a code requested
			// for number A, followed by the field being edited to number B, fails the yzmTel
			// comparison and shows the code-error toast even if the typed code matches.
			if (tel == null || tel.equals(""))// 号码为空
				Toast.makeText(UpdatePSDActivity.this, R.string.register_no_tel,
						Toast.LENGTH_SHORT).show();
			else if (yzm == null || user_yzm.equals("")
					|| !user_yzm.equals(yzm) || !tel.equals(yzmTel))// 验证码为空、不正确或不是发往此号码的
				Toast.makeText(UpdatePSDActivity.this,
						R.string.register_yzm_error, Toast.LENGTH_SHORT).show();
			else if (ps1.equals("") || ps2.equals("")) // 密码为空
				Toast.makeText(UpdatePSDActivity.this,
						R.string.register_no_password, Toast.LENGTH_SHORT)
						.show();
			else if (!ps1.equals(ps2))// 两次密码不一致
				Toast.makeText(UpdatePSDActivity.this,
						R.string.register_password_no_equal, Toast.LENGTH_SHORT)
						.show();
			else if (!Utils.isSafePsd(ps1)) {
				// The strength rule lives in Utils.isSafePsd; a false result blocks the request.
				Toast.makeText(UpdatePSDActivity.this,
						R.string.register_psd_no_safe,
						Toast.LENGTH_SHORT).show();
			} else {// 上传资料
				updatePsd(ps1);
			}

			break;
		}
	}
}
