/*
 * Lists guide entries read from the raw JSON resource bszn, whose top-level "array" holds one
 * object per entry. onCreate loads that array into data before attaching the adapter. The adapter
 * numbers each row from 1 and opens BSZNDetailActivity with the tapped object passed as a JSON
 * string. The last array element is treated specially: its label comes from the bszn_jdchb string,
 * and its click also sends that string as "name", which switches the detail screen to its
 * alternate key set and title.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.view.rippleview.RippleView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSZNlistActivity extends BaseActivity {
	private LayoutInflater inflater;
	private JSONArray data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bszn_list);
		InputStream is = getResources().openRawResource(R.raw.bszn);
		try {
			// The whole resource is read in a single call into a buffer sized by available(), then
			// decoded as UTF-8.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json = new String(buffer, "UTF-8");
			data = new JSONObject(json).getJSONArray("array");
		} catch (IOException e) {
			Crash.postException(e);
		} catch (JSONException e) {
			Crash.postException(e);
		} finally {
			// The stream is closed in finally, so it is released whether parsing succeeds or
			// fails.
			try {
				is.close();
			} catch (IOException e) {
				Crash.postException(e);
			}
		}
		inflater = getLayoutInflater();
		TextView titleview = (TextView) findViewById(R.id.tv_title);
		titleview.setText(R.string.my_bszn);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.lv_bszn);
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
			return data.length();
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item_bszn, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_bszn_item);



			// Rows are numbered position + 1. With five entries, the last row (position 4) shows
			// "5 " followed by the bszn_jdchb text, and the others show each object's value under
			// the key named by bszn_name.
			if (position == data.length()-1) {
				tv.setText(String.valueOf(position + 1) + " "
						+ getResources().getString(R.string.bszn_jdchb));
			}
			else
			{
				try {
					tv.setText(String.valueOf(position + 1) + " "
							+ data.getJSONObject(position)
									.getString(getResources().getString(R.string.bszn_name)));
					
				} catch (JSONException e) {
					Crash.postException(e);

				}
			}

			RippleView rl = (RippleView) view.findViewById(R.id.rl_bszn_item);
			// The position is stored as the view's tag and read back in the click handler to pick
			// the array element.
			rl.setTag(position);
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Intent i = new Intent(BSZNlistActivity.this,
							BSZNDetailActivity.class);
					if (position == data.length() - 1) {
						i.putExtra("name", getResources().getString(
								R.string.bszn_jdchb));
					}
					try {
						i.putExtra("data", data.getJSONObject(position)
								.toString());
						startActivity(i);
					} catch (JSONException e) {
						Crash.postException(e);

					}
				}
			});

			return view;
		}
	};
}
