package com.nordatia.hbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches SplashActivity as a launcher does, answers the update question with
 * "cancel" and skips the guide as a user would, then draws the main screen to main-screen.png.
 * Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		while (!(activity instanceof MainActivity)) {
			final Activity current = activity;
			waitFor("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null
					|| updateDialog() != null);
			Dialog dialog = updateDialog();
			if (dialog != null) {
				dialog.findViewById(R.id.tv_dialog_cancel).performClick();
				continue;
			}
			if (current instanceof LeadActivity) {
				current.findViewById(R.id.skip).performClick();
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		final Activity main = activity;
		waitFor("the server's air quality", () -> main.getSharedPreferences("kqzl", 0).contains("data"));
		Thread.sleep(2500);
		idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Dialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_cancel) != null
				? dialog : null;
	}
}
