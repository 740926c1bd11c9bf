/*
 * Runs a credit card application form. When the screen opens it fetches the bank list from the
 * server and fills the spinner with it. Tapping the code button checks the phone number, starts a
 * 60 second countdown and asks the server to text a code. Submitting checks the ID number and
 * address, then posts the form with the user token from Sqlite. Every request reuses the shared
 * params field, and a status of 1 on submit hands the result back to the caller and closes the
 * screen.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.quarivel.app.tool.IDCard;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 申请信用卡
 * <p>Screen for applying for a credit card. A bank is picked from a list fetched from the server,
 * an SMS code is requested for the phone number, and the form is posted to /User/applyCard.</p>
 */
public class CreditcardActivity extends Activity implements View.OnClickListener {

	private Spinner spinner;
	private EditText name_edit, idcard_edit, address_edit, phone_edit, code_edit;
	private String[] bank_type;
	private String bank, idcard, address, name, phone, code;
	private TimeCountUtil time;
	private ArrayAdapter<String> adapter;
	/**
	 * Replaced with a new map before each request, so parameters from one call never carry into
	 * the next.
	 */
	private Map<String, String> params;
	private Button code_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditcard);

		// 添加Activity进栈
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_creditcard_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fragment_center_creditcard_text);
		title_notify.setOnClickListener(this);

		initBank();

		initView();
	}

	/**
	 * @Desc 获取银行列表
	 */
	private void initBank() {
		params = new HashMap<String, String>();
		// The request is sent with an empty map. A reply of exactly "null" is ignored, and then
		// the spinner stays empty with no message.
		HttpUtils.getPost(HttpUrls.BANK, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!response.equals("null")) {
					JSONObject object;
					try {
						object = new JSONObject(response);
						bank_type = new String[object.length()];
						// 银行按从1开始的序号作为键返回
						for (int i = 0; i < object.length(); i++) {
							// Keys are the strings "1" to "n", so with three entries the loop
							// reads "1", "2" and "3". If any number is missing, getString throws,
							// the catch shows a toast, and the spinner is never filled.
							bank_type[i] = object.getString(i + 1 + "");
						}
						initSetAdapter();
					} catch (JSONException e) {
						e.printStackTrace();
						StringUtils.showToast(CreditcardActivity.this, "银行列表获取失败，请稍后重试！");
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(CreditcardActivity.this,
						"网络连接失败，请检查您的网络！");
			}
		});
	}

	private void initView() {
		spinner = (Spinner) findViewById(R.id.activity_creditcard_spinner);
		name_edit = (EditText) findViewById(R.id.activity_creditcard_name);
		idcard_edit = (EditText) findViewById(R.id.activity_creditcard_idcard);
		address_edit = (EditText) findViewById(R.id.activity_creditcard_address);
		phone_edit = (EditText) findViewById(R.id.activity_creditcard_phone);
		code_edit = (EditText) findViewById(R.id.activity_creditcard_validate_code);
		code_btn = (Button) findViewById(R.id.activity_creditcard_validate_btn);
		code_btn.setOnClickListener(this);
		findViewById(R.id.activity_creditcard_submit).setOnClickListener(this);
		// The countdown runs for 60000 ms and ticks every 1000 ms, so the code button gets one
		// tick per second.
		time = new TimeCountUtil(this, 60 * 1000, 1000, code_btn);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the bank name as text, not its position, and this name is what is sent as
				// "bankname".
				bank = parent.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * @Desc 初始化spinner适配器
	 */
	private void initSetAdapter() {
		// Called only once a bank list has been parsed. Before that the spinner has no adapter,
		// and bank stays null until the listener below picks an item.
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_num_item);
		adapter.addAll(bank_type);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_head_btn_back:
			finish();
			break;
		case R.id.activity_creditcard_validate_btn:
			phone = phone_edit.getText().toString();
			// The countdown starts before the request is sent, so it runs even if sending the code
			// then fails. An invalid number clears the field instead.
			if (StringUtils.isMobileNO(phone)) {
				time.start();
				initSendCode();
			} else {
				StringUtils.showToast(this, "您输入的电话号码有误，请重新输入！");
				phone_edit.setText("");
			}
			break;
		case R.id.activity_creditcard_submit:
			initSubmit();
			break;
		}
	}

	/**
	 * Only the ID number and the address are checked here, ID number first. Name, phone, code and
	 * bank are sent as they stand.
	 */
	private void initSubmit() {
		idcard = idcard_edit.getText().toString();
		phone = phone_edit.getText().toString();
		name = name_edit.getText().toString();
		address = address_edit.getText().toString();
		code = code_edit.getText().toString();

		if (IDCard.isIDCard(idcard)) {
			if (!address.equals("")) {
				initSubmitHttp();
			} else {
				StringUtils.showToast(this, "地址不能为空，请重新输入！");
			}
		} else {
			StringUtils.showToast(this, "您输入的身份证信息不合法，请重新输入！");
			idcard_edit.setText("");
		}
	}

	/**
	 * @Desc 提交网络请求
	 */
	private void initSubmitHttp() {
		// Turned off again in initSubmitJson on a reply and in the error listener on a network
		// failure.
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		params.put("bankname", bank);
		params.put("name", name);
		params.put("card", idcard);
		params.put("city", address);
		params.put("mobile", phone);
		params.put("code", code);
		params.put("uid", Sqlite.queryToken());
		HttpUtils.getPost(HttpUrls.APPLYCARD, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("***", "response = " + response);
				// Defaults are kept when the reply is "null" or is not valid JSON. Example: a
				// reply of "null" leaves status 0 and info "", so the user sees just "！". If
				// "status" parses but "info" is missing, the parsed status is kept and info stays
				// "".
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
				initSubmitJson(status, info);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(CreditcardActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Desc 处理提交结果
	 * @param status
	 * @param info
	 */
	private void initSubmitJson(int status, String info) {
		AppController.setDialog(false);
		// Any status other than 0 or 1 closes the dialog and shows nothing.
		switch (status) {
		case 0:
			StringUtils.showToast(this, info + "！");
			break;

		case 1:
			initNotify(1);
			break;
		}
	}

	/**
	 * @Desc 获取验证码
	 */
	private void initSendCode() {
		params = new HashMap<String, String>();
		params.put("mobile", phone);
		HttpUtils.getPost(HttpUrls.SEND_CODE, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Same parsing and defaults as the submit reply, so a bad reply shows only the
				// ",请稍后重试！" suffix.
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
				initSendCodeJson(status, info);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(CreditcardActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	/**
	 * @Desc 处理验证码发送结果
	 * @param status
	 * @param info
	 */
	private void initSendCodeJson(int status, String info) {
		switch (status) {
		case 0:
			StringUtils.showToast(this, info + ",请稍后重试！");
			break;

		case 1:
			StringUtils.showToast(this, info + "!");
			break;
		}
	}

	/**
	 * @Desc 返回结果并关闭
	 * @param status
	 */
	private void initNotify(int status) {
		// Returns the intent that opened this screen, with an extra "status" of 1, as RESULT_OK.
		Intent intent = getIntent();
		intent.putExtra("status", status);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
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
