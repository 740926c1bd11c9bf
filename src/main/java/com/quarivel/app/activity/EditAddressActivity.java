/*
 * Edits an existing address. onCreate fills the shared add-address form from the launch intent
 * extras. A save click checks the phone number and posts every field to the edit endpoint. The
 * server reply is toasted and returned through setResult on the same intent. Both the header back
 * and the back key go through a confirm dialog, and the status field is shared between the
 * checkbox click and the request.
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

/**
 * 编辑地址：与新建地址同一布局，字段由extras填入
 */
public class EditAddressActivity extends Activity implements View.OnClickListener {
	private EditText name, phone, street, detail;

	private SelectCitiesDialogView dialogView;

	private String id, area; // 地址id，原所在地区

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
		title_name.setText("编辑地址");
		title_view.findViewById(R.id.layout_head_btn_back).setOnClickListener(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		area = intent.getStringExtra("area");
		// Only the exact string "1" marks the address as default; a missing extra or any other
		// value gives 0.
		status = "1".equals(intent.getStringExtra("is_default")) ? 1 : 0;

		name = (EditText) findViewById(R.id.activity_addaddress_name);
		phone = (EditText) findViewById(R.id.activity_addaddress_phone);
		dialogView = (SelectCitiesDialogView) findViewById(R.id.activity_addaddress_area);
		street = (EditText) findViewById(R.id.activity_addaddress_street);
		detail = (EditText) findViewById(R.id.activity_addaddress_detail);
		CheckBox checkBox = (CheckBox) findViewById(R.id.activity_addaddress_checkBox);
		checkBox.setOnClickListener(this);
		findViewById(R.id.activity_addaddress_hold).setOnClickListener(this);

		name.setText(intent.getStringExtra("name"));
		phone.setText(intent.getStringExtra("mobile"));
		street.setText(intent.getStringExtra("street"));
		detail.setText(intent.getStringExtra("detail"));
		// The checkbox starts from the same status, so an untouched box sends the original
		// is_default back.
		checkBox.setChecked(status == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_btn_back:
			initDialog();
			break;
		case R.id.activity_addaddress_checkBox:
			// Keeps status in step with the box; it is read only when the save request is built.
			status = ((CheckBox) v).isChecked() ? 1 : 0;
			break;
		case R.id.activity_addaddress_hold:
			String phone_txt = phone.getText().toString();
			// An invalid number sends nothing: the toast shows and the phone field is cleared for
			// re-entry.
			if (StringUtils.isMobileNO(phone_txt)) {
				// 没有重新选择地区时保留原地区
				String areas = dialogView.getAreas();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Sqlite.queryToken());
				params.put("id", id);
				params.put("name", name.getText().toString());
				params.put("mobile", phone_txt);
				// Example: if getAreas() returns an empty string, the area extra received in
				// onCreate is sent unchanged.
				params.put("area", StringUtils.isEmpty(areas) ? area : areas);
				params.put("street", street.getText().toString());
				params.put("detail", detail.getText().toString());
				// Sent as "0" or "1".
				params.put("is_default", "" + status);
				initEdit(params);
			} else {
				StringUtils.showToast(this, "您输入的电话号码有误，请重新输入！");
				phone.setText("");
			}
			break;
		}
	}

	/**
	 * Confirm-close dialog used by both back paths. Confirm finishes with RESULT_OK and the launch
	 * intent as received, so the caller gets no status extra. Cancel only closes the dialog and
	 * editing goes on.
	 */
	private void initDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您的修改还没有保存，是否关闭？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK, getIntent());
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

	private void initEdit(Map<String, String> params) {
		// Posts the form and hands the parsed reply to initJson. A network error only shows a
		// toast and leaves the screen open for another save.
		HttpUtils.getPost(HttpUrls.EDITADDRESS, params, new Response.Listener<String>() {

			public void onResponse(String response) {
				// Defaults used when the reply is not valid JSON or lacks a key: status "0" and
				// empty info. If only info is missing, the status read just before is kept.
				String status = "0", info = "";
				try {
					JSONObject object = new JSONObject(response);
					status = object.getString("status");
					info = object.getString("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initJson(status, info);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				StringUtils.showToast(EditAddressActivity.this,
						"服务器链接失败，请检查您的网络状态！");
			}
		});
	}

	/**
	 * Shows the server message and finishes whatever the outcome. The caller reads the int status
	 * extra, which is 1 only when the server sent "1".
	 */
	private void initJson(String status, String info) {
		StringUtils.showToast(this, info);
		Intent intent = getIntent();
		intent.putExtra("status", "1".equals(status) ? 1 : 0);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back opens the confirm dialog instead of closing; the method returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDialog();
		}
		return false;
	}
}
