/*
 * Shows the outcome of a feedback submission: the submitted text, a time from Times.getTime(), and
 * either a thank-you or a failure message chosen from the reply that FeedbackActivity passes in.
 * onCreate runs initString to fill the fields and then initView to copy them into the layout, so
 * those two calls must stay in that order. Either button or the back key closes the screen.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.tool.Times;

import org.json.JSONObject;

/**
 * 意见反馈结果页面
 */
public class FeedbackResultActivity extends Activity implements View.OnClickListener {

	private String content;
	private String time;
	private TextView time_View;
	private TextView content_View;
	private TextView text_View;
	/**
	 * Starts as the thank-you text. initString replaces it, and a thrown exception replaces it
	 * with the failure text.
	 */
	private String text = "感谢您的热心反馈，我们会在第一时间回复您！";
	private String response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbackresult);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		// Any failure in initString (null response, bad JSON, missing "status") is printed and
		// shown as a failed submission.
		try {
			initString();
		} catch (Exception e1) {
			e1.printStackTrace();
			text = "您的反馈意见提交失败，请重试！";
		}
		View title_view = findViewById(R.id.activity_feedbackresult_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fragment_center_feedback_text);
		title_notify.setOnClickListener(this);

		initView();
	}

	/**
	 * 处理返回的数据并赋值
	 * @throws Exception
	 */
	private void initString() throws Exception {
		Intent intent = getIntent();
		response = intent.getStringExtra("response");
		content = intent.getStringExtra("content");
		time = Times.getTime();

		// The literal string "null" is treated as no reply. For example, {"status":"1"} gives the
		// thank-you text and {"status":"0"} gives the failure text.
		if (!response.equals("null")) {
			JSONObject object = new JSONObject(response);
			// getString throws when status is absent, and onCreate turns that into the failure
			// text. Any status other than "0", such as "2", counts as success.
			String status = object.getString("status");
			if (status.equals("0")) {
				text = "您的反馈意见提交失败，请重试！";
			} else {
				text = "感谢您的热心反馈，我们会在第一时间回复您！";
			}
		} else {
			text = "您的反馈意见提交失败，请重试！";
		}
	}

	/**
	 * 初始化界面赋值
	 */
	private void initView() {
		content_View = (TextView) findViewById(R.id.activity_feedbackresult_content);
		time_View = (TextView) findViewById(R.id.activity_feedbackresult_time);
		text_View = (TextView) findViewById(R.id.activity_feedbackresult_text);
		findViewById(R.id.activity_feedbackresult_btn).setOnClickListener(this);
		content_View.setText(content);
		time_View.setText(time);
		text_View.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_btn_back:
			finish();
			break;
		case R.id.activity_feedbackresult_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

}
