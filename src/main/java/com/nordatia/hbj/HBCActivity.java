/*
 * Hosts one fragment declared in the layout, plus a back label that finishes the activity.
 */
package com.nordatia.hbj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

public class HBCActivity extends BaseFragmentActivity {
	private FragmentManager fragementManager;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbc);

		fragementManager = getSupportFragmentManager();
		Fragment fragment_hbc = fragementManager
				.findFragmentById(R.id.fragement_hbc);
		TextView tv_back = (TextView) findViewById(R.id.tv_action1);
		tv_back.setText(R.string.back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HBCActivity.this.finish();
			}
		});
		// The fragment is hidden and then shown in the same transaction, so after commit it ends
		// up visible; the transaction is kept in a field but is not used again here.
		fragmentTransaction = fragementManager.beginTransaction()
				.hide(fragment_hbc);
		fragmentTransaction.show(fragment_hbc).commit();
	}

}
