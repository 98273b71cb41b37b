// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent (a sign-in service is not rebuilt):
// login signs in the QQ account the Java system properties name: "qq.openid" (default
// "QQOPENID1"), with the user info of UserInfo ("qq.nickname", "qq.figureurl"). Shares to QQ and
// QZone are kept in SHARES, which tests read.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Tencent {

	/** One share as the app handed it over: target "QQ" or "QZone". */
	public static class Shared {
		public final String target, title, text, link, image;

		Shared(String target, String title, String text, String link, String image) {
			this.target = target;
			this.title = title;
			this.text = text;
			this.link = link;
			this.image = image;
		}
	}

	public static final List<Shared> SHARES = Collections.synchronizedList(new ArrayList<Shared>());

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	/** Answers {"ret":0,"openid","access_token","expires_in"} for the account the setting names. */
	public int login(Activity activity, String scope, IUiListener listener) {
		token.setOpenId(System.getProperty("qq.openid", "QQOPENID1"));
		token.setAccessToken(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("openid", token.getOpenId());
			jo.put("access_token", token.getAccessToken());
			jo.put("expires_in", 7776000);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
			return -1;
		}
		listener.onComplete(jo);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL), listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		ArrayList<String> images = params.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL);
		share("QZone", params, images == null || images.isEmpty() ? null : images.get(0), listener);
	}

	private void share(String target, Bundle params, String image, IUiListener listener) {
		if (image != null && !image.startsWith("http") && !new File(image).exists()) {
			listener.onError(new UiError(-6, "图片不存在", image));
			return;
		}
		SHARES.add(new Shared(target, params.getString(QQShare.SHARE_TO_QQ_TITLE),
				params.getString(QQShare.SHARE_TO_QQ_SUMMARY),
				params.getString(QQShare.SHARE_TO_QQ_TARGET_URL), image));
		listener.onComplete(new JSONObject());
	}
}
