/*
 * Lets the user sign in with a mobile number and password, prefilling both from the local Sqlite
 * user table when a stored user exists. The login button checks the number and posts mobile and
 * password. The reply is parsed into status, info, uid and member_type, and initJson decides the
 * outcome. On success the local user table is brought in line with the account just used and the
 * activity finishes with RESULT_OK. On failure a toast shows the server's info and the password is
 * cleared. The register and forgot-password screens are started for result, and their results
 * refill or clear the fields.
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
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	// 用户名、密码
	private EditText uname, upwd;
	// 获取EditText中的字符串
	private String uname_txt, upwd_txt;
	// 查询数据库中用户信息的条数
	private int userCount = 0;
	// 需要登录POST信息
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// userCount is read once here. initView uses it to decide whether to prefill, and initJson
		// uses it to decide whether to insert a user row. onActivityResult resets it to 0 after
		// the forgot-password flow deletes the stored users.
		userCount = Sqlite.queryUserCount();

		/* 标题 部分 */
		View title_view = findViewById(R.id.activity_login_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.login_text);
		title_notify.setOnClickListener(this);

		// 将当前Activity放入Activity堆栈里
		ScreenManager.getScreenManager().pushActivity(this);

		// 捕捉程序崩溃信息
		UncaughtException.getInstance().setContext(this);

		initView();
	}

	public void initView() {
		uname = (EditText) findViewById(R.id.activity_login_uname);
		upwd = (EditText) findViewById(R.id.activity_login_upwd);

		findViewById(R.id.activity_login_login_btn).setOnClickListener(this);
		findViewById(R.id.activity_login_register_btn).setOnClickListener(this);
		findViewById(R.id.activity_login_forgetpwd_btn)
				.setOnClickListener(this);

		// Prefill happens only when a stored user exists, and the password is filled only when a
		// non-empty user name was filled first.
		if (userCount != 0) {
			if (!Sqlite.queryUserName().equals("")) {
				uname.setText(Sqlite.queryUserName());
				if (!Sqlite.queryUserPwd().equals("")) {
					upwd.setText(Sqlite.queryUserPwd());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_login_login_btn:
			uname_txt = uname.getText().toString();
			// Only a number accepted by isMobileNO is sent; otherwise the name field is cleared
			// and no request is made. uname_txt and upwd_txt stay in fields because initJson later
			// writes them to the database.
			if (StringUtils.isMobileNO(uname_txt)) {
				upwd_txt = upwd.getText().toString();
				params = new HashMap<>();
				params.put("mobile", uname_txt);
				params.put("password", upwd_txt);
				initLogin(params);
			} else {
				StringUtils.showToast(LoginActivity.this, "您输入的电话号码有误，请重新输入！");
				uname.setText("");
			}
			break;
		// 注册
		case R.id.activity_login_register_btn:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			// Common.REGISTER and Common.FORGETPWD are the request codes that onActivityResult
			// switches on.
			startActivityForResult(intent, Common.REGISTER);
			break;
		// 忘记密码
		case R.id.activity_login_forgetpwd_btn:
			intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
			startActivityForResult(intent, Common.FORGETPWD);
			break;
		// 左上角返回
		case R.id.layout_head_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initLogin(Map<String, String> params) {
		// The progress dialog is closed both in initJson and in the error listener, so it is
		// closed on a parsed reply and on a network failure.
		AppController.setDialog(true);
		HttpUtils.getPost(HttpUrls.LOGIN, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// These defaults apply when parsing fails: status stays "0", so initJson shows a
				// toast with info, which may be empty. When status is "1", info is read as an
				// object holding uid and member_type; for any other status it is read as a message
				// string.
				String status = "0", info = "", uid = "", member_type = "0";
				try {
					JSONObject obj = new JSONObject(response);
					status = obj.getString("status");
					if (!status.equals("1")) {
						info = obj.getString("info");
					} else {
						JSONObject infoObject = obj.getJSONObject("info");
						// 获取用户信息
						uid = infoObject.getString("uid");
						// 用户权限
						member_type = infoObject.getString("member_type");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				initJson(status, info, uid, member_type);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(LoginActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	private void initJson(String status, String info, String uid,
			String member_type) {
		AppController.setDialog(false);
		// Any status other than "0" or "1" leaves type at -1 and matches no case, so only the
		// dialog is closed and nothing is shown.
		int type = -1;
		switch (status) {
		case "0":
			type = 0;
			break;
		case "1":
			type = 1;
			break;
		}
		switch (type) {
		case 0:
			StringUtils.showToast(LoginActivity.this, info);
			upwd.setText("");
			break;
		case 1:
			// 修改数据表中的登录状态和登录人的信息
			Sqlite.updateStatus(status, uid);

			// 如果数据库中不存在该用户，就将用户信息添加到数据库中
			if (userCount == 0) {
				Sqlite.addUser(member_type, uname_txt, upwd_txt);
			}
			// 如果数据库中的用户与登录的用户不相同，就删除数据库中所有的用户，并添加登录用户的信息
			if (!Sqlite.queryUserName().equals(uname_txt)) {
				Sqlite.deleteAllUser();
				Sqlite.addUser(member_type, uname_txt, upwd_txt);
			}
			// 如果数据库用户的密码为空，就将登录用户的密码添加到数据库中
			if (Sqlite.queryUserPwd().equals("")) {
				Sqlite.updateUserPwd(uname_txt, upwd_txt);
			}
			// 修改数据库用户权限
			Sqlite.updateUserMemberType(uname_txt, member_type);

			initNotify();
			break;
		}
	}

	private void initNotify() {
		// The launching intent is handed back unchanged with RESULT_OK, which tells the caller
		// that login succeeded.
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes this screen and does not return to any other login step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Common.REGISTER:
			// 注册界面成功返回
			if (resultCode == RESULT_OK) {
				// After a successful registration, the returned "phone" and "pwd" extras fill both
				// the fields and uname_txt/upwd_txt, so the user can press login straight away.
				if (data != null) {
					uname_txt = data.getStringExtra("phone");
					upwd_txt = data.getStringExtra("pwd");
					uname.setText(uname_txt);
					upwd.setText(upwd_txt);
				}
			}
			break;
		case Common.FORGETPWD:
			// 忘记密码界面成功返回
			if (resultCode == RESULT_OK) {
				// 删除数据库中登录用户的信息
				Sqlite.deleteAllUser();
				// 数据库中已没有用户信息
				userCount = 0;
				// 将用户名和密码设为空
				uname.setText("");
				upwd.setText("");
			}
			break;
		}
	}
}
