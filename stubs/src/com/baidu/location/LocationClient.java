// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, as a device: while
// started it reports the last fix android.location.LocationManager holds (GPS and/or network, as
// the mode allows) every scan span on the main thread (once when the span is under 1000 ms), in
// WGS-84 or, for coor type "gcj02", converted to GCJ-02 with the app's PositionUtil.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.nordatia.hbj.model.Gps;
import com.nordatia.hbj.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		Location fix = null;
		boolean gps = option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving;
		if (gps) {
			fix = lastKnown(LocationManager.GPS_PROVIDER);
		}
		if (fix == null && option.mode != LocationClientOption.LocationMode.Device_Sensors) {
			fix = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
		}
		if ("gcj02".equalsIgnoreCase(option.coorType)) {
			Gps g = PositionUtil.gps84_To_Gcj02(fix.getLatitude(), fix.getLongitude());
			return new BDLocation(g.getWgLat(), g.getWgLon(), BDLocation.TypeGpsLocation);
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), BDLocation.TypeGpsLocation);
	}

	private Location lastKnown(String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission: no fix
			return null;
		}
	}
}
