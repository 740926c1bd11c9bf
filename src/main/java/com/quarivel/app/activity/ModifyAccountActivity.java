/*
 * Edits the user's account details. Name, sex, phone, address and zip code arrive as intent extras
 * and fill the form, and the edited values are posted back with the locally stored token as uid.
 * The radio group keeps the sex field set to "1" or "2", so the post sends whatever was last
 * selected or received. The reply is parsed into status and info. Status "0" or "1" shows info and
 * returns RESULT_OK with an int "status" extra; any other status only closes the dialog. Leaving
 * through the title back button or the back key asks for confirmation first.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.app.AppController;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 修改账户信息 页面
 * 
 */
public class ModifyAccountActivity extends Activity implements View.OnClickListener {

	private EditText name_edit, phone_edit, address_edit, zip_code_edit;
	private RadioGroup group;
	// 上述 昵称、性别、电话、地址、邮编 数据
	private String name, sex, phone, address, zip_code;

	private RadioButton radio1, radio2;
	// 用户信息 需要提交的信息
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyaccount);

		Intent intent = getIntent();
		// These extras are the starting values. They are shown in the form, and sex is sent
		// unchanged unless the radio listener overwrites it.
		name = intent.getStringExtra("name");
		sex = intent.getStringExtra("sex");
		phone = intent.getStringExtra("phone");
		address = intent.getStringExtra("address");
		zip_code = intent.getStringExtra("zip_code");

		/* 标题 部分 */
		View title_view = findViewById(R.id.activity_modifyaccount_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fragment_center_account_text);
		title_notify.setOnClickListener(this);

		initView();

	}

	private void initView() {
		name_edit = (EditText) findViewById(R.id.activity_modifyaccount_name);
		phone_edit = (EditText) findViewById(R.id.activity_modifyaccount_phone);
		address_edit = (EditText) findViewById(R.id.activity_modifyaccount_address);
		zip_code_edit = (EditText) findViewById(R.id.activity_modifyaccount_zip_code);
		group = (RadioGroup) findViewById(R.id.activity_modifyaccount_sex);
		radio1 = (RadioButton) findViewById(R.id.activity_modifyaccount_sex_r1);
		radio2 = (RadioButton) findViewById(R.id.activity_modifyaccount_sex_r2);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The listener writes "1" for the first button and "2" for the second, the same
				// codes initSetView reads.
				switch (checkedId) {
				case R.id.activity_modifyaccount_sex_r1:
					sex = "1";
					break;
				case R.id.activity_modifyaccount_sex_r2:
					sex = "2";
					break;
				}
			}
		});

		findViewById(R.id.activity_modifyaccount_ascertain)
				.setOnClickListener(this);

		initSetView();
	}

	// 设置显示数据
	private void initSetView() {
		name_edit.setText(name);
		phone_edit.setText(phone);
		address_edit.setText(address);
		zip_code_edit.setText(zip_code);
		// Both "0" and "1" check the first button. group.check also fires the listener set in
		// initView, so a received "0" becomes "1" before any submit. For example, sex "0" leads to
		// radio1 being checked and sex being set to "1".
		switch (sex) {
		case "0":
			group.check(radio1.getId());
			break;
		case "1":
			group.check(radio1.getId());
			break;
		case "2":
			group.check(radio2.getId());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左上角返回
		case R.id.layout_head_btn_back:
			initDialog();
			break;
		case R.id.activity_modifyaccount_ascertain:
			// The phone number is validated before anything is posted; an invalid number clears
			// the field and sends no request.
			phone = phone_edit.getText().toString();
			if (StringUtils.isMobileNO(phone)) {
				initPost();
			} else {
				StringUtils.showToast(ModifyAccountActivity.this,
						"您输入的电话号码有误，请重新输入！");
				phone_edit.setText("");
			}
			break;
		}
	}

	/**
	 * POST修改用户信息
	 */
	private void initPost() {
		AppController.setDialog(true);
		// 个人中心 账户信息
		name = name_edit.getText().toString();
		address = address_edit.getText().toString();
		zip_code = zip_code_edit.getText().toString();
		params = new HashMap<>();
		params.put("name", name);
		params.put("sex", sex);
		params.put("mobile", phone);
		params.put("address", address);
		// The zip code is sent under the key "youbian", and the uid comes from Sqlite.queryToken.
		params.put("youbian", zip_code);
		params.put("uid", Sqlite.queryToken());

		HttpUtils.getPost(HttpUrls.SAVEUSERINFO, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String status = "", info = "";

				// A literal "null" body is treated as failure with a fixed message. A
				// JSONException leaves status "", so initJson matches no case and only closes the
				// dialog.
				if (!response.equals("null")) {
					try {
						JSONObject obj = new JSONObject(response);
						status = obj.getString("status");
						info = obj.getString("info");
						Log.e("***", "status = " + status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					status = "0";
					info = "账户信息修改失败！";
				}
				initJson(status, info);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils
						.showToast(ModifyAccountActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * 处理Json数据
	 * 
	 * @param status
	 *            状态
	 * @param info
	 *            提示信息
	 */
	private void initJson(String status, String info) {
		AppController.setDialog(false);
		// Both known statuses show the server's info and finish. The caller always gets RESULT_OK,
		// and the 0 or 1 in the "status" extra carries the actual outcome.
		switch (status) {
		// 修改失败
		case "0":
			StringUtils.showToast(ModifyAccountActivity.this, info);
			initNotify(0);
			break;
		// 修改成功
		case "1":
			StringUtils.showToast(ModifyAccountActivity.this, info);
			initNotify(1);
			break;
		}
	}

	/**
	 * 将修改结果返回给上一个界面
	 * 
	 * @param status
	 *            修改结果(0：失败、1：成功)
	 */
	private void initNotify(int status) {
		// The launching intent is reused as the result data, with the outcome added as the
		// "status" extra.
		Intent intent = getIntent();
		intent.putExtra("status", status);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The confirm button closes the screen without saving, and the cancel button only dismisses
	 * the dialog so editing can continue.
	 */
	private void initDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您的信息没有保存，是否关闭？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ModifyAccountActivity.this.finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same confirmation dialog as the title back button instead of
		// finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDialog();
		}
		return false;
	}
}
