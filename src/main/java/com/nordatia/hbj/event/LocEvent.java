package com.nordatia.hbj.event;

/**
 * A location fix in WGS-84, posted on EventBus for the maps.
 */
public class LocEvent {

	private double latitude;
	private double lontitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}
}
