package com.nordatia.hbj;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.nordatia.compoment.fontsetting.CalligraphyContextWrapper;
import com.nordatia.hbj.model.ExplosionView;

/**
 * FragmentActivity counterpart of BaseActivity for screens made of support fragments: the same
 * font wrapping and bubble wiring.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bubble);
		ExplosionView exv = (ExplosionView) findViewById(R.id.bubble);
		if (ll != null && exv != null) {
			ll.setOnTouchListener(exv);
		}
	}
}
