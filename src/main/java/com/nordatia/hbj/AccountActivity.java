/*
 * Shows the signed-in account, stored as JSON under "account" in the "config" prefs, and offers
 * nickname change, password change and logout. onResume reads that entry again each time the
 * screen returns, so changes made in the nickname and password screens appear here, and an emptied
 * entry closes the screen with RESULT_CANCELED. Logging out empties the entry and finishes with
 * the same result.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理：头像、昵称，修改昵称、修改密码，退出登录（结果码0，我的页面据此刷新）
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences sprefs;
	/**
	 * Parsed again on each onResume; it stays null if parsing has never succeeded, which onClick
	 * checks.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.account_title);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		findViewById(R.id.rv_account_nickname).setOnClickListener(this);
		findViewById(R.id.rv_account_psd).setOnClickListener(this);
		findViewById(R.id.btn_loginout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String info = sprefs.getString("account", "");
		if (info.equals("")) {// 修改密码后需重新登录
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			user = User.getUserByJson(new JSONObject(info));
		} catch (JSONException e) {
			Crash.postException(e);
			return;
		}
		((TextView) findViewById(R.id.tv_account_photo)).setText(user.getName());
		ImageView iv = (ImageView) findViewById(R.id.iv_account_photo);
		if (user.getPhotoUrl() == null || user.getPhotoUrl().equals("")) {
			iv.setImageResource(R.drawable.default_photo);
		} else {
			// The default photo is used as both the loading image and the failed-load image while
			// FinalBitmap fetches the URL.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
			FinalBitmap.create(this).display(iv, user.getPhotoUrl(), bitmap, bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action1:
			finish();
			break;
		case R.id.rv_account_nickname:
		case R.id.rv_account_psd:
			// QQ用户未绑定手机号时服务器上没有账号
			if (user == null || user.getLoginName() == null || user.getLoginName().equals("")) {
				Toast.makeText(this, R.string.account_update_no_completed, Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.rv_account_nickname) {
				startActivity(new Intent(this, UpdateNickNameActivity.class));
			} else {
				Intent i = new Intent(this, UpdatePSDActivity.class);
				i.putExtra("tel", user.getLoginName());
				startActivity(i);
			}
			break;
		case R.id.btn_loginout:
			SharedPreferences.Editor e = sprefs.edit();
			// The entry is set to "" rather than removed; onResume here and AdviceActivity both
			// treat "" as signed out.
			e.putString("account", "");
			e.commit();
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
