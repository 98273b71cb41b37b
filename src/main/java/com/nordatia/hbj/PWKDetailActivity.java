/*
 * Shows a company name and a monitoring time above a list with one row per outlet, all read from
 * the intent extras "name", "time" and "data". "data" is a JSON array of arrays: each inner array
 * holds one outlet's readings. Each row takes its title from the first reading's "PointerName" and
 * lists every reading as name, value and unit.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.hbj.crash.Crash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排污口详情：企业名称、监测时间和每个排污口的全部监测值。
 * extras "data"（排污口数组，每个排污口是一组监测值）、"time"、"name"由FragmentWRY传入。
 */
public class PWKDetailActivity extends BaseActivity {

	/**
	 * Starts empty so the list shows no rows when the extra is missing or fails to parse.
	 */
	private JSONArray data = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwk_detail);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.detail_info);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_pwk_company_name)).setText(getIntent().getStringExtra("name") + "\n"
				+ getString(R.string.fs_time) + "：" + getIntent().getStringExtra("time"));
		try {
			data = new JSONArray(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			Crash.postException(e);
		}
		((ListView) findViewById(R.id.lv_pwk_detail)).setAdapter(adapter);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.pwk_detail_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_pwk_item_zb);
			TextView tv_values = (TextView) view.findViewById(R.id.tv_pwk_item_value);
			try {
				JSONArray readings = data.getJSONArray(position);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < readings.length(); i++) {
					JSONObject r = readings.getJSONObject(i);
					// For example
					// [{"PointerName":"P1","CName":"COD","Data":"12","CUnit":"mg/L"},{"PointerName":"P1","CName":"pH","Data":"7","CUnit":""}]
					// gives the title "P1" and the two lines "COD：12mg/L" and "pH：7".
					if (i == 0) {
						tv_name.setText(r.getString("PointerName"));
					} else {
						sb.append("\n");
					}
					sb.append(r.getString("CName")).append("：").append(r.getString("Data"))
							.append(r.getString("CUnit"));
				}
				tv_values.setText(sb);
			} catch (JSONException e) {
				Crash.postException(e);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return data.length();
		}
	};
}
