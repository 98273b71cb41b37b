/*
 * Shows a fixed sequence of layout pages in a ViewPager with skip and done buttons. Both buttons
 * share one listener: unless the intent carries "from_setting" as true, it first starts
 * MainActivity, and in every case it finishes this screen. Only the last page shows done in place
 * of skip.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The guide shown on the first run of a version, and from Settings' 使用教程 row: four welcome pages
 * in a ViewPager. Skip, or done on the last page, opens the main screen, or goes back to Settings.
 */
public class LeadActivity extends BaseActivity {

	/**
	 * One page per layout; the adapter's count and the last-page check both come from this length,
	 * so adding a layout needs no other change.
	 */
	private static final int[] PAGES = { R.layout.welcome_fragment01, R.layout.welcome_fragment02,
			R.layout.welcome_fragment03, R.layout.welcome_fragment04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		final View skip = findViewById(R.id.skip);
		final View done = findViewById(R.id.done);
		View.OnClickListener toMain = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getIntent().getBooleanExtra("from_setting", false)) {
					startActivity(new Intent(LeadActivity.this, MainActivity.class));
				}
				finish();
			}
		};
		skip.setOnClickListener(toMain);
		done.setOnClickListener(toMain);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are inflated on demand and removed in destroyItem; the view itself is the
				// key object, which is why isViewFromObject compares identity.
				View page = getLayoutInflater().inflate(PAGES[position], container, false);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four pages, position 3 hides skip and shows done; this runs only when the
				// page changes, so the starting visibility comes from the layout.
				boolean last = position == PAGES.length - 1;
				skip.setVisibility(last ? View.GONE : View.VISIBLE);
				done.setVisibility(last ? View.VISIBLE : View.GONE);
			}
		});
	}
}
