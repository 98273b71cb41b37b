// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix.
package com.baidu.location;

public class BDLocation {

	/** A fix from GPS or the network. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be made. */
	public static final int TypeCriteriaException = 62;
	/** The network request for a fix failed. */
	public static final int TypeNetWorkException = 63;
	/** An offline fix failed. */
	public static final int TypeOffLineLocationFail = 67;

	private final double latitude;
	private final double longitude;
	private final int locType;

	BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}
