/*
 * Builds a dialog with no title and a transparent window background, so only the layout's own
 * content shows. Its message is set once, from the constructor.
 */
package com.nordatia.hbj.view.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.nordatia.hbj.R;

/**
 * A small dialog with a spinner and a message (layout progressdialog).
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressdialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are ignored; the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
