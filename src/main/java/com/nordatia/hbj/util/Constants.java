package com.nordatia.hbj.util;

import android.os.Environment;

public class Constants {

	/** The app's folder on external storage: downloads, screenshots and the cache that Settings clears. */
	public static final String rootPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/hbj";

	/** The bureau's server; the system property hbj.server points it elsewhere (runs and tests). */
	public static final String SERVER = System.getProperty("hbj.server", "http://203.0.113.10:7788");

	/** The update server; the system property hbj.update points it elsewhere. */
	public static final String UPDATE_SERVER = System.getProperty("hbj.update", "http://update.example:8088");
}
