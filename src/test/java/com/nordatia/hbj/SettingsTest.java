/*
 * Exercises the settings screens. The "config" SharedPreferences file is the state they share with
 * the home and guide screens, and StubServer's users and feedback collections hold the server
 * side. storeAccount writes an account the way login stores it. Tests then build activities,
 * click, and check preferences, toasts and server maps. The binding test puts back the property
 * and user field it changes, in a finally block.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.compoment.picturechooser.MultiImageSelectorActivity;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.util.Constants;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings, clear cache, background image, feedback, about. */
public class SettingsTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Must be the same private "config" file the screens read and write.
	 */
	private static SharedPreferences config() {
		return app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Logs in the stand-in server's user as LoginActivity stores it. */
	private static void storeAccount(String loginName) throws Exception {
		// Builds the account from the user's server map with result set to "true", then stores the
		// User's toString text under "account".
		User u = new User();
		u.setInfo(new JSONObject(StubServer.users.get(loginName)).put("result", "true"));
		config().edit().putString("account", u.toString()).commit();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	@Test
	public void firstPagePushAndGpsFollowTheSettings() throws Exception {
		// Registering first gives the push switch a token to remove and restore.
		XGPushManager.registerPush(app());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.rv_first_page).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.lv_dialog);
		// The dialog's third row (index 2) is stored as first_page_num 2. A newly built home
		// screen then opens on that page's title.
		lv.getAdapter().getView(2, null, lv).performClick();
		assertEquals(2, config().getInt("first_page_num", 0));
		assertEquals(str(R.string.menue3), ((TextView) a.findViewById(R.id.tv_setting_first_page)).getText().toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(str(R.string.menue3), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

		a.findViewById(R.id.switcher_ts).performClick();
		assertFalse(config().getBoolean("ts", true));
		// Turning push off stores ts=false and leaves no token. Turning it on again stores true
		// and brings a token back.
		assertNull(XGPushConfig.getToken(a));
		a.findViewById(R.id.switcher_ts).performClick();
		assertTrue(config().getBoolean("ts", false));
		assertNotNull(XGPushConfig.getToken(a));

		a.findViewById(R.id.switcher_gps).performClick();
		assertFalse(config().getBoolean("gps", true));

		// 使用教程: the guide pages; leaving them returns to Settings, no second main screen
		a.findViewById(R.id.rv_jc).performClick();
		Intent toGuide = shadowOf(a).getNextStartedActivity();
		assertEquals(LeadActivity.class.getName(), toGuide.getComponent().getClassName());
		LeadActivity guide = Robolectric.buildActivity(LeadActivity.class, toGuide).setup().get();
		guide.findViewById(R.id.skip).performClick();
		// Skip finishes the guide without starting any screen, so Settings is what remains.
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void qqIsBoundAndUnboundOnTheServerUnlessBoundElsewhere() throws Exception {
		// This map is live server state, so binds and unbinds made through the screen show up in
		// it.
		final Map<String, String> lisi = StubServer.users.get("13800000002");
		storeAccount("13800000002");
		try {
			// QQOPENID1 belongs to another user: refused, nothing changes
			System.setProperty("qq.openid", "QQOPENID1");
			SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
			TextView action = (TextView) a.findViewById(R.id.tv_setting_qq_action);
			// With no binding, the action reads as bind. The clash with another user's openid
			// leaves the server field empty.
			assertEquals(str(R.string.setting_qq_bd), action.getText().toString());
			action.performClick();
			waitFor("refusal", new Callable<Boolean>() {
				public Boolean call() {
					return str(R.string.setting_qq_bd_not_only).equals(toast());
				}
			});
			assertEquals("", lisi.get("qq"));

			// A fresh openid binds. The screen finishes and both the server and the stored account
			// carry the value.
			System.setProperty("qq.openid", "QQSETTINGS2");
			final SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
			b.findViewById(R.id.tv_setting_qq_action).performClick();
			waitFor("bind", new Callable<Boolean>() {
				public Boolean call() {
					return b.isFinishing();
				}
			});
			assertEquals("QQSETTINGS2", lisi.get("qq"));
			assertEquals("QQSETTINGS2", new JSONObject(config().getString("account", "")).getString("qq"));

			// A new screen reads the updated account, so it offers unbind, which empties the
			// server field.
			final SettingActivity c = Robolectric.buildActivity(SettingActivity.class).setup().get();
			TextView unbind = (TextView) c.findViewById(R.id.tv_setting_qq_action);
			assertEquals(str(R.string.setting_qq_jcbd), unbind.getText().toString());
			unbind.performClick();
			waitFor("unbind", new Callable<Boolean>() {
				public Boolean call() {
					return c.isFinishing();
				}
			});
			assertEquals("", lisi.get("qq"));
		} finally {
			// Clearing the property and the field lets other tests start unbound.
			System.clearProperty("qq.openid");
			lisi.put("qq", "");
		}
	}

	@Test
	public void clearCacheRemovesTheFiles() throws Exception {
		// A 2048-byte file under Constants.rootPath gives the cache something to report and
		// remove.
		final File f = new File(Constants.rootPath + "/screenshot/screenshot.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView cache = (TextView) a.findViewById(R.id.tv_setting_cache);
		assertTrue(cache.getText().toString().startsWith(str(R.string.setting_used)));
		a.findViewById(R.id.rv_clean).performClick();
		// Clearing runs only after OK in the confirm dialog. The file then disappears, the size
		// label is hidden and a success toast appears.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		waitFor("files removed", new Callable<Boolean>() {
			public Boolean call() {
				return !f.exists() && cache.getVisibility() != View.VISIBLE;
			}
		});
		assertEquals(str(R.string.setting_clean_success), toast());
		// A second clear with nothing left shows the "nothing to clean" toast.
		a.findViewById(R.id.rv_clean).performClick();
		assertEquals(str(R.string.setting_clean_no), toast());
	}

	/**
	 * Writes a blank RGB PNG of the given size into the app's cache directory using the JVM's
	 * ImageIO.
	 */
	private static File picture(String name, int w, int h) throws Exception {
		File f = new File(app().getCacheDir(), name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Tapping the user image starts the picker for a result in single-select mode (0).
	 * receiveResult then returns the path under "select_result".
	 */
	private static void pick(Activity a, File f) {
		a.findViewById(R.id.iv_bg_user).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("select_count_mode", -1));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(f.getAbsolutePath());
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
	}

	/**
	 * Builds a new home screen on each call, so it reflects the current preferences. The bitmap
	 * width tells which image is shown.
	 */
	private static int homeBackgroundWidth() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ((BitmapDrawable) main.findViewById(R.id.rl_main).getBackground()).getBitmap().getWidth();
	}

	@Test
	public void backgroundImageIsStoredAndShownOnTheHomeScreen() throws Exception {
		int builtIn = homeBackgroundWidth();
		BgImgActivity a = Robolectric.buildActivity(BgImgActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_ok_1).getVisibility());

		// 1100 × 1024 bytes is refused with a toast, leaving bgId at 0 and userbg empty.
		File big = new File(app().getCacheDir(), "big.jpg");
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		raf.setLength(1100 * 1024);
		raf.close();
		pick(a, big);
		assertEquals(str(R.string.setting_img_too_large), toast());
		assertEquals(0, config().getInt("bgId", -1));
		assertEquals("", config().getString("userbg", ""));

		// A 37×50 picture is accepted: bgId becomes 1, the path is stored and the home screen
		// shows a 37-pixel-wide background.
		File small = picture("bg.png", 37, 50);
		pick(a, small);
		assertEquals(1, config().getInt("bgId", -1));
		assertEquals(small.getAbsolutePath(), config().getString("userbg", ""));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_ok_user).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_ok_1).getVisibility());
		assertEquals(37, homeBackgroundWidth());

		// the picture is gone: both screens fall back to the built-in one
		assertTrue(small.delete());
		assertEquals(builtIn, homeBackgroundWidth());
		BgImgActivity b = Robolectric.buildActivity(BgImgActivity.class).setup().get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_ok_1).getVisibility());
		// Opening the picker screen after the file is gone also resets bgId to 0.
		assertEquals(0, config().getInt("bgId", -1));
	}

	@Test
	public void feedbackIsStoredOnTheServerAndEmptyTextRefused() throws Exception {
		storeAccount("13800000002");
		// The feedback list is shared by all tests, so only the growth from this size is checked.
		final int before = StubServer.feedback.size();
		final AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_advice_title)).setText("建议");
		// A title with empty content is refused with a toast and sends nothing.
		a.findViewById(R.id.tv_action2).performClick();
		assertEquals(str(R.string.setting_advice_no_content), toast());
		((EditText) a.findViewById(R.id.et_advice)).setText("希望增加噪声监测数据");
		a.findViewById(R.id.tv_action2).performClick();
		waitFor("feedback sent", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(before + 1, StubServer.feedback.size());
		// The new entry carries the stored account's login name together with the typed title and
		// content.
		Map<String, String> fb = StubServer.feedback.get(before);
		assertEquals("13800000002", fb.get("loginname"));
		assertEquals("建议", fb.get("title"));
		assertEquals("希望增加噪声监测数据", fb.get("content"));
		assertEquals(str(R.string.submitting_success), toast());
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The expected text is the setting_version label followed by the installed package's
		// versionName.
		String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertNotNull(version);
		assertEquals(str(R.string.setting_version) + version,
				((TextView) a.findViewById(R.id.tv_about_version)).getText().toString());
	}
}
