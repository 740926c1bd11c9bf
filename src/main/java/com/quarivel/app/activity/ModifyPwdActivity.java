/*
 * Lets a user reset the login password with a code texted to their phone. One button asks the
 * server to send a code to the typed number and starts a countdown on that button. The submit
 * button sends the number, code, new password and stored uid. Both requests go through
 * HttpUtils.getPost with a fresh params map, and each reply is parsed from JSON into a status and
 * info pair that a separate handler turns into a toast. A status of 1 on the password change marks
 * the stored login as signed out, blanks the stored password and moves to the login screen.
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
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:修改登录密码
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener {
	private String phone, code, usedpwd, newpwd; // 电话，验证码，新密码，确认新密码
	private EditText phone_Edit, code_Edit, usedpwd_Edit, newpwd_Edit; // 输入内容
	private Button btn; // 获取验证码按钮
	private Map<String, String> params; // 存放参数
	private TimeCountUtil time; // 倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);

		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_modifypwd_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.modify_pwd_text);
		title_notify.setOnClickListener(this);

		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化方法，创建界面控件
	 */
	private void initView() {
		phone_Edit = (EditText) findViewById(R.id.activity_modifypwd_phone);
		code_Edit = (EditText) findViewById(R.id.activity_modifypwd_code);
		btn = (Button) findViewById(R.id.activity_modifypwd_code_btn);
		usedpwd_Edit = (EditText) findViewById(R.id.activity_modifypwd_usedpwd);
		newpwd_Edit = (EditText) findViewById(R.id.activity_modifypwd_newpwd);

		btn.setOnClickListener(this);
		findViewById(R.id.activity_modifypwd_btn).setOnClickListener(this);

		// Built once per screen and reused for every code request; 60000 and 1000 give a 60-second
		// countdown in 1-second steps.
		time = new TimeCountUtil(this, 60000, 1000, btn);
	}

	/**
	 * @Title: onClick
	 * @Description: 界面按钮的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_modifypwd_code_btn:
			phone = phone_Edit.getText().toString();
			if (StringUtils.isMobileNO(phone)) {
				// The countdown begins before the request is sent, so it runs whatever the server
				// answers.
				time.start(); // 开始执行倒计时
				initGainValidate(); // 调用获取验证码
			} else {
				StringUtils.showToast(ModifyPwdActivity.this, "您输入的电话号码有误，请重新输入！");
				phone_Edit.setText("");
			}
			break;
		case R.id.activity_modifypwd_btn:
			phone = phone_Edit.getText().toString();
			code = code_Edit.getText().toString();
			usedpwd = usedpwd_Edit.getText().toString();
			newpwd = newpwd_Edit.getText().toString();
			// The request is sent only when the two password boxes hold the same text; two empty
			// boxes also count as matching.
			if (usedpwd.equals(newpwd)) {
				initModify(); // 修改密码提交服务器
			} else {
				StringUtils.showToast(ModifyPwdActivity.this, "两次输入的密码不一致，请重新输入！");
				usedpwd_Edit.setText("");
				newpwd_Edit.setText("");
			}
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}

	/**
	 * @Title: initModify
	 * @Description: 将修改密码信息提交服务器
	 */
	private void initModify() {
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("code", code);
		params.put("password", newpwd);
		// The uid comes from the token kept in the local database, so the server ties the change
		// to the stored session as well as the phone number.
		params.put("uid", Sqlite.queryToken());

		HttpUtils.getPost(HttpUrls.CHANGEPWD, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Status stays 0 and info stays empty unless parsing gets that far: a body of the
				// literal text "null" or unparsable JSON gives the toast "密码修改失败，请稍后重试！". If only
				// "status" is present, for example {"status":1}, status is set before getString
				// throws, so the success path runs with empty info.
				int status = 0;
				String info = "";
				if (!response.equals("null")) {
					JSONObject object;
					try {
						object = new JSONObject(response);
						status = object.getInt("status");
						info = object.getString("info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				initModifyPwd(status, info);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(ModifyPwdActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Title: initModifyPwd
	 * @Description: 对返回的信息进行处理
	 */
	private void initModifyPwd(int status, String info) {
		AppController.setDialog(false);
		// Any status other than 0 or 1 only closes the dialog and shows nothing.
		switch (status) {
		case 0:
			// The screen stays open with what was typed, so the user can mend it and try again.
			StringUtils.showToast(ModifyPwdActivity.this, "密码修改失败，" + (info.isEmpty() ? "请稍后重试" : info) + "！");
			break;
		case 1:
			StringUtils.showToast(ModifyPwdActivity.this, info + "!");
			// Status "0" is the value NewsDetailsActivity reads as not logged in.
			Sqlite.updateStatus("0", ""); // 修改登录状态码
			Sqlite.updateUserPwd(phone, ""); // 清空数据库密码

			Intent intent = new Intent(ModifyPwdActivity.this,
					LoginActivity.class); // 密码改变，重新登录
			// The login screen is opened with request code Common.LOGIN, and finish() then drops
			// this screen from the back stack.
			startActivityForResult(intent, Common.LOGIN);
			finish();
			break;
		}
	}

	/**
	 * @Title: initGainValidate
	 * @Description: 获取验证码
	 */
	private void initGainValidate() {
		params = new HashMap<String, String>();
		params.put("mobile", phone);
		HttpUtils.getPost(HttpUrls.SEND_CODE, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// This reply has no "null" check: such a body fails to parse, leaves status 0 and
				// info "", and the toast reads ",请稍后重试！".
				int status = 0;
				String info = "";
				JSONObject object;
				try {
					object = new JSONObject(response);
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
				StringUtils.showToast(ModifyPwdActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Title: initSendCodeJson
	 * @Description: 对返回信息进行处理
	 */
	private void initSendCodeJson(int status, String info) {
		// Only the toast depends on the status; the countdown already started keeps running either
		// way.
		switch (status) {
		case 0:
			StringUtils.showToast(ModifyPwdActivity.this, info + ",请稍后重试！");
			break;
		case 1:
			StringUtils.showToast(ModifyPwdActivity.this, info + "!");
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: onKeyDown
	 * @Description: 手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning false leaves every key, back included, unconsumed after finish() has been
		// called.
		return false;
	}

	@Override
	protected void onDestroy() {
		// The countdown holds this screen and its button, so it stops when the screen goes.
		time.cancel();
		super.onDestroy();
	}
}
