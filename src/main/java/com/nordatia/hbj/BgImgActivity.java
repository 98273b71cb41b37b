/*
 * Lets the user choose the background from one built-in image and one user image, and stores the
 * choice in the "config" preferences as the index "bgId" plus the path "userbg". bgs and oks are
 * parallel lists, so index i pairs an image with its check mark, and the user image is the last
 * entry. Tapping the user image opens MultiImageSelectorActivity. The chosen file returns through
 * onActivityResult, where it is shown and saved.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.nordatia.compoment.picturechooser.MultiImageSelectorActivity;
import com.nordatia.hbj.util.FileSizeUtil;
import com.nordatia.hbj.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class BgImgActivity extends BaseActivity {

	private BitmapUtils bitmapUtils;
	private ArrayList<ImageView> bgs;
	private ArrayList<ImageView> oks;
	private SharedPreferences sprefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bgimg);
		bitmapUtils = new BitmapUtils(this);
		sprefs = getSharedPreferences("config", MODE_PRIVATE);
		TextView titleview = (TextView) findViewById(R.id.tv_title);
		titleview.setText(R.string.setting_title_bg_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initBgImg();
	}

	private void initBgImg() {
		bgs = new ArrayList<ImageView>();
		oks = new ArrayList<ImageView>();
		ImageView iv_bg_1 = (ImageView) findViewById(R.id.iv_bg_1);
		ImageView iv_bg_user = (ImageView) findViewById(R.id.iv_bg_user);
		bgs.add(iv_bg_1);
		bgs.add(iv_bg_user);
		ImageView iv_ok_1 = (ImageView) findViewById(R.id.iv_ok_1);
		ImageView iv_ok_user = (ImageView) findViewById(R.id.iv_ok_user);
		oks.add(iv_ok_1);
		oks.add(iv_ok_user);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChecked(v.getId());

			}
		};
		for (int i = 0; i < bgs.size(); i++) {
			bgs.get(i).setOnClickListener(listener);
		}
		// If the stored user file no longer exists, the selection falls back to index 0 and the
		// user slot shows the add-image icon. A stale bgId of 1 is then rewritten to 0 by
		// checked().
		String userbg = sprefs.getString("userbg", "");
		int checkedId = sprefs.getInt("bgId", 0);
		File f = new File(userbg);
		if (f.exists()) {
			Utils.log(f.getAbsolutePath());
			bitmapUtils.display(bgs.get(bgs.size() - 1), f.getAbsolutePath());
		} else {
			checkedId = 0;
			bgs.get(bgs.size() - 1).setImageDrawable(
					getResources().getDrawable(R.drawable.ic_add_img));
		}
		checked(bgs.get(checkedId).getId());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ArrayList<String> ps = data
					.getStringArrayListExtra("select_result");
			if (ps != null && ps.size() > 0) {
				File f = new File(ps.get(0));

				// The size is read with mode 2, and anything over 1024 is rejected with a toast,
				// leaving the preferences unchanged.
				if (FileSizeUtil.getFileOrFilesSize(f.getAbsolutePath(),
						2) > 1024) {
					Toast.makeText(this, R.string.setting_img_too_large,
							Toast.LENGTH_LONG).show();
				} else {

					bitmapUtils.display(bgs.get(bgs.size() - 1),
							f.getAbsolutePath());
					// checked() already stores bgId as 1 here; the editor writes it again together
					// with the new path.
					checked(R.id.iv_bg_user);
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("bgId", bgs.size() - 1);
					e.putString("userbg", f.getAbsolutePath());
					e.commit();
				}
			}
		}
	}

	private void onChecked(int id) {

		// A tap never selects the user image directly; it becomes checked only once a picked file
		// comes back.
		if (id == R.id.iv_bg_user) {
			Intent i = new Intent(this, MultiImageSelectorActivity.class);
			i.putExtra("select_count_mode", 0);
			startActivityForResult(i, 1);
		} else {
			checked(id);
		}
	}

	/**
	 * Shows the check mark beside the image whose view id matches and hides the rest, then commits
	 * the matching index as bgId. An id that matches none hides all marks and saves nothing.
	 */
	private void checked(int id) {
		for (int i = 0; i < bgs.size(); i++) {
			if (bgs.get(i).getId() == id) {
				oks.get(i).setVisibility(View.VISIBLE);
				SharedPreferences.Editor e = sprefs.edit();
				e.putInt("bgId", i);
				e.commit();
			} else {
				oks.get(i).setVisibility(View.GONE);
			}
		}
	}

}
