/*
 * Shows the About screen with a back action and appends the app's versionName to the version label
 * text.
 */
package com.nordatia.hbj;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordatia.hbj.crash.Crash;

/**
 * 关于：版本号和环保局的信息。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_title_about);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// Looks up this app's own package; if NameNotFoundException is still raised, it is
			// reported through Crash and the label keeps its layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_about_version)).setText(getResources().getString(
					R.string.setting_version) + version);
		} catch (PackageManager.NameNotFoundException e) {
			Crash.postException(e);
		}
	}
}
