/*
 * Builds and posts a complaint: title, content, area, pollution type, address, a public flag and
 * up to three photos. Area and type are picked in list dialogs built from string arrays, which
 * store only the chosen index; at submit time, that index selects the matching code from a
 * parallel array. Photos return from MultiImageSelectorActivity as file paths, are previewed in
 * the image views and are attached as files. The user id comes from the stored "account" entry,
 * and a "true" result finishes the screen.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.compoment.picturechooser.MultiImageSelectorActivity;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.util.Constants;
import com.nordatia.hbj.view.listdialog.ListDialog;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 我要投诉：标题、内容、区域、污染类型、地址、是否公开、最多三张照片，提交到投诉接口。
 */
public class TSActivity extends BaseActivity {

	/**
	 * The selector's limit and the three image views in ivs both use this count.
	 */
	private static final int MAX_PIC = 3;

	private EditText et_title;
	private EditText et_content;
	private TextView tv_addr;
	private TextView tv_qy;
	private TextView btn_wrtype;
	private CheckBox ch_ts;
	private ImageView[] ivs;
	/**
	 * -1 means nothing has been chosen yet; submit refuses to send until both qy and wrlx are 0 or
	 * more.
	 */
	private int qy = -1;
	private int wrlx = -1;
	/**
	 * Replaced as a whole by each selector result, so picking again drops earlier photos instead
	 * of adding to them.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ts);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ts_switch_ts);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_submit = (TextView) findViewById(R.id.tv_action2);
		tv_submit.setText(R.string.send);
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		et_title = (EditText) findViewById(R.id.et_ts_title);
		et_content = (EditText) findViewById(R.id.et_ts_content);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		ch_ts = (CheckBox) findViewById(R.id.ch_ts);
		ivs = new ImageView[] { (ImageView) findViewById(R.id.iv_ts_1),
				(ImageView) findViewById(R.id.iv_ts_2), (ImageView) findViewById(R.id.iv_ts_3) };
		tv_qy = (TextView) findViewById(R.id.tv_select_qy);
		tv_qy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(R.array.qy, R.string.ts_dialog_title_select_qy, tv_qy);
			}
		});
		btn_wrtype = (TextView) findViewById(R.id.btn_wrtype);
		btn_wrtype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(R.array.wytype, R.string.ts_dialog_title_select_wr_type, btn_wrtype);
			}
		});
		findViewById(R.id.tv_add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TSActivity.this, MultiImageSelectorActivity.class);
				i.putExtra("select_count_mode", 1);
				i.putExtra("max_select_count", MAX_PIC);
				startActivityForResult(i, 1);
			}
		});
	}

	/** 列表对话框选一项，显示在 tv 上，序号记在 qy / wrlx */
	private void choose(int arrayId, int titleId, final TextView tv) {
		final String[] items = getResources().getStringArray(arrayId);
		ListDialog dialog = new ListDialog(this, items);
		dialog.setTitle(getResources().getString(titleId));
		dialog.setClickListener(new ListDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int id) {
				tv.setText(items[id]);
				// The target view decides which index is set: tv_qy stores it in qy, and any other
				// view stores it in wrlx.
				if (tv == tv_qy) {
					qy = id;
				} else {
					wrlx = id;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// With two selected paths, views 0 and 1 show them and view 2 is hidden; a cancelled
			// selection leaves the earlier photos and previews unchanged.
			photos = data.getStringArrayListExtra("select_result");
			FinalBitmap fb = FinalBitmap.create(this);
			Bitmap loading = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
			for (int i = 0; i < ivs.length; i++) {
				if (i < photos.size()) {
					ivs[i].setVisibility(View.VISIBLE);
					fb.display(ivs[i], photos.get(i), loading, loading);
				} else {
					ivs[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void submit() {
		String title = et_title.getText().toString().trim();
		String info = et_content.getText().toString().trim();
		String address = tv_addr.getText().toString().trim();
		// Checks run in form order, and only the first problem gets a toast; the area and type
		// hints reuse the dialog titles as their messages.
		if (title.equals("")) {
			toast(R.string.ts_warmming_subject);
		} else if (info.equals("")) {
			toast(R.string.ts_warmming_content);
		} else if (qy < 0) {
			toast(R.string.ts_dialog_title_select_qy);
		} else if (wrlx < 0) {
			toast(R.string.ts_dialog_title_select_wr_type);
		} else if (address.equals("")) {
			toast(R.string.ts_warmming_addr);
		} else {
			SharedPreferences sprefs = getSharedPreferences("config", MODE_PRIVATE);
			User user = null;
			try {
				// With no stored account the entry is "", and new JSONObject("") throws
				// JSONException, so nothing is sent and the login hint is shown.
				user = User.getUserByJson(new JSONObject(sprefs.getString("account", "")));
			} catch (JSONException e) {
				Crash.postException(e);
				toast(R.string.ts_warmming_myts_login);
				return;
			}
			AjaxParams ps = new AjaxParams();
			ps.put("type", "TJTS");
			ps.put("reg_user_id", user.getTsUserId());
			ps.put("title", title);
			ps.put("info", info);
			// qy_num and wytype_value must list codes in the same order as qy and wytype; picking
			// the third area (index 2), for example, sends qy_num[2].
			ps.put("qy", getResources().getStringArray(R.array.qy_num)[qy]);
			ps.put("wrlx", getResources().getStringArray(R.array.wytype_value)[wrlx]);
			ps.put("address", address);
			ps.put("isOpen", ch_ts.isChecked() ? "公开" : "不公开");
			for (int i = 0; i < photos.size(); i++) {
				// Each photo is attached as a File under img0, img1 or img2, in selection order.
				ps.put("img" + i, new File(photos.get(i)));
			}
			post(ps);
		}
	}

	private void post(AjaxParams ps) {
		new FinalHttp().post(Constants.SERVER + "/zhhb/zhhbInterface/tsbd.aspx", ps,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// With photos attached, the progress text and the network-failure toast
						// refer to the image upload instead of a plain submission.
						showProgress(photos.isEmpty() ? R.string.submitting : R.string.uploading_img);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialogDismiss();
						toast(photos.isEmpty() ? R.string.ts_fail : R.string.ts_upload_img_timeout);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialogDismiss();
						try {
							JSONObject result = new JSONObject(t).getJSONArray("list").getJSONObject(0);
							// The response has the same {"list":[{"result":...}]} shape as the
							// feedback endpoint; anything other than "true", or JSON that fails to
							// parse, ends in the ts_fail toast.
							if (result.getString("result").equals("true")) {
								toast(R.string.ts_success);
								finish();
								return;
							}
						} catch (JSONException e) {
							Crash.postException(e);
						}
						toast(R.string.ts_fail);
					}
				});
	}

	private void toast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
