/*
 * Robolectric tests drive the complaints screens (the tabbed list hub, the detail page, the form
 * and the picture picker) against the stub server that AppTest starts, then check both the views
 * and what the server stored. Helpers write a logged-in account into the "config" preferences,
 * click tabs and dialog rows, and read list rows through adapters. Server answers come back on the
 * main looper, so each test polls with waitFor or settle after any action that sends a request.
 * The tests share StubServer's static users, complaints and photos; the paging check removes the
 * complaints it adds in a finally block.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordatia.compoment.picturechooser.MultiImageSelectorActivity;
import com.nordatia.compoment.switcher.SegmentControl;
import com.nordatia.hbj.model.User;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Extending AppTest means the stub server is started and hbj.server points at it before any test
 * here builds an activity.
 */
public class ComplaintsTest extends AppTest {

	/** The phone's picture store as MediaStore answers it: the paths of the pictures. */
	public static class Media extends ContentProvider {
		/**
		 * Must be set before the provider is queried, or the loop in query fails on null; rows
		 * come back in list order.
		 */
		static ArrayList<String> paths;

		/**
		 * Ignores the uri, selection and order, so every query gets all paths; MatrixCursor.addRow
		 * needs one value per column, so the projection must name exactly one column.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : paths)
				c.addRow(new Object[] { p });
			return c;
		}

		/**
		 * Returning true lets the provider be created and registered under the "media" authority
		 * in the submit test.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// ---- helpers

	/** A user in the server's store, logged in as LoginActivity stores it; returns its tsUserId. */
	private static String login(String qq, String idCard) throws Exception {
		// A phone-like name of "139" plus up to eight clock digits, e.g. nanoTime 123456789012
		// gives "13956789012", so repeated calls usually add new users instead of overwriting one.
		String name = "139" + (System.nanoTime() % 100000000);
		Map<String, String> u = new HashMap<String, String>();
		// These fields are stored as empty strings rather than left out of the map.
		for (String k : new String[] { "name", "username", "imgid", "email" })
			u.put(k, "");
		u.put("loginname", name);
		u.put("tel", name);
		u.put("password", "abc123");
		u.put("qq", qq);
		u.put("IDcards", idCard);
		// The submit test compares this id with the reg_user_id the server stores for the new
		// complaint.
		u.put("tsUserId", "T" + name);
		StubServer.users.put(name, u);
		User user = new User();
		user.setInfo(new JSONObject(u));
		// commit writes synchronously, so the account is in place before the next activity or tab
		// click reads it.
		prefs().edit().putString("account", user.toString()).commit();
		return user.getTsUserId();
	}

	/** A QQ sign-in with no account on the server, stored as LoginActivity's QQ button does. */
	private static void loginQQOnly() {
		User user = new User();
		// Only the QQ id is filled and the login name stays empty, the case the tab gates send to
		// registration in complete mode.
		user.setName("QQ昵称");
		user.setUserName("");
		user.setLoginName("");
		user.setPhotoUrl("");
		user.setQq("QQOPENID-NEW");
		prefs().edit().putString("account", user.toString()).commit();
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * The tests use child 0 for the tip, 1 for public complaints and 2 for my complaints; idle
	 * runs the posted fragment switch.
	 */
	private static void clickTab(TSListActivity a, int index) {
		((SegmentControl) a.findViewById(R.id.switcher)).getChildAt(index).performClick();
		idle();
	}

	private static Fragment fragment(TSListActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id);
	}

	private static ListView list(TSListActivity a, int fragmentId) {
		return ((PullToRefreshListView) fragment(a, fragmentId).getView().findViewById(R.id.lv_tslist))
				.getRefreshableView();
	}

