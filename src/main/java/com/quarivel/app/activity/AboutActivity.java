/*
 * Shows a fixed About title and description under a header whose label comes from resources. The
 * screen is handed to ScreenManager and made the context for UncaughtException as it opens. Both
 * the header back button and the hardware back key finish it.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	private TextView title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		// The screen is handed to ScreenManager and set as the context UncaughtException uses,
		// before any views are bound.
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_about_head);
		
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = (View) title_view
		.findViewById(R.id.layout_head_btn_back);
		
		title_name.setText(R.string.about_text);
		title_notify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		title = (TextView) findViewById(R.id.activity_about_title);
		content = (TextView) findViewById(R.id.activity_about_content);

		title.setText("关于");
		content.setText("安达运输是星辰数码公司出品的一站式物流平台，为用户提供丰富的货源信息、物流信息。");

	}

	/**
	 * The back key finishes the screen directly, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

}
