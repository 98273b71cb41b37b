package com.nordatia.hbj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The main screen: four tabs (air quality, pollution sources, the bureau's website, my page) in
 * activity_main, switched with hide/show so each fragment hears onHiddenChanged. It opens on the
 * tab chosen in Settings ("first_page_num" in the "config" prefs). The title bar leads to the
 * complaints hub.
 */
public class MainActivity extends BaseFragmentActivity {

	private static final int[] TABS = { R.id.rbOne, R.id.rbTwo, R.id.rbThree, R.id.rbFour };
	private static final int[] TITLES = { R.string.menue1, R.string.menue2, R.string.menue3, R.string.menue4 };

	private Fragment[] fragments;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentManager fm = getSupportFragmentManager();
		fragments = new Fragment[] { fm.findFragmentById(R.id.fragement_main),
				fm.findFragmentById(R.id.fragement_wry),
				fm.findFragmentById(R.id.fragement_website),
				fm.findFragmentById(R.id.fragement_my) };
		tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_ts = (TextView) findViewById(R.id.tv_action2);
		tv_ts.setText(R.string.my_hbts);
		tv_ts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TSListActivity.class));
			}
		});
		RadioGroup rg = (RadioGroup) findViewById(R.id.bottomRg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++) {
					if (TABS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		int first = getSharedPreferences("config", MODE_PRIVATE).getInt("first_page_num", 0);
		((RadioButton) findViewById(TABS[first])).setChecked(true);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			ft.hide(f);
		}
		ft.show(fragments[index]).commit();
		tv_title.setText(TITLES[index]);
	}

	/** The bureau's mobile portal, the page the share text of FragmentMain names. */
	public static class WebsiteFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			WebView wv = new WebView(getActivity());
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient());
			wv.loadUrl("http://portal.example:8090/MobilePhone.aspx");
			return wv;
		}
	}
}
