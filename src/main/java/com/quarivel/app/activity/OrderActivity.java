/*
 * Hosts OrderFragment in activity_order_container and registers itself with ScreenManager and the
 * crash handler.
 */
package com.quarivel.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.fragment.OrderFragment;

/**
 * 我的订单：承载OrderFragment
 */
public class OrderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		// On recreation the fragment manager restores the existing fragment, so adding it only on
		// a fresh start keeps a single copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.activity_order_container, new OrderFragment()).commit();
		}
	}
}
