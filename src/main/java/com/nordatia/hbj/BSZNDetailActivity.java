/*
 * Shows one guide entry passed in as a JSON string: the intent extra "data" is parsed once in
 * onCreate, and an adapter renders one row per key name from a string-array resource. Each row is
 * labelled with the key plus a colon and filled with that key's value from the JSON. The "name"
 * extra picks both the key array and the title. The list and JSON fields are set in onCreate
 * before the adapter is attached, and getView reads them for every row.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BSZNDetailActivity extends BaseActivity {

	private String[] list;
	private LayoutInflater inflater;
	private JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bszn_detail);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			data = new JSONObject(getIntent().getStringExtra("data"));
			Utils.log("data=" + data.toString());
			String name = getIntent().getStringExtra("name");
			// A non-empty name selects the bszn_special keys and becomes the title. Otherwise the
			// bszn keys are used, and the title is the JSON value stored under index 1 of that
			// array, its second key.
			if (name != null && !name.equals("")) {
				list = getResources().getStringArray(R.array.bszn_special);
				tv_title.setText(name);
			} else

			{
				list = getResources().getStringArray(R.array.bszn);
				tv_title.setText(data
						.getString(getResources().getStringArray(R.array.bszn)[1]));
			}
		} catch (JSONException e1) {
			Crash.postException(e1);
		}

		ListView lv = (ListView) findViewById(R.id.lv_bszn_detail);
		inflater = getLayoutInflater();
		lv.setAdapter(adapter);
	}

	private BaseAdapter adapter = new BaseAdapter() {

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
			// There is one row per key, so the row count comes from the chosen string array, not
			// from the size of the JSON.
			return list.length;
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_bszn_detail_item,
					null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.tv_basn_item_title);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_basn_item_content);
			try {
				tv_title.setText(list[position]
						+ getResources().getString(R.string.colon));
				// A key absent from the JSON throws here; the exception is reported and the row
				// keeps its label, with the content left as inflated.
				tv_content.setText(data.getString(list[position]));
			} catch (JSONException e) {
				Crash.postException(e);

			}
			return view;
		}
	};
}
