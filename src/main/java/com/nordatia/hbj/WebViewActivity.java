package com.nordatia.hbj;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of extra "url" in a WebView. With extra "isShowTitleBar" a title bar with extra
 * "title" and a back action is shown above it.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		if (getIntent().getBooleanExtra("isShowTitleBar", false)) {
			((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
			TextView tv_back = (TextView) findViewById(R.id.tv_action1);
			tv_back.setText(R.string.back);
			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			findViewById(R.id.rl_title).setVisibility(View.GONE);
		}
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
