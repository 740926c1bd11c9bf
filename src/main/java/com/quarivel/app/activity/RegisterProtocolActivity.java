/*
 * Shows a static text page: a header title, a back button that finishes, and a body taken from a
 * string resource. SendAgreementActivity reuses this setup and then replaces the title and body.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;

/**
 * 用户注册协议
 */
public class RegisterProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_agreement_title);
		((TextView) title_view.findViewById(R.id.layout_head_btn_name)).setText("用户注册协议");
		// Header back only finishes; no result is set, so the caller sees RESULT_CANCELED.
		title_view.findViewById(R.id.layout_head_btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.activity_agreement_content)).setText(R.string.register_protocol_content);
	}
}
