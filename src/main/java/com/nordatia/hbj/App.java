package com.nordatia.hbj;

import android.app.Application;

/**
 * The application: the debug switch for logging and crash reports, and whether My page has
 * fetched the user's photo.
 */
public class App extends Application {

	public static boolean Debug = BuildConfig.DEBUG;

	public boolean isCatchPhoto;
}
