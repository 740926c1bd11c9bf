/*
 * Hosts the main tab screen. Four fragments are collected in a list, and FragmentTabAdapter shows
 * them in activity_main_frag, switched by the buttons in radioBtn_group. Only addFragment is
 * called here; the other three builders hold alternative tab sets that differ in the first and
 * third fragments. The back key needs two presses within two seconds before every activity
 * registered with ScreenManager is closed.
 */
package com.quarivel.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quarivel.app.R;
import com.quarivel.app.adapter.FragmentTabAdapter;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.fragment.CenterFragment;
import com.quarivel.app.fragment.HomeCzFragment;
import com.quarivel.app.fragment.HomeFragment;
import com.quarivel.app.fragment.HomeJxsFragment;
import com.quarivel.app.fragment.NewsFragment;
import com.quarivel.app.fragment.OrderFragments;
import com.quarivel.app.fragment.RecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
	private List<Fragment> fragments;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 将当前Activity放入Activity堆栈里
		ScreenManager.getScreenManager().pushActivity(this);

		// 捕捉程序崩溃信息
		UncaughtException.getInstance().setContext(this);

		// The list must be filled before the adapter is built, because the adapter receives it in
		// its constructor.
		fragments = new ArrayList<>();// 初始化fragment放置的容器

		// 主页底部按钮
		RadioGroup rgs = (RadioGroup) findViewById(R.id.radioBtn_group);
		// 添加Fragment
		addFragment();
		// By this point addFragment has filled the list with four fragments in a fixed order.
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.activity_main_frag, rgs);

		// The extra listener has an empty body, so a tab change does nothing beyond what the
		// adapter itself does.
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
					}
				});
	}

	/**
	 * This is the tab set actually used: home, news, record and center.
	 */
	private void addFragment() {
		fragments.add(new HomeFragment());
		fragments.add(new NewsFragment());
		fragments.add(new RecordFragment());
		fragments.add(new CenterFragment());
	}

	/**
	 * This builder and the two below are not called in this class; they swap the record tab for
	 * OrderFragments and change the first fragment.
	 */
	@SuppressWarnings("unused")
	private void addFragmentCz() {
		fragments.add(new HomeCzFragment());
		fragments.add(new NewsFragment());
		fragments.add(new OrderFragments());
		fragments.add(new CenterFragment());
	}

	@SuppressWarnings("unused")
	private void addFragmentJxs() {
		fragments.add(new HomeJxsFragment());
		fragments.add(new NewsFragment());
		fragments.add(new OrderFragments());
		fragments.add(new CenterFragment());
	}

	@SuppressWarnings("unused")
	private void addFragmentWl() {
		fragments.add(new HomeFragment());
		fragments.add(new NewsFragment());
		fragments.add(new OrderFragments());
		fragments.add(new CenterFragment());
	}

	/**
	 * 双击退出应用程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Example: exitTime starts at 0, so the first press always shows the toast and stores
			// the time, say 10000. A second press at 11500 gives 1500, which is at most 2000, so
			// all activities are popped. A second press at 12500 gives 2500, so the toast shows
			// again and the timer restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 获取Activity堆栈，退出应用程序
				ScreenManager.getScreenManager().popAllActivity();
			}
			// Returning true consumes the back key, so the default handling never finishes this
			// activity by itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
