// Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo: the signed-in account's profile,
// from the Java system properties "qq.nickname" (default "QQ用户") and "qq.figureurl" (the photo
// address without its size, default http://qlogo.example/<appId>/<openid>).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "未登录", null));
			return;
		}
		String figure = System.getProperty("qq.figureurl",
				"http://qlogo.example/" + token.getAppId() + "/" + token.getOpenId());
		JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("nickname", System.getProperty("qq.nickname", "QQ用户"));
			jo.put("figureurl_qq_1", figure + "/40");
			jo.put("figureurl_qq_2", figure + "/100");
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
			return;
		}
		listener.onComplete(jo);
	}
}
