/*
 * Collects feedback text, posts it with the stored token, and hands the server's raw reply and the
 * submitted text to FeedbackResultActivity, then closes itself. The submit button reads the field
 * into content, initPost sends it, and initIntent forwards it. The AppController dialog flag is
 * set on before the request and set off in both callbacks. A network error keeps the form open
 * with its text.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText content_edit;
	/**
	 * Holds the text as it was read when submit was pressed, so the result screen shows what was
	 * sent even if the field is edited while the request runs.
	 */
	private String content = "";
	private Map<String, String> params;
	private String responses = "null";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view = findViewById(R.id.activity_feedback_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fragment_center_feedback_text);
		title_notify.setOnClickListener(this);

		content_edit = (EditText) findViewById(R.id.activity_feedback_content);
		findViewById(R.id.activity_feedback_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_btn_back:
			finish();
			break;
		case R.id.activity_feedback_btn:
			content = content_edit.getText().toString();
			// Only an exactly empty string is refused; text made only of spaces is sent as it is.
			if (!content.equals("")) {
				initPost();
			} else {
				StringUtils.showToast(this, "反馈内容不能为空！");
			}
			break;
		}
	}

	/**
	 * 提交用户反馈意见
	 */
	private void initPost() {
		AppController.setDialog(true);

		params = new HashMap<String, String>();
		// The token kept by Sqlite is sent under the uid key.
		params.put("uid", Sqlite.queryToken());
		params.put("content", content);

		HttpUtils.getPost(HttpUrls.FEEDBACK, params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                initIntent(response);
                            }
                        },
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppController.setDialog(false);
						StringUtils.showToast(FeedbackActivity.this,
								"网络连接失败，请检查您的网络！");
					}
				});

	}

	
	/**
	 * 跳转到意见提交结果页面
	 * @param response 服务器返回数据
	 */
	private void initIntent(String response) {
		AppController.setDialog(false);
		Intent intent = new Intent(this, FeedbackResultActivity.class);

		intent.putExtra("response", response);
		intent.putExtra("content", content);
		startActivity(intent);
		// Finishing after starting the result screen removes the form, so leaving the result
		// screen does not lead back to it.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly. Every key returns false without calling the base
		// class, so other keys are not handled here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

}
