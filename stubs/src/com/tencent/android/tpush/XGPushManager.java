// Stand-in for XGPushManager of the Tencent XG push SDK (a push service): registering gives the app a
// token, unregistering takes it away; no messages are delivered.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		Context app = context.getApplicationContext();
		if (XGPushConfig.tokens.get(app) == null) {
			XGPushConfig.tokens.put(app, UUID.randomUUID().toString().replace("-", ""));
		}
	}

	public static void unregisterPush(Context context) {
		XGPushConfig.tokens.remove(context.getApplicationContext());
	}
}
