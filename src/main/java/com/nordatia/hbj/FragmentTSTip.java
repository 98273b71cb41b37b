/*
 * Shows a single button that sends the user to the next step, chosen from the account saved on the
 * device. With no saved account, it shows a dialog offering login. If the account has no id card,
 * it opens RegisterActivity to complete a profile when the login name is empty and a qq value is
 * present and is not the text "null". Otherwise it opens PersonIdentityActivity with the login
 * name. An account with an id card goes straight to TSActivity.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nordatia.compoment.material.PaperButton;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTSTip extends BaseFragment {

	private SharedPreferences sprefs;
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tstip, null);
		// The preferences are kept, and the account is read at click time, so a login made after
		// the view was created is seen.
		sprefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		PaperButton pb = (PaperButton) view.findViewById(R.id.pb_ts);
		pb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                String info = sprefs.getString("account", "");
                if(info.equals("")){
                    showLoginTip();
                }else{
                    Intent i = new Intent(getActivity(),PersonIdentityActivity.class);
                    Intent registerIntent = new Intent(getActivity(),RegisterActivity.class);
                    Intent tsIntent = new Intent(getActivity(),TSActivity.class);
                    try {
                        User user = User.getUserByJson(new JSONObject(info));
                        // A null id card and an empty one are treated the same.
                        if(user.getIdCard()==null||user.getIdCard().equals("")){
	                        // The qq value is checked against null, the empty string and the
	                        // literal text "null", and all three count as absent.
	                        if(user.getLoginName().equals("")&&user.getQq()!=null&&!(user.getQq().equals("")||user.getQq().equals("null"))){
	                        	registerIntent.putExtra("isToComplete", true);
	                        	registerIntent.putExtra("name", user.getName());
	                        	registerIntent.putExtra("qq", user.getQq());
	                        	registerIntent.putExtra("photoUrl", user.getPhotoUrl());
	                        	startActivity(registerIntent);
	                        }else{
	                            i.putExtra("loginname", user.getLoginName());
	                            startActivity(i);
	                        }
                        }else{
                        	startActivity(tsIntent);
                        }
                    } catch (JSONException e) {
						Crash.postException(e);
                    }
                    
                }
			}
		});
		return view;
	}
	
    private void showLoginTip() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        // The dialog cannot be cancelled with back or an outside tap, so it closes only through
        // one of its two buttons.
        dlg.setCancelable(false);
        // show() comes first because the dialog installs its own layout when shown, and setting
        // the window content afterwards replaces that layout.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        TextView tv_ok = (TextView) window.findViewById(R.id.tv_dialog_ok);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_dialog_cancel);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(Gravity.NO_GRAVITY);
        tv_title.setText(R.string.tip);
        // The leading spaces indent the first line, since gravity was cleared just above.
        tv_content.setText("     " + getResources().getString(R.string.ts_tstip_dialog_content));
        tv_ok.setText(R.string.ok);
        tv_cancel.setText(R.string.cancel);
        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is opened before the dialog is dismissed, and the user returns to this
                // fragment afterwards.
                Intent i = new Intent(getActivity(),LoginActivity.class);
                startActivity(i);
                dlg.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }

        });
    }
}
