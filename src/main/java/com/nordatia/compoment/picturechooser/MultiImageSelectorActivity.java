/*
 * Lists every image path from MediaStore, newest first, in a grid and returns the picked paths to
 * the caller. onCreate reads the mode (multi by default) and the limit (9 by default), fills
 * images once through loadImages, and binds the grid to the adapter field, which reads images,
 * selected and mode. In single mode a click adds the path and returns at once. In multi mode
 * clicks toggle paths in selected up to maxCount, and the done button returns them. Back finishes
 * without setting a result.
 */
package com.nordatia.compoment.picturechooser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.hbj.BaseActivity;
import com.nordatia.hbj.R;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;

/**
 * 从相册（MediaStore）选图片：单选点一张即返回；多选可勾选到上限，点“完成”返回。
 * 结果放在 "select_result"（路径列表）。
 */
public class MultiImageSelectorActivity extends BaseActivity {

	/** 0 单选，1 多选 */
	private static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 多选时最多几张 */
	private static final String EXTRA_SELECT_COUNT = "max_select_count";
	private static final String EXTRA_RESULT = "select_result";

	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Paths chosen so far, in click order; this same list is handed back as the result.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private int mode;
	private int maxCount;
	private TextView tv_done;
	private FinalBitmap fb;
	private Bitmap loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_multi_image);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		fb = FinalBitmap.create(this);
		// Shown both while a thumbnail loads and when loading fails.
		loading = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.folder_all);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_done = (TextView) findViewById(R.id.tv_action2);
		if (mode == 1) {
			tv_done.setVisibility(View.VISIBLE);
			tv_done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					done();
				}
			});
			// Shows the starting count: the done text followed by (0/9) with the default limit.
			updateDone();
		} else {
			tv_done.setVisibility(View.GONE);
		}
		loadImages();
		// An empty list, including the case of a null cursor, only shows a toast; the grid stays
		// empty.
		if (images.isEmpty()) {
			Toast.makeText(this, R.string.no_picture, Toast.LENGTH_SHORT).show();
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (mode == 0) {
					// Single mode returns the clicked path immediately.
					selected.add(path);
					done();
				} else if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, R.string.msg_amount_limit,
							Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				updateDone();
				// Redraws every cell so the checkmarks match selected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 相册里的图片，最新的在前 */
	private void loadImages() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			// Column 0 is the only projected column, the file path.
			images.add(c.getString(0));
		}
		c.close();
	}

	private void updateDone() {
		tv_done.setText(getResources().getString(R.string.done) + "(" + selected.size() + "/"
				+ maxCount + ")");
	}

	/**
	 * Returns RESULT_OK with the list under select_result, which the caller reads with
	 * getStringArrayListExtra.
	 */
	private void done() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Initialised with the instance, before onCreate runs, so it already exists when the grid is
	 * set up.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled cells. Every call rebinds the image and the checkmark, because a
			// reused cell still shows its previous path.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_image, null);
			}
			String path = images.get(position);
			fb.display((ImageView) convertView.findViewById(R.id.image), path, loading, loading);
			ImageView check = (ImageView) convertView.findViewById(R.id.checkmark);
			check.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
			check.setImageResource(selected.contains(path) ? R.drawable.btn_selected
					: R.drawable.btn_unselected);
			return convertView;
		}
	};
}
