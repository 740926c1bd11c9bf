/*
 * Fetches the signed-in user's profile from the server, sending the stored login token as uid, and
 * fills the text views with it. The values shown are kept in fields and passed to
 * ModifyAccountActivity when the header's edit button is tapped. When that editor comes back with
 * RESULT_OK and status 1, the profile is fetched again. AppController's dialog flag is set on
 * before the request and cleared on every reply path.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Account;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends Activity implements View.OnClickListener {

	private TextView name_text, sex_text, register_time_text, phone_text,
			address_text, zip_code_text;

	private String name, sex, phone, address, zip_code;

	private Map<String, String> params; // POST请求所需条件

	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		View title_view = findViewById(R.id.activity_account_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		TextView title_btn = (TextView) title_view
				.findViewById(R.id.layout_head_btn_function);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);

		title_name.setText(R.string.fragment_center_account_text);
		title_btn.setText("编辑");
		title_notify.setOnClickListener(this);
		title_btn.setOnClickListener(this);

		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		// initView has to run first, because the response handler writes straight into the bound
		// text views.
		initView();
		initUserInfo();
	}

	private void initUserInfo() {
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		// queryToken returns null when no login row exists, and that null is then sent as uid.
		params.put("uid", Sqlite.queryToken());

		HttpUtils.getPost(HttpUrls.USERINFO, params, new Response.Listener<String>() {

			public void onResponse(String response) {
				Log.e("***", "response = " + response);
				// A body that is the literal text "null" means there is no profile to show: the
				// dialog is hidden and the views keep what they showed before.
				if (!response.equals("null")) {
					initGetGson(response);
				} else {
					AppController.setDialog(false);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(AccountActivity.this,
						"网络连接失败，请检查您的网络！");
			}
		});
	}

	private void initGetGson(String response) {
		Gson gson = new Gson();
		account = gson.fromJson(response, Account.class);

		name = account.getName();
		sex = account.getSex();

		name_text.setText(name);
		// Sex codes "0" and "1" both show 男 and "2" shows 女; any other code leaves the previous
		// text.
		switch (sex) {
		case "0":
			sex_text.setText("男");
			break;
		case "1":
			sex_text.setText("男");
			break;
		case "2":
			sex_text.setText("女");
			break;
		}

		register_time_text.setText(account.getReg_time());

		// When the mobile is empty, the nickname stands in for the phone; the chosen value is also
		// kept for the edit screen.
		if (StringUtils.isEmpty(account.getMobile())) {
			phone = account.getNickname();
			phone_text.setText(phone);
		} else {
			phone = account.getMobile();
			phone_text.setText(phone);
		}

		// An empty address or zip code is stored as "" instead of the raw value, so the extras
		// handed to the editor hold "" for missing data.
		if (StringUtils.isEmpty(account.getAddress())) {
			address = "";
			address_text.setText("");
		} else {
			address = account.getAddress();
			address_text.setText(address);
		}

		if (StringUtils.isEmpty(account.getYoubian())) {
			zip_code = "";
			zip_code_text.setText("");
		} else {
			zip_code = account.getYoubian();
			zip_code_text.setText(zip_code);
		}

		// The dialog is hidden only after every view has been filled.
		AppController.setDialog(false);
	}

	private void initView() {
		name_text = (TextView) findViewById(R.id.activity_account_name);
		sex_text = (TextView) findViewById(R.id.activity_account_sex);
		register_time_text = (TextView) findViewById(R.id.activity_account_register_time);
		phone_text = (TextView) findViewById(R.id.activity_account_phone);
		address_text = (TextView) findViewById(R.id.activity_account_address);
		zip_code_text = (TextView) findViewById(R.id.activity_account_zip_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_btn_back:
			finish();
			break;
		case R.id.layout_head_btn_function:
			Intent intent = new Intent(AccountActivity.this,
					ModifyAccountActivity.class);
			// These extras come from the last successful load; if the edit button is tapped before
			// any response arrives, they are null.
			intent.putExtra("name", name);
			intent.putExtra("sex", sex);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			intent.putExtra("zip_code", zip_code);
			startActivityForResult(intent, Common.MODIFYACCOUNT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Common.MODIFYACCOUNT:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The status defaults to 0 when the extra is missing, so only an explicit 1
					// triggers a reload.
					int status = data.getIntExtra("status", 0);
					if (status == 1) {
						initUserInfo();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The back key finishes the screen, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
}
