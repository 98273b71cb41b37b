/*
 * Drives the app under Robolectric with native graphics, so the final drawing holds real pixels.
 * main runs the one test through JUnitCore and turns its result into the process exit status.
 * start steps from screen to screen and asks updateDialog whether the update question is up. At
 * each step it hands waitFor a condition that itself advances the main looper by 100 ms each time
 * it is checked, then either dismisses the dialog or builds the activity that was requested.
 */
package com.nordatia.hbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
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
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit status 0 only when every test passed, so a calling script can tell failure from
		// success.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// A new activity is built only from the intent the current one started, so the loop ends
		// once that chain reaches MainActivity.
		while (!(activity instanceof MainActivity)) {
			final Activity current = activity;
			if (current instanceof LeadActivity) {
				current.findViewById(R.id.skip).performClick();
			}
			waitFor("the next screen", () -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(current).peekNextStartedActivity() != null || updateDialog() != null;
			});
			Dialog dialog = updateDialog();
			if (dialog != null) {
				dialog.findViewById(R.id.tv_dialog_cancel).performClick();
				// Cancelling only dismisses the dialog, so the same activity is waited on again
				// for the screen it starts next.
				continue;
			}
			// Unlike the peek above, this takes the intent off the queue, so the same intent is
			// never followed twice.
			Intent next = shadowOf(current).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		final Activity main = activity;
		// Waits until the "kqzl" preferences hold a "data" key, which is how the test knows the
		// server's answer has been stored.
		waitFor("the server's air quality", () -> main.getSharedPreferences("kqzl", 0).contains("data"));
		// Runs another 3 s of posted and delayed main-looper work so that the screen settles
		// before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Dialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts as the update question only while it is showing and has the cancel view,
		// so other dialogs are ignored.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_cancel) != null
				? dialog : null;
	}
}
