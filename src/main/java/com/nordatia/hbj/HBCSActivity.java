/*
 * Lists titles from one string array and, on tap, opens WebViewActivity with a URL built from a
 * second array at the same index. Both arrays are read in onCreate before the adapter is attached,
 * and the adapter reads them by position. They must therefore be in the same order, and the URL
 * array must be at least as long as the name array.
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

import com.nordatia.hbj.view.rippleview.RippleView;
import com.nordatia.hbj.util.Constants;

public class HBCSActivity extends BaseActivity {
	private String[] list_name;
	private String[] list_url;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bszn_list);
		inflater = getLayoutInflater();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_hbcs);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HBCSActivity.this.finish();
			}
		});
		list_name = getResources().getStringArray(R.array.hbcs_list_name);
		list_url = getResources().getStringArray(R.array.hbcs_list_url);
		ListView lv = (ListView) findViewById(R.id.lv_bszn);
		lv.setAdapter(adapter);
	}

	/**
	 * getCount follows the name array, while getItem and getItemId return placeholders, so
	 * anything that needs the clicked entry uses the index stored as the row's tag.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			@SuppressLint({ "ViewHolder", "InflateParams" })
			View view = inflater.inflate(R.layout.list_item_bszn, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_bszn_item);
			tv.setText(list_name[index]);
			RippleView rl = (RippleView) view.findViewById(R.id.rl_bszn_item);
			rl.setTag(index);

			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index comes from the tag set on this row; for example, tapping the third
					// row reads tag 2 and uses name and URL entry 2.
					int position = (Integer) v.getTag();
					Intent i = new Intent(HBCSActivity.this,
							WebViewActivity.class);
					i.putExtra("url", Constants.SERVER + "/hbzs/" + list_url[position]);
					i.putExtra("isShowTitleBar", true);
					i.putExtra("title", list_name[position]);
					startActivity(i);
				}
			});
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
			return list_name.length;
		}
	};

}
