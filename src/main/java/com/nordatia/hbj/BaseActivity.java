/*
 * Base for the app's activities: it holds one progress dialog at a time, an optional location
 * client, and a helper for a two-button alert. Subclasses call initGPS to create and start the
 * client; resumeGps and stopGps act only after that call. Each location fix that is not a failure
 * type is passed through PositionUtil.gcj_To_Gps84 and posted on the default EventBus as a
 * LocEvent, so screens receive positions by subscribing. Every base context is wrapped with
 * CalligraphyContextWrapper, and every setContentView(int) call also wires the layout's bubble
 * view when one is present.
 */
package com.nordatia.hbj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordatia.compoment.fontsetting.CalligraphyContextWrapper;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.model.ExplosionView;
import com.nordatia.hbj.model.Gps;
import com.nordatia.hbj.util.PositionUtil;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.progressdialog.MyProgressDialog;
import com.ypy.eventbus.EventBus;

public class BaseActivity extends Activity {

	private MyProgressDialog progressDialog;
	private LocationClient mLocationClient;

	/**
	 * Any dialog still referenced is cancelled before a new one replaces it, so at most one
	 * progress dialog is tracked. Its window dim is set to 0.1 before it is shown.
	 */
	protected void showProgress(String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new MyProgressDialog(this, msg);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.1f;
		window.setAttributes(params);
		progressDialog.show();
	}

	protected void showProgress(int msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new MyProgressDialog(this, getResources().getString(
				msg));
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.1f;
		window.setAttributes(params);
		progressDialog.show();
	}

	protected void showProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new MyProgressDialog(this, getResources().getString(
				R.string.loading));
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.1f;
		window.setAttributes(params);
		progressDialog.show();
	}

	/**
	 * Only the most recent dialog is dismissed; the field keeps its reference afterwards.
	 */
	protected void dialogDismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Each call builds a new client registered with the shared listener. A true isGps selects
	 * high-accuracy mode and false selects battery-saving mode.
	 */
	protected void initGPS(boolean isGps) {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myLocationListener); // 注册监听函数
		initLocation(isGps);
		mLocationClient.start();
	}



	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Both methods do nothing until initGPS has set the client; stopGps also skips a client that
	 * is not started.
	 */
	protected void resumeGps() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	protected void stopGps() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private void initLocation(boolean isGps) {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");
		// Coordinates are requested as gcj02, which the listener converts. The 1000 ms scan span
		// asks for repeated fixes about once a second, and cached fixes are disabled.
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.disableCache(true);// 禁止启用缓存定位
		option.setLocationMode(isGps ? LocationClientOption.LocationMode.Hight_Accuracy
				: LocationClientOption.LocationMode.Battery_Saving);
		mLocationClient.setLocOption(option);
	}

	private BDLocationListener myLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			int locType = location.getLocType();
			// Failed fixes are dropped and no event is posted.
			if (locType != BDLocation.TypeCriteriaException && locType != BDLocation.TypeNetWorkException
					&& locType != BDLocation.TypeOffLineLocationFail) {

				Gps gps_Gps84 = PositionUtil.gcj_To_Gps84(
						location.getLatitude(), location.getLongitude());
				LocEvent locEvent = new LocEvent();
				locEvent.setLatitude(gps_Gps84.getWgLat());
				locEvent.setLontitude(gps_Gps84.getWgLon());
				// The log line puts longitude before latitude.
				Utils.log(gps_Gps84.getWgLon() + "-" + gps_Gps84.getWgLat());
				EventBus.getDefault().post(locEvent);
			}
		}
	};

	public interface MyDialogListener {
		public void onClick();
	}

	public void showAlertDialog(String title, String content,
			final MyDialogListener ok) {
		// The custom layout is set on the dialog's window only after show(), and all four views
		// are then found through that window.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_dialog_ok);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.tv_dialog_cancel);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		TextView tv_content = (TextView) window
				.findViewById(R.id.tv_dialog_content);
		tv_content.setGravity(Gravity.NO_GRAVITY);
		tv_title.setText(title);
		tv_content.setText(content);
		tv_ok.setText(R.string.ok);
		tv_cancel.setText(R.string.cancel);
		// The ok listener is invoked without a null check before the dialog closes, so callers
		// must pass one. Cancel only dismisses the dialog.
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok.onClick();
				dlg.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * This override makes the bubble wiring run after each layout is set in every subclass.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initBubble();
	}

	private void initBubble() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bubble);
		ExplosionView exv = (ExplosionView) findViewById(R.id.bubble);
		// Layouts lacking either the ll_bubble container or the bubble view are left untouched;
		// otherwise touches on the container go to the ExplosionView.
		if (ll != null && exv != null) {
			ll.setOnTouchListener(exv);
		}
	}
}
