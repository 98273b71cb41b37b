/*
 * Looks up a vehicle's inspection record from a plate number and a plate colour. The colour is
 * chosen from a ListDialog built from a string array. The search button checks both inputs before
 * posting a "JDCJC" request. The reply is turned into a multi-line summary, or into the server's
 * Remark, and shown in a modal dialog that only its OK button closes.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatia.compoment.material.PaperButton;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.listdialog.ListDialog;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHBC extends BaseFragment implements View.OnClickListener{
	private EditText et_cph;
	private TextView tv_cpys;
	private ListDialog listDialog;
	/**
	 * cpys is set only by a list selection and cleared by reset; car_code is rebuilt from the text
	 * field on each search click.
	 */
	private String car_code="",cpys="";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hbc, container,false);
		et_cph = (EditText)v.findViewById(R.id.et_hbc_cph);
		tv_cpys = (TextView)v.findViewById(R.id.tv_hbc_ys);
		tv_cpys.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				listDialog.setTitle(getResources().getString(R.string.hbc_cpys));
				listDialog.show();
			}
		});
		// listDialog is created here, before onCreateView returns, so the tv_cpys click listener
		// above always finds it built.
		final String[] types = getResources().getStringArray(R.array.hbc_cpys);
		listDialog = new ListDialog(getActivity(),types);
		listDialog.setClickListener(new ListDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// position indexes the same types array the dialog was built from, so the shown
				// text and the sent colour always match.
				tv_cpys.setText(types[position]);
				cpys = types[position];
			}
		});
		PaperButton pb_search = (PaperButton)v.findViewById(R.id.pb_hbc_search);
		PaperButton pb_reset = (PaperButton)v.findViewById(R.id.pb_hbc_reset);
		pb_search.setOnClickListener(this);
		pb_reset.setOnClickListener(this);
		return v;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pb_hbc_search:
			String E_A = getResources().getString(R.string.hbc_E_A);
			// The resource prefix is joined to the upper-cased input, so "ab123" becomes the
			// prefix followed by "AB123". A result equal to the bare prefix means the field was
			// empty.
			car_code = E_A + et_cph.getEditableText().toString().toUpperCase();
			if(car_code.equals(E_A)){
				Toast.makeText(getActivity(), R.string.hbc_no_car_code, Toast.LENGTH_SHORT).show();
			}else if(cpys.equals("")){
				Toast.makeText(getActivity(), R.string.hbc_no_cpys, Toast.LENGTH_SHORT).show();
			}else{
				search();
			}
			break;
		case R.id.pb_hbc_reset:
			// car_code needs no clearing here because the next search click rebuilds it from the
			// field.
			et_cph.setText("");
			tv_cpys.setText("");
			cpys = "";
			break;
		}
	}
	
	//type   CarNo  车号  CarColor  车颜色
	private void search(){
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type","JDCJC");
		ps.put("CarNo", car_code);
		ps.put("CarColor", cpys);
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				dialogDismiss();
				Crash.postException(t);
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(String t) {
				// The progress dialog is dismissed before parsing, so a malformed reply cannot
				// leave it on screen.
				dialogDismiss();
				Utils.log(t);
				try {
					JSONObject json = new JSONObject(t);
					String s="";
					// Only a Remark equal to this exact success text gives the detailed summary;
					// any other Remark is shown to the user as it is.
					if(json.getString("Remark").equals("操作成功")){
						s+=("车牌号码："+json.getString("CarNo")+"\n"
								+"车牌颜色："+json.getString("CarColor")+"\n"
								+"燃油种类："+json.getString("fuel_type")+"\n"
								+"排放标准："+json.getString("emission_standard_name")+"\n"
								+"检测结果："+json.getString("verdict_outcome_name")+"\n"
								+"标识类别："+json.getString("mark_type")+"\n"
								+"有效日期："+json.getString("mark_release_time")+"\n");
					}else{
						s=json.getString("Remark");
					}
					showResult(s);
				} catch (JSONException e) {
					Crash.postException(e);
				}
			}
		});
	}

	private void showResult(String result){
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		// Because the dialog is not cancelable, back and outside taps do nothing and only tv_ok
		// dismisses it.
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.hbc_dialog);
		TextView tv_ok = (TextView)window.findViewById(R.id.tv_hbc_ok);
		TextView tv_content = (TextView)window.findViewById(R.id.tv_hbc_result);
		tv_content.setText(result);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
	}
	
}
