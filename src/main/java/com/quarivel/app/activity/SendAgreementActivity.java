/*
 * Shows the logistics agreement by running the parent's setup and then overwriting its title and
 * body text.
 */
package com.quarivel.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quarivel.app.R;

/**
 * 物流协议：与用户注册协议同一页面，换标题与正文
 */
public class SendAgreementActivity extends RegisterProtocolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent sets its own title and text, which the lines below replace.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.activity_agreement_title).findViewById(R.id.layout_head_btn_name)).setText("物流协议");
		((TextView) findViewById(R.id.activity_agreement_content)).setText(R.string.send_agreement_content);
	}
}
