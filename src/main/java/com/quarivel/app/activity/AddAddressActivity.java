/*
 * Collects a new address (name, phone, area picked in SelectCitiesDialogView, street, detail,
 * default flag) and posts it to the add-address endpoint, using the stored login token as uid.
 * Server status "0" or "1" shows the returned info and finishes with RESULT_OK, carrying that
 * status as an int extra. Leaving by the header back button or the back key first asks for
 * confirmation.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.CustomDialog;
import com.quarivel.app.view.SelectCitiesDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener {
	private EditText name, phone, street, detail;

	private SelectCitiesDialogView dialogView;

	private CheckBox checkBox;

	private Map<String, String> params; // POST请求所需条件
	
	private int status = 0; // 0为非默认地址，1为默认地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_addaddress_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = (View) title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.address_add_text);
		title_notify.setOnClickListener(this);

		initView();
		
	}

	private void initView() {
		name = (EditText) findViewById(R.id.activity_addaddress_name);
		phone = (EditText) findViewById(R.id.activity_addaddress_phone);
		dialogView = (SelectCitiesDialogView) findViewById(R.id.activity_addaddress_area);
		street = (EditText) findViewById(R.id.activity_addaddress_street);
		detail = (EditText) findViewById(R.id.activity_addaddress_detail);

		checkBox = (CheckBox) findViewById(R.id.activity_addaddress_checkBox);
		checkBox.setOnClickListener(this);

		findViewById(R.id.activity_addaddress_hold).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_btn_back:
			initDialog();
			break;
		case R.id.activity_addaddress_checkBox:
			// Each click flips the flag between 0 and 1; the checkbox's own checked state is never
			// read.
			switch (status) {
			case 0:
				status = 1;
				break;
			case 1:
				status = 0;
				break;
			}
			break;
		case R.id.activity_addaddress_hold:
			String phone_txt = phone.getText().toString();
			// Only the phone is checked; name, street and detail may be empty. An invalid phone
			// clears the field, and nothing is sent.
			if (StringUtils.isMobileNO(phone_txt)) {
				params = new HashMap<String, String>();
				params.put("name", name.getText().toString());
				params.put("mobile", phone.getText().toString());
				params.put("area", dialogView.getAreas());
				params.put("street", street.getText().toString());
				params.put("detail", detail.getText().toString());
				// The int flag is sent as the string "0" or "1".
				params.put("is_default", "" + status);
				params.put("uid", Sqlite.queryToken());
				
				initAdd();
			} else {
				StringUtils.showToast(AddAddressActivity.this, "您输入的电话号码有误，请重新输入！");
				phone.setText("");
			}
			break;
		}
	}

	private void initDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您的地址还没有保存，是否关闭？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = getIntent();
				// Confirming returns the launching intent with RESULT_OK, and no status extra is
				// added on this path.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initAdd() {

		HttpUtils.getPost(HttpUrls.ADDADDRESS, params, new Response.Listener<String>() {

			public void onResponse(String response) {
				// These defaults are replaced by the parsed values when both keys are present.
				String status = "0", info = "";
				try {
					JSONObject object = new JSONObject(response);
					status = object.getString("status");
					info = object.getString("info");
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable reply keeps the form open, so the address typed is not lost.
					StringUtils.showToast(AddAddressActivity.this, "地址保存失败，请稍后重试！");
					return;
				}
				initJson(status, info);
			}
		}, new Response.ErrorListener() {
			// A failed request only shows a toast; the form stays open with its input intact.
			public void onErrorResponse(VolleyError volleyError) {
				StringUtils.showToast(AddAddressActivity.this,
						"服务器链接失败，请检查您的网络状态！");
			}
		});
	}

	private void initJson(String status, String info) {
		// Both "0" and "1" show the server's info and close the screen with that status. Any other
		// status shows nothing and keeps the form open.
		switch (status) {
		case "0":
			StringUtils.showToast(this, info);
			initNotify(0);
			break;
		case "1":
			StringUtils.showToast(this, info);
			initNotify(1);
			break;
		}
	}

	private void initNotify(int status) {
		Intent intent = getIntent();
		// The extra is written onto the launching intent, which is then handed back as the result.
		intent.putExtra("status", status);
		setResult(RESULT_OK, intent);
		finish();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key opens the confirmation dialog instead of finishing, so leaving needs an
			// explicit confirm.
			initDialog();
		}
		return false;
	}

}