	/**
	 * A list with no adapter yet counts as empty, so waitFor can poll it before the first answer
	 * arrives.
	 */
	private static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** Row titles as the list shows them. */
	private static ArrayList<String> titles(ListView lv) {
		// Rows are built through the adapter with no recycled view instead of read from the list's
		// children, so rows off screen are included.
		ArrayList<String> l = new ArrayList<String>();
		for (int i = 0; i < count(lv); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_tsitem_title))
					.getText().toString());
		return l;
	}

	/** Lets the refresh header close, scrolls to the end, then drags the list up and lets go. */
	private static void pullUp(ListView lv) {
		// Pulling up only loads more once the list shows its last row.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The touch events go to the pull-to-refresh wrapper that holds the ListView, not to the
		// list itself.
		View ptr = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves up 20 then 280 pixels, far enough to pass the
		// wrapper's pull threshold, before being lifted.
		float[] ys = { 400, 380, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/**
	 * The lock is on the same list object the server iterates; the count is what the public tab
	 * should show in total.
	 */
	private static int publicCount() {
		int n = 0;
		synchronized (StubServer.complaints) {
			for (Map<String, String> c : StubServer.complaints)
				if (c.get("isOpen").equals("公开"))
					n++;
		}
		return n;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Picks row index of the ListDialog the view opens. */
	private static void choose(Activity a, int viewId, int index) {
		a.findViewById(viewId).performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.lv_dialog);
		lv.getAdapter().getView(index, null, lv).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	// ---- the complaints hub

	@Test
	public void hubListsPagesAndDetail() throws Exception {
		// An empty account string stands for being logged out.
		prefs().edit().putString("account", "").commit();
		final TSListActivity a = Robolectric.buildActivity(TSListActivity.class).setup().get();
		assertFalse(fragment(a, R.id.fragement_tstip).isHidden());
		assertTrue(fragment(a, R.id.fragement_publicts).isHidden());
		assertTrue(fragment(a, R.id.fragement_myts).isHidden());

		// public complaints: 10 a page, pulling up at the end loads the next page
		final int n = publicCount();
		// With 10 rows a page, n between 11 and 19 makes the second page short, e.g. n = 13 loads
		// 10 and then 3.
		assertTrue("needs more than one page and less than two", n > 10 && n < 20);
		clickTab(a, 1);
		assertFalse(fragment(a, R.id.fragement_publicts).isHidden());
		assertTrue(fragment(a, R.id.fragement_tstip).isHidden());
		final ListView pub = list(a, R.id.fragement_publicts);
		waitFor("first page", () -> count(pub) == 10);
		pullUp(pub);
		waitFor("second page", () -> count(pub) == n);
		// the short second page ended paging: a third page filed now is not asked for
		int before = StubServer.complaints.size();
		for (int k = 0; k < 10; k++) {
			Map<String, String> old = new HashMap<String, String>(StubServer.complaints.get(0));
			old.put("isOpen", "公开");
			old.put("created_time", "2000-01-01 00:00:00");
			StubServer.complaints.add(old);
		}
		try {
			pullUp(pub);
			// The sleep and two seconds of looper time give any request the app might send time to
			// return before the count is checked.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(n, count(pub));
		} finally {
			// Removing from index before keeps the shared list as other tests expect, even when
			// the assertion fails.
			while (StubServer.complaints.size() > before)
				StubServer.complaints.remove(before);
		}

		// my complaints: those of the logged-in user only, with their state
		User user = new User();
		// This stub user owns the complaints whose reg_user_id is "1001", which is what the loop
		// below counts.
		user.setInfo(new JSONObject(StubServer.users.get("13800000001")));
		prefs().edit().putString("account", user.toString()).commit();
		clickTab(a, 2);
		assertFalse(fragment(a, R.id.fragement_myts).isHidden());
		final ListView mine = list(a, R.id.fragement_myts);
		int own = 0;
		for (Map<String, String> c : StubServer.complaints)
			if (c.get("reg_user_id").equals("1001"))
				own++;
		final int expected = own;
		waitFor("my complaints", () -> count(mine) == expected);
		// The info line joins state, openness and filing time with two spaces.
		int row = titles(mine).indexOf("工地夜间施工噪声扰民");
		View v = mine.getAdapter().getView(row, null, mine);
		assertEquals("已办结  公开  2026-11-01 09:10:00",
				((TextView) v.findViewById(R.id.tv_tsitem_info)).getText().toString());

		// detail: reply and the photo from the server
		v.performClick();
		// The row click starts the detail screen; its intent is reused to build TSDetailActivity
		// directly.
		TSDetailActivity d = Robolectric.buildActivity(TSDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("工地夜间施工噪声扰民", ((TextView) d.findViewById(R.id.tv_tsdetail_title)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.tv_tsdetail_cxh)).getText().toString().endsWith("TS202611010001"));
		assertTrue(((TextView) d.findViewById(R.id.expand_text_ts_detail_reply)).getText().toString()
				.endsWith("已转交属地执法部门现场检查并责令整改。"));
		assertEquals("2026-11-03 15:00:00", ((TextView) d.findViewById(R.id.tv_tsdetail_replydate)).getText().toString());
		LinearLayout imgs = (LinearLayout) d.findViewById(R.id.ll_ts_detail_img);
		assertEquals(1, imgs.getChildCount());
		final ImageView iv = (ImageView) imgs.getChildAt(0);
		// The image view's tag is the photo URL, the server base plus /tsimg/ and the stored name.
		assertEquals(System.getProperty("hbj.server") + "/tsimg/ts1.png", iv.getTag());
		byte[] png = StubServer.photos.get("ts1.png");
		final Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The loaded bitmap is a separate decode, so only its size is compared with the server's
		// photo.
		waitFor("photo loaded", () -> {
			Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			return b.getWidth() == photo.getWidth() && b.getHeight() == photo.getHeight();
		});
	}

	@Test
	public void publicListFailingAfterLeavingIsDropped() throws Exception {
		prefs().edit().putString("account", "").commit();
		CountDownLatch release = new CountDownLatch(1);
		network(null, release, () -> {
			ActivityController<TSListActivity> c = Robolectric.buildActivity(TSListActivity.class).setup();
			clickTab(c.get(), 1);
			c.pause().stop().destroy();
			release.countDown();
			settle();
		});
	}

	// ---- submitting a complaint

	@Test
	public void submitStoresUnderUserAndShowsInMyComplaints() throws Exception {
		// An ID card number with no QQ id is an account allowed to file a complaint.
		String tsId = login("", "110101199001011234");
		ArrayList<String> paths = new ArrayList<String>();
		// Each file holds two bytes starting with its own number, so the uploaded photos can later
		// be matched to the files in order.
		for (int k = 1; k <= 4; k++) {
			File f = File.createTempFile("tsphoto", ".jpg");
			Files.write(f.toPath(), new byte[] { (byte) k, 7 });
			paths.add(f.getPath());
		}
		Media.paths = paths;
		// The provider answers for the "media" authority that MediaStore queries use, so the
		// picker lists these four files.
		Robolectric.buildContentProvider(Media.class).create("media");

		TSActivity a = Robolectric.buildActivity(TSActivity.class).setup().get();
		type(a, R.id.et_ts_title, "夜间噪声");
		type(a, R.id.et_ts_content, "工地夜里施工");
		choose(a, R.id.tv_select_qy, 2);
		choose(a, R.id.btn_wrtype, 1);
		type(a, R.id.tv_addr, "幸福路1号");
		a.findViewById(R.id.ch_ts).performClick();
		a.findViewById(R.id.tv_add_pic).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// the picker keeps at most three of the four pictures
		MultiImageSelectorActivity m = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		GridView grid = (GridView) m.findViewById(R.id.grid);
		assertEquals(4, grid.getAdapter().getCount());
		// Selecting all four hits the limit on the fourth, which raises the limit toast and leaves
		// three chosen.
		for (int k = 0; k < 4; k++)
			grid.performItemClick(null, k, k);
		assertEquals(str(R.string.msg_amount_limit), toast());
		m.findViewById(R.id.tv_action2).performClick();
		assertTrue(m.isFinishing());
		// The picker's result is handed back to the form by hand; a visible third thumbnail shows
		// three pictures arrived.
		shadowOf(a).receiveResult(pick, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_ts_3).getVisibility());

		a.findViewById(R.id.tv_action2).performClick();
		// The form finishes itself only after the server accepts the complaint.
		waitFor("submitted", () -> a.isFinishing());
		assertEquals(str(R.string.ts_success), toast());
		// The new complaint is the one appended last to the server's list.
		Map<String, String> c = StubServer.complaints.get(StubServer.complaints.size() - 1);
		assertEquals(tsId, c.get("reg_user_id"));
		assertEquals("夜间噪声", c.get("title"));
		assertEquals("工地夜里施工", c.get("info"));
		// Area and pollution type are stored as the value arrays' entries at the row indexes
		// picked in the dialogs.
		assertEquals(a.getResources().getStringArray(R.array.qy_num)[2], c.get("qy"));
		assertEquals(a.getResources().getStringArray(R.array.wytype_value)[1], c.get("wrlx"));
		assertEquals("幸福路1号", c.get("address"));
		// Clicking ch_ts marked the complaint as public.
		assertEquals("公开", c.get("isOpen"));
		// The server stores the uploaded photos by name, comma-separated; each must hold the bytes
		// of the matching temp file.
		String[] names = c.get("chy_imgUrl").split(",");
		assertEquals(3, names.length);
		for (int k = 0; k < 3; k++)
			assertArrayEquals(new byte[] { (byte) (k + 1), 7 }, StubServer.photos.get(names[k]));

		TSListActivity l = Robolectric.buildActivity(TSListActivity.class).setup().get();
		clickTab(l, 2);
		final ListView mine = list(l, R.id.fragement_myts);
		// The user is new, so the complaint just filed is the only one in my complaints.
		waitFor("my complaints", () -> count(mine) == 1);
		assertEquals("夜间噪声", titles(mine).get(0));
	}

	// ---- rules

	@Test
	public void formRefusesEachMissingField() throws Exception {
		// Each submit is refused for the first empty field in the order title, content, area,
		// pollution type, address, with that field's toast.
		login("", "110101199001011234");
		TSActivity a = Robolectric.buildActivity(TSActivity.class).setup().get();
		int stored = StubServer.complaints.size();
		View submit = a.findViewById(R.id.tv_action2);
		submit.performClick();
		assertEquals(str(R.string.ts_warmming_subject), toast());
		type(a, R.id.et_ts_title, "标题");
		submit.performClick();
		assertEquals(str(R.string.ts_warmming_content), toast());
		type(a, R.id.et_ts_content, "内容");
		submit.performClick();
		assertEquals(str(R.string.ts_dialog_title_select_qy), toast());
		choose(a, R.id.tv_select_qy, 0);
		submit.performClick();
		assertEquals(str(R.string.ts_dialog_title_select_wr_type), toast());
		choose(a, R.id.btn_wrtype, 0);
		submit.performClick();
		assertEquals(str(R.string.ts_warmming_addr), toast());
		// Waiting and idling gives any wrongly sent request time to show up before checking
		// nothing was stored.
		Thread.sleep(200);
		idle();
		assertFalse(a.isFinishing());
		assertEquals(stored, StubServer.complaints.size());
	}

	@Test
	public void tipAndMyTabGates() throws Exception {
		prefs().edit().putString("account", "").commit();
		TSListActivity a = Robolectric.buildActivity(TSListActivity.class).setup().get();
		View pb = a.findViewById(R.id.pb_ts);

		// not logged in: the login dialog, OK opens LoginActivity; "my complaints" stays closed
		pb.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dlg.getWindow().findViewById(R.id.tv_dialog_content)).getText().toString()
				.contains(str(R.string.ts_tstip_dialog_content)));
		dlg.getWindow().findViewById(R.id.tv_dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		clickTab(a, 2);
		// Logged out, the my complaints tab opens no new dialog and starts no activity, and the
		// tip stays shown.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dlg);
		assertTrue(fragment(a, R.id.fragement_myts).isHidden());
		assertFalse(fragment(a, R.id.fragement_tstip).isHidden());
		assertNull(shadowOf(a).getNextStartedActivity());

		// QQ sign-in without an account: register in "complete" mode, from the tip and from "my complaints"
		loginQQOnly();
		pb.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isToComplete", false));
		assertEquals("QQOPENID-NEW", i.getStringExtra("qq"));
		clickTab(a, 2);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isToComplete", false));
		assertTrue(fragment(a, R.id.fragement_myts).isHidden());

		// an account without an ID card, with or without a bound QQ id: identity first
		for (String qq : new String[] { "", "QQBOUND" }) {
			login(qq, "");
			pb.performClick();
			i = shadowOf(a).getNextStartedActivity();
			assertEquals(PersonIdentityActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(new JSONObject(prefs().getString("account", "")).getString("loginname"),
					i.getStringExtra("loginname"));
		}

		// identified: the complaint form
		login("", "110101199001011234");
		pb.performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(TSActivity.class.getName(), i.getComponent().getClassName());
	}
}
