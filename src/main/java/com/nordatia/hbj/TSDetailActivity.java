/*
 * Shows one complaint from its Intent extras. Each text view is filled from its extra, and the
 * query number and the reply get their labels put in front. Then one square photo is added for
 * each non-blank name in the comma-separated imgs extra. FinalBitmap loads each photo
 * asynchronously from img_path plus the name, showing a placeholder bitmap while it loads and if
 * it fails. The back action just finishes the screen.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatia.hbj.util.Utils;

import net.tsz.afinal.FinalBitmap;

/**
 * 投诉详情：列表传来的查询号、日期、标题、内容、是否公开、回复和照片（img_path + imgs 里逗号分隔的文件名）。
 */
public class TSDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ts_detail);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.detail_info);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent i = getIntent();
		setText(R.id.tv_tsdetail_cxh, getResources().getString(R.string.ts_cxh)
				+ i.getStringExtra("serial_number"));
		setText(R.id.tv_tsdetail_tsrq, i.getStringExtra("created_time"));
		setText(R.id.tv_tsdetail_title, i.getStringExtra("title"));
		setText(R.id.expand_text_ts_detail, i.getStringExtra("info"));
		setText(R.id.tv_tsdetail_isPublic, i.getStringExtra("isOpen"));
		setText(R.id.tv_tsdetail_replydate, i.getStringExtra("reply_time"));
		setText(R.id.expand_text_ts_detail_reply, getResources().getString(R.string.ts_reply)
				+ i.getStringExtra("reply"));

		String imgs = i.getStringExtra("imgs");
		String path = i.getStringExtra("img_path");
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_ts_detail_img);
		FinalBitmap fb = FinalBitmap.create(this);
		Bitmap loading = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
		// Three photos, each with its gap (a tenth of a photo), fit the row, at most 100 dp each.
		int width = Utils.getScreen(this, 1) - Utils.dip2px(this, 24);
		// Each photo takes its own size plus a margin of a tenth of that, so three take 3.3 sizes;
		// width*10/33 is width/3.3 in integers. Example: a 1080 px screen at density 3 gives width
		// 1080-72 = 1008 and 1008*10/33 = 305. dip2px(100) is 300, so size is 300 and the margin
		// is 30.
		int size = Math.min(Utils.dip2px(this, 100), width * 10 / 33);
		for (String name : imgs.split(",")) {
			// Blank entries are skipped, so a trailing or doubled comma in imgs adds no empty
			// view.
			if (name.trim().length() > 0) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = size / 10;
				ll.addView(iv, lp);
				// path and name are joined with no separator, so img_path must end with one. The
				// same placeholder serves as both the loading and the failure image.
				fb.display(iv, path + name.trim(), loading, loading);
			}
		}
	}

	/**
	 * Every id passed must be a TextView in activity_ts_detail, or the cast fails.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
