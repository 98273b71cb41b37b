/*
 * Builds the personal tab: a pull-to-zoom header with a round avatar, a border and a name or login
 * prompt, above a grid of service shortcuts. Each grid entry opens an activity and reports the
 * click with its label. The header follows the "account" JSON in the "config" preferences, where
 * an empty string means logged out. The app-wide isCatchPhoto flag decides whether the avatar is
 * fetched again. It is cleared when the tab is shown again or the user logs out, and set after a
 * load in onResume.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatia.compoment.parallaxview.PullToZoomListView;
import com.nordatia.compoment.zxing.ScanActivity;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.circleview.CircularImage;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FragmentMy extends BaseFragment{  
    private PullToZoomListView listView;  
    private GridView gv_menue;
    private CircularImage iv;
    private TextView tv;
    private FinalBitmap fb;
    private SharedPreferences sprefs;
    private App app;
    /**
     * The order of these eight icons must match the entries of R.array.myservice, because getView
     * indexes both by the same position.
     */
    private int[] icons = new int[]{R.drawable.ic_xzsp,R.drawable.ic_hbc,R.drawable.ic_dcfs,R.drawable.ic_ndkqzl,
    		R.drawable.ic_bszn,R.drawable.ic_hbcs,R.drawable.ic_sys,R.drawable.ic_settings};
    private String[] adapterData;
    
    
    /**
     * Each call inflates a fresh view without reusing arg1, and its id is set to its grid position
     * so the click handler can tell the entries apart.
     */
    private BaseAdapter adapter = new BaseAdapter(){

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.myservice, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_my_ic);
			iv.setImageDrawable(getActivity().getResources().getDrawable(icons[pos]));
			TextView tv = (TextView) view.findViewById(R.id.tv_my_service);
			tv.setText(adapterData[pos]);
			
			view.setId(pos);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The position is shifted by two to pick a case: position 0 gives case 2
					// (XZSPSearchActivity, label adapterData[0]), and position 7 gives case 9
					// (SettingActivity, adapterData[7]).
					switch(v.getId()+2){
					case 1://投诉
						Intent i1 = new Intent(getActivity(),TSListActivity.class);
						getActivity().startActivity(i1);
						break;
					case 2:
						Intent i=new Intent(getActivity(),XZSPSearchActivity.class);
						getActivity().startActivity(i);
						Utils.uploadClick(getActivity(), adapterData[0]);
						break;
					case 3:
						Intent i2 = new Intent(getActivity(),HBCActivity.class);
						getActivity().startActivity(i2);
						Utils.uploadClick(getActivity(), adapterData[1]);
						break;
					case 4://电磁辐射
						Intent i3 = new Intent(getActivity(),FSActivity.class);
						getActivity().startActivity(i3);
						Utils.uploadClick(getActivity(), adapterData[2]);
						break;
					case 5:
						Intent i4 = new Intent(getActivity(),YearKQZLActivity.class);
						getActivity().startActivity(i4);
						Utils.uploadClick(getActivity(), adapterData[3]);
						break;
					case 6:
						Intent i5 = new Intent(getActivity(),BSZNlistActivity.class);
						getActivity().startActivity(i5);
						Utils.uploadClick(getActivity(), adapterData[4]);
						break;
					case 7://环保常识
						Intent i6 = new Intent(getActivity(),HBCSActivity.class);
						getActivity().startActivity(i6);
						Utils.uploadClick(getActivity(), adapterData[5]);
						break;
					case 8://扫码
						Intent i7 = new Intent(getActivity(),ScanActivity.class);
						getActivity().startActivity(i7);
						Utils.uploadClick(getActivity(), adapterData[6]);
						break;
					case 9://设置
						Intent i8 = new Intent(getActivity(),SettingActivity.class);
						getActivity().startActivity(i8);
						Utils.uploadClick(getActivity(), adapterData[7]);
						break;
					}
					
				}
			});
			
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public int getCount() {
			return adapterData.length;
		}
    };
    
    /**
     * It reports zero items; it only exists so the PullToZoomListView has an adapter and shows its
     * zoomable header.
     */
    private BaseAdapter adapter_head = new BaseAdapter(){

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.myservice, null);
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}
    };
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
    	
    	app = (App) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_my, container, false); 
        // Every login check in this class reads the "account" key from this file and treats an
        // empty string as logged out.
        sprefs = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
        fb = FinalBitmap.create(getActivity());
        listView = (PullToZoomListView) view.findViewById(R.id.listview);  
        listView.setAdapter(adapter_head);  
        
        gv_menue = (GridView)view.findViewById(R.id.gv_my);
        // adapterData must be loaded before the grid adapter is attached, since getCount reads its
        // length.
        adapterData = getActivity().getResources().getStringArray(R.array.myservice);
        gv_menue.setAdapter(adapter);
  
        listView.getHeaderView().setImageResource(R.drawable.my_bg);  
        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        initPhoto();	
        return view;  
    } 
    
    private void initPhoto(){
    	 
    	DisplayMetrics metrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	 tv = new TextView(getActivity());
    	 tv.setTextColor(Color.WHITE);
	     ImageView border = new ImageView(getActivity());
	     // Id 1 lets the name text be placed below the border through the BELOW rule on ps_tv.
	     border.setId(1);
	     border.setScaleType(ImageView.ScaleType.FIT_XY);
	     border.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photoborder));
	     // The avatar is a quarter of the screen width and the border is 15 px larger; on a 1080
	     // px wide screen that gives 270 px and 285 px.
	     RelativeLayout.LayoutParams ps_border = new RelativeLayout.LayoutParams(metrics.widthPixels/4+15,metrics.widthPixels/4+15);
	     ps_border.addRule(RelativeLayout.CENTER_IN_PARENT);
	     border.setLayoutParams(ps_border);
	     listView.addMyView(border);
	     
	     iv = new CircularImage(getActivity());
	     iv.setScaleType(ImageView.ScaleType.FIT_XY);
	     RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(metrics.widthPixels/4,metrics.widthPixels/4);
	     RelativeLayout.LayoutParams ps_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	     ps_tv.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     ps_tv.addRule(RelativeLayout.BELOW,1);
	     ps.addRule(RelativeLayout.CENTER_IN_PARENT);
	     // The bitmap serves as both the loading and the failure image for FinalBitmap.display.
	     Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
	     
	     if(sprefs.getString("account", "").equals("")){
	    	 tv.setText(R.string.my_click_login);
	    	 iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.default_photo));
	     }else{
	    	 try {
				// If the stored JSON does not parse, the error is reported and the name and avatar
				// are left unset.
				User user = User.getUserByJson(new JSONObject(sprefs.getString("account", "")));
				tv.setText(user.getName());
				if(user.getPhotoUrl().equals("")){
					iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.default_photo));
				}else{
					fb.display(iv, user.getPhotoUrl(), bitmap, bitmap);
				}
			} catch (JSONException e) {
				Crash.postException(e);
			}
	     }
	     
	     iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(sprefs.getString("account", "").equals("")){
					Intent i=new Intent(getActivity(),LoginActivity.class);
					startActivity(i);
				}else{
					Intent i=new Intent(getActivity(),AccountActivity.class);
					// Only the account screen is started for a result, under request code 1, which
					// onActivityResult checks to reset the header after a logout.
					startActivityForResult(i, 1);
				}
			}
		});
	     
	     listView.addMyView(iv);
	     listView.addMyView(tv);
	     iv.setLayoutParams(ps);
	     tv.setLayoutParams(ps_tv);
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			// If the account preference is empty on return, the header goes back to the logged-out
			// state and isCatchPhoto is cleared so the next login loads the photo again.
			if(resultCode==Activity.RESULT_CANCELED){
				if(sprefs.getString("account", "").equals("")){
					tv.setText(R.string.my_click_login);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));
					app.isCatchPhoto=false;
				}
			}
			break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// MainActivity switches tabs with hide/show, so the header is brought up to date each time
		// this tab is shown: the account's name and photo, or the logged-out state.
		if (hidden) {
			return;
		}
		// Clearing the flag makes the onResume call below fetch the photo again, so a changed
		// account or photo shows up.
		app.isCatchPhoto = false;
		if (sprefs.getString("account", "").equals("")) {
			tv.setText(R.string.my_click_login);
			iv.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));
		} else {
			// onResume is reused for the refresh; isHidden is already false here, so its guard
			// lets the update run.
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden tab is skipped; it is refreshed through onHiddenChanged when it is shown again.
		if(!isHidden()&&!sprefs.getString("account", "").equals("")){
			try {
				User user = User.getUserByJson(new JSONObject(sprefs.getString("account", "")));
				String name = user.getName();
				String photo_url = user.getPhotoUrl();
				// The name only replaces the text when it is non-empty, otherwise the earlier text
				// stays.
				if(name!=null&&!name.equals("")) tv.setText(name);
				// After a successful start of the load the flag is set, so later resumes skip the
				// fetch until onHiddenChanged or a logout clears it.
				if(!app.isCatchPhoto){
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
					fb.display(iv, photo_url, bitmap, bitmap);
					app.isCatchPhoto=true;
				}
			} catch (JSONException e) {
				Crash.postException(e);
			}
		}
	}
}
