/*
 * Settings menu in which three rows open other screens. The exit row marks the user logged out
 * through Sqlite and finishes with RESULT_OK, so the caller can react to the logout. Header back
 * and the back key finish without a result, which reaches the caller as RESULT_CANCELED.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;

/**
 * 设置：修改密码、检查更新、关于、退出登录
 */
public class SetActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_set_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		title_name.setText("设置");
		title_view.findViewById(R.id.layout_head_btn_back).setOnClickListener(this);

		findViewById(R.id.activity_set_modifypwd).setOnClickListener(this);
		findViewById(R.id.activity_set_update).setOnClickListener(this);
		findViewById(R.id.activity_set_about).setOnClickListener(this);
		findViewById(R.id.activity_set_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh intent is made for each click; only the three navigation cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_set_modifypwd:
			intent.setClass(this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_update:
			intent.setClass(this, UpdateActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_exit:
			// The status is written before finishing, so the caller already sees the logged-out
			// state when it handles the result.
			Sqlite.updateStatus("0", "");
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
