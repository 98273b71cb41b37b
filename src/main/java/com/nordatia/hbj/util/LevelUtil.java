package com.nordatia.hbj.util;

/**
 * Pollutant keys of the server's JSON and the air-quality level (1..6) of a reading, by the
 * individual AQI breakpoints of HJ 633-2012.
 */
public class LevelUtil {

	/** 0 PM2.5, 1 PM10, 2 O3, 3 O3_8h, 4 NO2, 5 SO2, 6 CO, 7 AQI. */
	private static final String[] keys = { "pm25", "pm10", "o3", "o3_8h", "no2", "so2", "co", "aqi" };

	/**
	 * Upper concentration of levels 1..5 (IAQI 50, 100, 150, 200, 300); above the last is level 6.
	 * PM2.5 and PM10 24-hour values, O3 / NO2 / CO (mg/m3) 1-hour values, O3 8-hour values; SO2
	 * 1-hour values, whose table stops at 800 (IAQI 200), then the 24-hour 1600 (IAQI 300).
	 */
	private static final int[][] limits = { { 35, 75, 115, 150, 250 }, // PM2.5
			{ 50, 150, 250, 350, 420 }, // PM10
			{ 160, 200, 300, 400, 800 }, // O3 1h
			{ 100, 160, 215, 265, 800 }, // O3 8h
			{ 100, 200, 700, 1200, 2340 }, // NO2 1h
			{ 150, 500, 650, 800, 1600 }, // SO2
			{ 5, 10, 35, 60, 90 }, // CO 1h
			{ 50, 100, 150, 200, 300 } }; // AQI

	public static String getKey(int type) {
		return keys[type];
	}

	public static int getLevel(int type, int value) {
		int[] l = limits[type];
		for (int i = 0; i < l.length; i++) {
			if (value <= l[i]) {
				return i + 1;
			}
		}
		return 6;
	}
}
