/*
 * Shows one set of radiation and sensor readings fetched from the server and keeps them current
 * while the screen is visible. search posts a fixed "DCFS" request and fills the text views from
 * the first entry of the response. The runnable repeats that request every runTime milliseconds:
 * onResume starts the loop, and onPause and onDestroy stop it. A separate panel can be faded in
 * and out with two buttons.
 */
package com.nordatia.hbj;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatia.compoment.animations.FadeInAnimation;
import com.nordatia.compoment.animations.FadeOutAnimation;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.util.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FSActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_zhcc,tv_dbqk,tv_UMTS3G,tv_GMS900,tv_GMS1800,tv_wd,tv_sd,tv_time;
	private LinearLayout ll_zdsm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.my_fs);
		TextView tv_back = (TextView)findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(this);
		
		tv_zhcc = (TextView)findViewById(R.id.tv_fs_zhcc);
		tv_dbqk = (TextView)findViewById(R.id.tv_fs_isdb);
		tv_UMTS3G = (TextView)findViewById(R.id.tv_fs_UMTS3G);
		tv_GMS900 = (TextView)findViewById(R.id.tv_fs_GMS900);
		tv_GMS1800 = (TextView)findViewById(R.id.tv_fs_GMS1800);
		tv_wd  = (TextView)findViewById(R.id.tv_fs_wd);
		tv_sd = (TextView)findViewById(R.id.tv_fs_sd);
		tv_time = (TextView)findViewById(R.id.tv_fs_time);
		
		findViewById(R.id.tv_fs_close).setOnClickListener(this);
		findViewById(R.id.tv_fs_zdsm_open).setOnClickListener(this);
		ll_zdsm = (LinearLayout)findViewById(R.id.ll_fs_zdsm);
		
		// The first load passes true so a progress dialog is shown; the refresh loop itself only
		// starts in onResume.
		search(true);
	}
	
	/**
	 * isFirst only decides whether onStart shows the progress dialog, so background refreshes
	 * update the views without it. dialogDismiss runs on both the failure path and the success
	 * path.
	 */
	private void search(final boolean isFirst){
		FinalHttp fh = new FinalHttp();
		AjaxParams ps = new AjaxParams();
		ps.put("type", "DCFS");
		fh.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", ps, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialogDismiss();
			}

			@Override
			public void onStart() {
				
				if(isFirst){
					showProgress();
				}
			}

			@Override
			public void onSuccess(String t) {
				String fs_unit = getResources().getString(R.string.fs_unit);
				String wd_unit = getResources().getString(R.string.wd_unit);
				String sd_unit = getResources().getString(R.string.sd_unit);
				
				try {
					JSONObject json = new JSONObject(t);
					// The reply is expected to be an object whose "root" array holds the readings;
					// only the element at index 0 is read.
					json = json.getJSONArray("root").getJSONObject(0);
					double cc = json.getDouble("Value1");
					tv_zhcc.setText(cc+fs_unit);
					tv_UMTS3G.setText(json.getString("Value4")+fs_unit);
					tv_GMS900.setText(json.getString("Value2")+fs_unit);
					tv_GMS1800.setText(json.getString("Value3")+fs_unit);
					tv_wd.setText(json.getString("Battery_Voltage")+wd_unit);
					tv_sd.setText(json.getString("Temperature")+sd_unit);
					// The numeric Value1 picks the status text: for example 12.5 gives fs_bdb,
					// while exactly 12 or less gives fs_db.
					tv_dbqk.setText(cc>12 ? R.string.fs_bdb:R.string.fs_db);
					tv_time.setText(getResources().getString(R.string.fs_time)+"："+json.getString("Data_Time"));
				} catch (JSONException e) {
					Crash.postException(e);
				}
				
				dialogDismiss();
				
			}
			
		});
	}
	
	/**
	 * 每隔runTime毫秒自动刷新
	 */
	private final long runTime = 3000;
	private Handler handler = new Handler();
	/**
	 * It reschedules itself as soon as the request is sent, not when the reply arrives, so a
	 * request goes out every runTime ms even if earlier ones are still pending.
	 */
	Runnable runnable = new Runnable() {   
	    @Override   
	    public void run() {   
	        search(false);
	        handler.postDelayed(this, runTime);
	    }   
	};   
	  

	@Override
	protected void onDestroy() {
		super.onDestroy();
        handler.removeCallbacks(runnable); 
	}
	


	@Override
	protected void onPause() {
		super.onPause();
        handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The first refresh comes runTime ms after resuming; removing the callbacks in onPause
        // keeps a single pending chain across pause and resume cycles.
        handler.postDelayed(runnable, runTime);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_fs_zdsm_open:
			new FadeInAnimation(ll_zdsm).setDuration(500).animate();
			break;
		case R.id.tv_fs_close:
			new FadeOutAnimation(ll_zdsm).setDuration(500).animate();
			break;
		case R.id.tv_action1:
			finish();
			break;
		}
	}

}
