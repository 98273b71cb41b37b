/*
 * Shows one record, passed as a JSON array string in the "detailList" extra, as a list of title
 * and value rows. Two string arrays from resources pair up by index: keys name the fields read
 * from the array's first element, and titles label them. The list has one row per key, so titles
 * must have at least as many entries as keys.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.hbj.crash.Crash;

import org.json.JSONArray;
import org.json.JSONException;

public class XZSPDetailActivity extends BaseActivity {

	private LayoutInflater inflater;
	private String[] keys, titles;
	private JSONArray data_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzsp_detail);
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.detail_info);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keys = getResources()
				.getStringArray(R.array.xzsp_key_list);
		titles = getResources()
				.getStringArray(R.array.xzsp_title_list);
		try {
			// Only element 0 of this array is read by the adapter.
			data_detail = new JSONArray(getIntent().getStringExtra("detailList"));
		} catch (JSONException e) {
			Crash.postException(e);
		}
		ListView lv = (ListView) findViewById(R.id.lv_xzsp_detail);
		inflater = getLayoutInflater();
		lv.setAdapter(adapter);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.activity_xzsp_detail_item,
					null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.tv_xzsp_item_title);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_xzsp_item_content);
			try {
				tv_title.setText(titles[position]);
				// The title is set before the lookup, so a missing key still leaves a row showing
				// its title with the layout's default content.
				String content = data_detail.getJSONObject(0).getString(keys[position]);
				tv_content.setText(content);
				// Empty values and the literal text "null" shrink the row to a height of 1 pixel
				// and hide it, so blank fields leave no visible gap.
				if(content.equals("")||content.equals("null")){
					view.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
					view.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				Crash.postException(e);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The row count comes from keys alone, independent of how many fields the record
			// holds.
			return keys.length;
		}
	};
}
