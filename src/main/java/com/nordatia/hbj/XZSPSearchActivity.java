/*
 * Collects search conditions for administrative approvals and opens XZSPListActivity with them as
 * Intent extras. All clicks go through the single onClick, which dispatches on the view id. The
 * three by-field buttons each check their own input and send only that filter, the search button
 * sends all four as they stand, and the all button sends none. The start and end dates live in
 * kssj and jssj, which are set only when the user confirms a time-picker dialog and are cleared by
 * reset.
 */
package com.nordatia.hbj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.compoment.material.PaperButton;
import com.nordatia.compoment.timepicker.MyTimePickerDialog;

/**
 * 
 * 行政审批搜索条件选择界面
 *
 */
public class XZSPSearchActivity extends BaseActivity implements OnClickListener {

	private EditText et_bh, et_dw;
	private TextView tv_kssj, tv_jssj;
	private Button btn_by_bh, btn_by_dw, btn_by_time;
	//提交时的参数
	private String kssj, jssj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzsp_search);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		tv_title.setText(R.string.my_xzsp);
		et_bh = (EditText) findViewById(R.id.et_xzsp_bh);
		et_dw = (EditText) findViewById(R.id.et_xzsp_dw);
		tv_kssj = (TextView) findViewById(R.id.tv_xzsp_kssj);
		tv_jssj = (TextView) findViewById(R.id.tv_xzsp_jssj);
		btn_by_bh = (Button) findViewById(R.id.btn_xzsp_by_bh);
		btn_by_dw = (Button) findViewById(R.id.btn_xzsp_by_dw);
		btn_by_time = (Button) findViewById(R.id.btn_xzsp_by_time);
		
		btn_by_bh.setOnClickListener(this);
		btn_by_dw.setOnClickListener(this);
		btn_by_time.setOnClickListener(this);
		
		PaperButton pb_search = (PaperButton) findViewById(R.id.pb_xzsp_search);
		PaperButton pb_all = (PaperButton) findViewById(R.id.pb_xzsp_all);
		PaperButton pb_reset = (PaperButton) findViewById(R.id.pb_xzsp_reset);
		pb_search.setOnClickListener(this);
		pb_all.setOnClickListener(this);
		pb_reset.setOnClickListener(this);
		tv_kssj.setOnClickListener(this);
		tv_jssj.setOnClickListener(this);
		
		// Focus on either text field swaps the background of the button beside it, so that button
		// shows which field is being edited.
		et_bh.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					btn_by_bh.setBackgroundResource(R.drawable.et_xzsp_search_d);
				} else {
					btn_by_bh.setBackgroundResource(R.drawable.et_xzsp_search_u);
				}
			}
		});
		et_dw.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					btn_by_dw.setBackgroundResource(R.drawable.et_xzsp_search_d);
				} else {
					btn_by_dw.setBackgroundResource(R.drawable.et_xzsp_search_u);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		final MyTimePickerDialog dialog;
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_action1:
			finish();
			break;
		case R.id.btn_xzsp_by_bh:
			// An empty number shows a warning and returns without starting the list.
			String bh = et_bh.getEditableText().toString();
			if(bh == null || bh.equals("")) {
				Toast.makeText(this, R.string.xzsp_warmming_bh, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, XZSPListActivity.class);
			intent.putExtra("where_bh", bh);
			startActivity(intent);
			break;
		case R.id.btn_xzsp_by_dw:
			String dw = et_dw.getEditableText().toString();
			if(dw == null || dw.equals("")) {
				Toast.makeText(this, R.string.xzsp_warmming_dw, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, XZSPListActivity.class);
			intent.putExtra("where_dw", et_dw.getEditableText().toString());
			startActivity(intent);
			break;
		case R.id.tv_xzsp_kssj:
			// A new picker is created on each tap; OK copies its time into both the label and
			// kssj, while cancel leaves the previous value as it was.
			dialog = new MyTimePickerDialog(this, false, false, getResources().getString(R.string.selectDate));
			dialog.show();
			dialog.setOnOKListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_kssj.setText(dialog.getTime());
					kssj = dialog.getTime();
					dialog.dissmiss();
				}
			});
			dialog.setOnCancleListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dissmiss();
				}
			});
			break;
		case R.id.tv_xzsp_jssj:
			final MyTimePickerDialog dialog1 = new MyTimePickerDialog(this, false, false, getResources().getString(R.string.selectDate));
			dialog1.show();
			dialog1.setOnOKListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_jssj.setText(dialog1.getTime());
					jssj = dialog1.getTime();
					dialog1.dissmiss();
				}
			});
			dialog1.setOnCancleListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog1.dissmiss();
				}
			});
			break;
		case R.id.btn_xzsp_by_time:
			// Both dates must have been picked since the last reset; one alone is rejected with a
			// warning.
			if(kssj == null || jssj == null || kssj.equals("") || jssj.equals("")) {
				Toast.makeText(this, R.string.xzsp_warmming_time, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, XZSPListActivity.class);
			intent.putExtra("where_kssj", kssj);
			intent.putExtra("where_jssj", jssj);
			startActivity(intent);
			break;
		case R.id.pb_xzsp_search:
			// Unlike the by-field buttons, nothing is checked here; unpicked dates go as null and
			// empty text as "", and XZSPListActivity turns both into empty filters.
			intent = new Intent(this, XZSPListActivity.class);
			//查询传递的参数
			intent.putExtra("where_kssj", kssj);
			intent.putExtra("where_jssj", jssj);
			intent.putExtra("where_bh", et_bh.getEditableText().toString());
			intent.putExtra("where_dw", et_dw.getEditableText().toString());
			startActivity(intent);
			break;
		case R.id.pb_xzsp_reset:
			// Clearing kssj and jssj to null, not just the labels, is what makes the date search
			// refuse to run until both dates are picked again.
			et_bh.setText("");
			et_dw.setText("");
			tv_kssj.setText("");
			tv_jssj.setText("");
			kssj = null;
			jssj = null;
			break;
		case R.id.pb_xzsp_all:
			// With no extras, the list screen sends every filter empty.
			intent = new Intent(this, XZSPListActivity.class);
			startActivity(intent);
			break;
		}
	}
}
