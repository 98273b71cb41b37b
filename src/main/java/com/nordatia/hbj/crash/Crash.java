/*
 * Wraps the Bugly CrashReport API: init registers the app with App.Debug as the debug flag, and
 * postException reports exceptions the app has caught.
 */
package com.nordatia.hbj.crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.nordatia.hbj.App;

/**
 * 腾讯Bugly
 */

public class Crash {
    public static void init(Context context) {
        String appId = "YOUR_BUGLY_APP_ID";
        CrashReport.initCrashReport(context, appId, App.Debug);
    }

    public static void postException(Throwable e) {
        CrashReport.postCatchedException(e);

    }
}
