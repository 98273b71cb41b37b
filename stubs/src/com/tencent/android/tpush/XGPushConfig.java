// Stand-in for XGPushConfig of the Tencent XG push SDK: the device token of the app while it is
// registered for push (registration state kept per application context), else null.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class XGPushConfig {

	static final Map<Context, String> tokens = new WeakHashMap<Context, String>();

	public static String getToken(Context context) {
		return tokens.get(context.getApplicationContext());
	}
}
