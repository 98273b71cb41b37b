/*
 * Shows a live camera preview and tries to read a QR code from each preview frame. The camera is
 * opened in onResume once the CAMERA permission is held and released in onPause, while the surface
 * callbacks keep the holder; the preview starts only when both the camera and the holder exist, so
 * whichever arrives second calls startPreview. A decoded web link opens WebViewActivity and ends
 * this screen, while other text is shown in a dialog, and the showing flag skips frames until that
 * dialog is dismissed.
 */
package com.nordatia.compoment.zxing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nordatia.hbj.R;
import com.nordatia.hbj.WebViewActivity;

import java.io.IOException;

/**
 * 扫一扫：相机预览，从预览帧中识别二维码；链接在WebViewActivity中打开，其他文字用对话框显示
 */
@SuppressWarnings("deprecation")
public class ScanActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null while paused or when opening failed; openCamera uses null to avoid opening twice.
	 */
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera checks it before starting
	 * the preview.
	 */
	private SurfaceHolder holder;
	/**
	 * One reader is reused for every frame, and onPreviewFrame resets it after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();
	/**
	 * 正在显示结果，暂停识别
	 */
	private boolean showing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_scan);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_sys);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as from a cancelled request, counts as denied, so the screen
		// closes with a toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			noCamera();
		}
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() with no id returns null when there is no back-facing camera; a
			// RuntimeException, such as a camera already in use, is handled the same way.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			noCamera();
			return;
		}
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (holder != null) {
			startPreview();
		}
	}

	private void noCamera() {
		Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			noCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping and releasing so no frame reaches a released
			// camera; nulling the field lets the next onResume open it again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// While a result dialog is open, frames are dropped so the same code is not decoded again
		// behind it.
		if (showing || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The source covers the whole frame (left 0, top 0, full width and height) without
		// mirroring, and reads the luminance plane at the start of the preview data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			// A frame with no readable code throws a ReaderException and is skipped, so the next
			// frame simply tries again.
			onResult(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码
		} finally {
			reader.reset();
		}
	}

	private void onResult(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("url", text);
			startActivity(i);
			finish();
			return;
		}
		// Cleared only in onDismiss, which also runs when the OK button closes the dialog.
		showing = true;
		new AlertDialog.Builder(this).setTitle(R.string.my_sys).setMessage(text)
				.setPositiveButton(R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						showing = false;
					}
				}).show();
	}
}
