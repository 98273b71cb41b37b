/*
 * Shows a dialog at the bottom of the screen with QQ, Qzone and cancel actions. Each share action
 * passes text, url and imagePath to the shared MyQQShare, bound to this activity, and then closes
 * the dialog.
 */
package com.nordatia.hbj.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.nordatia.hbj.R;

/**
 * 分享对话框：QQ好友、QQ空间、取消
 */
public class Share {

	public static void showShrareTip(final Activity activity, final String text,
			final String url, final String imagePath) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// show() must come before the window content is replaced. Showing an AlertDialog installs
		// its own layout, which would overwrite a sharedialog set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.sharedialog);
		window.findViewById(R.id.tv_share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyQQShare.getInstance(activity).shareToQQ(text, url, imagePath);
				dlg.dismiss();
			}
		});
		window.findViewById(R.id.tv_share_qz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyQQShare.getInstance(activity).shareToQzone(text, url, imagePath);
				dlg.dismiss();
			}
		});
		window.findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
