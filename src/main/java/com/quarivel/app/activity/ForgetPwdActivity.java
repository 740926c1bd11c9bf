/*
 * Resets a password by phone number. The code button checks the number's format, starts a 60 s
 * countdown and posts the number to SEND_CODE. The submit button posts the number, code and new
 * password to FINDPWD. The JSON status and info from each reply go to initSendCodeJson or
 * initFindPwdJson, which toast the result, and a reset with status 1 leaves the screen. Every exit
 * goes through initNotify, which returns the launching intent as the result. The phoneStr field
 * and the params map are shared by both requests and rebuilt for each one.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private Button btn;
	private EditText phone, code;
	private Map<String, String> params;
	private String phoneStr, codeStr, pwdStr;
	/**
	 * Built in initView as 60000 ms in 1000 ms ticks, which gives 60 ticks, and tied to the code
	 * button. It is cancelled in onDestroy.
	 */
	private TimeCountUtil time;
	private EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		View title_view = findViewById(R.id.activity_forgetpwd_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.forgetpwd_text);
		title_notify.setOnClickListener(this);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		phone = (EditText) findViewById(R.id.activity_forgetpwd_phone);

		code = (EditText) findViewById(R.id.activity_forgetpwd_validate_code);
		btn = (Button) findViewById(R.id.activity_forgetpwd_validate_btn);
		pwd = (EditText) findViewById(R.id.activity_forgetpwd_pwd);
		findViewById(R.id.activity_forgetpwd_btn).setOnClickListener(this);
		btn.setOnClickListener(this);

		time = new TimeCountUtil(this, 60000L, 1000L, btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_forgetpwd_validate_btn:
			phoneStr = phone.getText().toString();
			if (StringUtils.isMobileNO(phoneStr)) {

				// The countdown starts before the request, so it runs even when sending the code
				// fails.
				time.start();
				params = new HashMap<String, String>();
				params.put("mobile", phoneStr);
				initGainValidate();
			} else {
				StringUtils.showToast(this, "您输入的电话号码有误，请重新输入！");
				// A number that fails the format check clears the field and sends nothing.
				phone.setText("");
			}
			break;
		case R.id.activity_forgetpwd_btn:
			phoneStr = phone.getText().toString();
			codeStr = code.getText().toString();
			pwdStr = pwd.getText().toString();

			// Number, code and password are not checked here; the status the server returns
			// decides the outcome.
			initFindPwd();

			break;
		case R.id.layout_head_btn_back:
			initNotify();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 请求服务器重置密码
	 */
	private void initFindPwd() {
		params = new HashMap<String, String>();
		params.put("mobile", phoneStr);
		params.put("password", pwdStr);
		params.put("code", codeStr);
		HttpUtils.getPost(HttpUrls.FINDPWD, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Status defaults to 0 and info to empty, so a reply that cannot be parsed is
				// reported as a failure. If status parses but info is absent, status keeps its
				// parsed value and info stays empty.
				int status = 0;
				String info = "";
				try {
					JSONObject object = new JSONObject(response);
					status = object.getInt("status");
					info = object.getString("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initFindPwdJson(status, info);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(ForgetPwdActivity.this, "网络连接失败，请检查您的网络！");

			}
		});
	}

	/**
	 * 服务器返回结果信息处理
	 * @param status  返回结果状态
	 * @param info  返回结果信息
	 */
	private void initFindPwdJson(int status, String info) {
		// Statuses other than 0 and 1 show nothing and keep the screen open.
		switch (status) {
		case 0:
			// The page stays open with what was typed, so the user can mend it and try again.
			StringUtils.showToast(this, "密码修改失败，" + (info.isEmpty() ? "请稍后重试" : info) + "！");
			break;
		case 1:
			// Example: status 1 with no info toasts only "!" and still leaves the screen.
			StringUtils.showToast(this, info + "!");
			initNotify();
			break;
		}

	}

	/**
	 * 发送验证码请求
	 */
	private void initGainValidate() {
		params = new HashMap<String, String>();
		params.put("mobile", phoneStr);
		HttpUtils.getPost(HttpUrls.SEND_CODE, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				int status = 0;

				String info = "";
				try {
					JSONObject object = new JSONObject(response);
					status = object.getInt("status");

					info = object.getString("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initSendCodeJson(status, info);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(ForgetPwdActivity.this, "网络连接失败，请检查您的网络！");

			}
		});
	}

	/**
	 * 服务器返回结果信息处理
	 * @param status  返回结果状态
	 * @param info  返回结果信息
	 */
	private void initSendCodeJson(int status, String info) {
		switch (status) {
		case 0:
			// With empty info, as after a parse failure, the toast begins with the comma.
			StringUtils.showToast(this, info + ",请稍后重试！");
			break;
		case 1:
			StringUtils.showToast(this, info + "!");
			break;
		}
	}

	private void initNotify() {
		// The intent that started this screen is returned as the result data, with whatever extras
		// it carried.
		Intent intent = getIntent();
		// Every exit path sends RESULT_OK, whatever the outcome.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also goes through initNotify, and false is returned without calling the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			initNotify();
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The countdown holds this screen and its button, so it stops when the screen goes.
		time.cancel();
		super.onDestroy();
	}
}
