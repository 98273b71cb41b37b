// Stand-in for afinal's net.tsz.afinal.FinalBitmap: loads a picture from a URL or a file path on a
// background thread and sets it on the ImageView on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, null, null);
	}

	/** Shows loadingBitmap at once, then the loaded picture, or failBitmap when it cannot be read. */
	public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap,
			final Bitmap failBitmap) {
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		// The view remembers the last address asked for, so a late answer for an older one is dropped.
		imageView.setTag(uri);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uri == null || !uri.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failBitmap != null) {
							imageView.setImageBitmap(failBitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
