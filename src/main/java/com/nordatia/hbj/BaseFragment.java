/*
 * Fragment counterpart of BaseActivity's progress and location helpers: it tracks a single
 * progress dialog and an optional location client whose fixes are posted as LocEvent on the
 * default EventBus. Context comes from getActivity(), so these helpers must run while the fragment
 * is attached to an activity. initGPS must be called before resumeGps or stopGps have any effect.
 */
package com.nordatia.hbj;

import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordatia.hbj.event.LocEvent;
import com.nordatia.hbj.model.Gps;
import com.nordatia.hbj.util.PositionUtil;
import com.nordatia.hbj.view.progressdialog.MyProgressDialog;
import com.ypy.eventbus.EventBus;

public class BaseFragment extends Fragment {

	private MyProgressDialog progressDialog;
	private LocationClient mLocationClient;

	/**
	 * Replacing the dialog first cancels the one still referenced; each overload shows its dialog
	 * with a 0.1 window dim.
	 */
	protected void showProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new MyProgressDialog(getActivity(), getResources()
				.getString(R.string.loading));
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.1f;
		window.setAttributes(params);
		progressDialog.show();
	}

	protected void showProgress(String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new MyProgressDialog(getActivity(), msg);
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
		progressDialog = new MyProgressDialog(getActivity(), getResources()
				.getString(msg));
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.1f;
		window.setAttributes(params);
		progressDialog.show();
	}

	/**
	 * Dismisses only the latest dialog and leaves the field set.
	 */
	protected void dialogDismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void initGPS(boolean isGps) {
		// The client is built on the application context. Each initGPS call creates a fresh client
		// with the listener attached, then applies the options and starts it.
		mLocationClient = new LocationClient(getActivity()
				.getApplicationContext());
		mLocationClient.registerLocationListener(myLocationListener); // 注册监听函数
		initLocation(isGps);
		mLocationClient.start();
	}

	protected void resumeGps() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	protected void stopGps() {
		// Stopping is skipped when no client exists or it is not running.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private void initLocation(boolean isGps) {
		LocationClientOption option = new LocationClientOption();
		// The options match BaseActivity: gcj02 coordinates, a 1000 ms scan span, GPS on, no
		// cached fixes, and high-accuracy or battery-saving mode chosen by isGps.
		option.setCoorType("gcj02");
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
			// Failed fixes are dropped. Other fixes are converted to WGS-84 and posted; unlike
			// BaseActivity, nothing is logged.
			if (locType != BDLocation.TypeCriteriaException && locType != BDLocation.TypeNetWorkException
					&& locType != BDLocation.TypeOffLineLocationFail) {

				Gps gps_Gps84 = PositionUtil.gcj_To_Gps84(
						location.getLatitude(), location.getLongitude());
				LocEvent locEvent = new LocEvent();
				locEvent.setLatitude(gps_Gps84.getWgLat());
				locEvent.setLontitude(gps_Gps84.getWgLon());
				EventBus.getDefault().post(locEvent);
			}
		}
	};

}
