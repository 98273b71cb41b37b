// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	String coorType = "gcj02";
	int scanSpan;
	boolean openGps;
	LocationMode mode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The device stand-in keeps no cache, so there is nothing to switch. */
	public void disableCache(boolean disable) {
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}
}
