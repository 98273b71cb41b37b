/*
 * Wraps the Tencent QQ SDK in one shared instance. The Tencent client is created once, but every
 * getInstance call rebinds the context. That context is the Activity for login and sharing, the
 * source of the app-name string and the target of error toasts. Login has two steps: the SDK login
 * result is kept as loginInfo, then a user-info request reports to the caller's listener. Both
 * share methods build a parameter Bundle and report only errors, as a toast.
 */
package com.nordatia.hbj.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.nordatia.hbj.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * QQ互联：QQ登录、获取用户信息、分享到QQ和QQ空间。一个实例保存最近一次登录的信息。
 */
public class MyQQShare {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static MyQQShare instance;
	private Tencent mTencent;
	private Context context;
	private JSONObject loginInfo;

	private MyQQShare(Context context) {
		// Only the application context goes to the SDK client, which the static instance keeps for
		// the life of the process.
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	/** context: the screen that logs in or shares (an Activity). */
	public static MyQQShare getInstance(Context context) {
		if (instance == null)
			instance = new MyQQShare(context);
		// This is replaced on every call, so login and share act on the latest caller. Callers
		// must pass an Activity, since the methods cast it.
		instance.context = context;
		return instance;
	}

	/**
	 * 登录后获取用户信息，listener收到用户信息（nickname, figureurl_qq_1 ...）
	 */
	public void QQLogin(final IUiListener listener) {
		mTencent.login((Activity) context, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Stored before the user-info request, so getLoginInfo returns the login response
				// even if that request then fails.
				loginInfo = (JSONObject) response;
				// The caller's listener gets success only through this user-info request; the
				// login response itself is not passed to it.
				new UserInfo(context, mTencent.getQQToken()).getUserInfo(listener);
			}

			@Override
			public void onError(UiError e) {
				listener.onError(e);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	/** 登录返回的信息（openid, access_token ...），未登录时为null */
	public JSONObject getLoginInfo() {
		return loginInfo;
	}

	public void shareToQQ(String text, String url, String imagePath) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, context.getString(R.string.app_name));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		// For QQ, the image is given as a local file path.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getString(R.string.app_name));
		mTencent.shareToQQ((Activity) context, params, shareListener);
	}

	public void shareToQzone(String text, String url, String imagePath) {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, context.getString(R.string.app_name));
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, text);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		ArrayList<String> images = new ArrayList<String>();
		images.add(imagePath);
		// Qzone takes a list of image URLs; here it holds only the one path.
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		mTencent.shareToQzone((Activity) context, params, shareListener);
	}

	/**
	 * Both share methods use this listener. Completion and cancel do nothing; an error shows the
	 * SDK message as a toast on the current context.
	 */
	private IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};
}
