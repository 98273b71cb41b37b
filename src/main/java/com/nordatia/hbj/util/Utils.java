package com.nordatia.hbj.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nordatia.hbj.App;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** The format of the times the server sends (weatherInfo "date"). */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static void log(String msg) {
		if (App.Debug) {
			Log.d("hbj", msg);
		}
	}

	/** type 1: the screen width in pixels, 0: the height. */
	public static int getScreen(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return type == 1 ? dm.widthPixels : dm.heightPixels;
	}

	/** Reports to the server that the user opened the service named label. */
	public static void uploadClick(Context context, String label) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "DJTJ");
		ps.put("name", label);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/Default.aspx", ps, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				log("uploadClick fail=" + strMsg);
			}
		});
	}

	/** Saves the bitmap as a JPEG named fileName in dir (made if missing); returns its path, null if it cannot be written. */
	public static String saveFile(Bitmap bitmap, String dir, String fileName) {
		File file = new File(checkPath(dir), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			log("saveFile fail=" + e);
			return null;
		}
	}

	/** What the view shows, drawn into a bitmap of its size. */
	public static Bitmap getViewBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A server time (yyyy-MM-dd HH:mm:ss); null when it is not in that form. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			log("parseDate fail=" + date);
			return null;
		}
	}

	/** 0 today (or later), 1 yesterday, 2 the day before yesterday, 3 older. */
	public static int parseDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int flag = 0; flag < 3; flag++) {
			if (!date.before(day.getTime())) {
				return flag;
			}
			day.add(Calendar.DATE, -1);
		}
		return 3;
	}

	/** Asks the system to install the APK. */
	public static void stupAPK(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Makes the folder if missing and returns the path. */
	public static String checkPath(String path) {
		new File(path).mkdirs();
		return path;
	}

	/** A safe password has at least 6 characters with both letters and digits. */
	public static boolean isSafePsd(String psd) {
		return psd.length() >= 6 && psd.matches(".*[A-Za-z].*") && psd.matches(".*[0-9].*");
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The label bitmap, widened to fit when needed, with text drawn in its middle. */
	public static Drawable createMapBitMap(Context context, Bitmap bg, String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(dip2px(context, 12));
		paint.setTextAlign(Paint.Align.CENTER);
		int width = Math.max(bg.getWidth(), (int) paint.measureText(text) + dip2px(context, 10));
		int height = Math.max(bg.getHeight(), (int) (paint.getFontSpacing() + dip2px(context, 4)));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), null);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, width / 2f, (height - fm.ascent - fm.descent) / 2f, paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getBitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
}
