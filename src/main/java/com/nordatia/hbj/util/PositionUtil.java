package com.nordatia.hbj.util;

import com.nordatia.hbj.model.Gps;

/**
 * WGS-84 (GPS) and GCJ-02 (China's published maps) coordinates.
 */
public class PositionUtil {

	private static final double pi = Math.PI;
	/** Krasovsky 1940 ellipsoid, as GCJ-02 uses it. */
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;

	/** WGS-84 to GCJ-02 (the location client uses it for coor type "gcj02"). */
	public static Gps gps84_To_Gcj02(double lat, double lon) {
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = transformLat(x, y);
		double dLon = transformLon(x, y);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new Gps(lat + dLat, lon + dLon);
	}

	/** GCJ-02 to WGS-84: the offset at the GCJ-02 point taken off it. */
	public static Gps gcj_To_Gps84(double lat, double lon) {
		Gps gps = gps84_To_Gcj02(lat, lon);
		return new Gps(lat * 2 - gps.getWgLat(), lon * 2 - gps.getWgLon());
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
