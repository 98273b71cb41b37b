// Stand-in for BitmapUtils of the xUtils library: display(ImageView, path) shows an image file in the
// view, scaled down to about the screen width.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	private final int maxWidth;

	public BitmapUtils(Context context) {
		maxWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void display(ImageView view, String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= maxWidth) {
			o.inSampleSize *= 2;
		}
		view.setImageBitmap(BitmapFactory.decodeFile(path, o));
	}
}
