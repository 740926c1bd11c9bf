/*
 * Fetches the payment data for an order and lets the user confirm payment. The "type" extra picks
 * the method shown: 1 for Alipay, 2 for WeChat, 3 for UnionPay. initPay posts the "orderid" extra
 * to ORDERPAY, and initGson keeps the parsed Pay only when its code is "1". If the fetch fails,
 * tapping the hint text calls initPay again. Confirming with type 1 runs Alipay's payV2 on a new
 * thread, and its result map comes back to the main thread through mHandler as an SDK_PAY_FLAG
 * message, which is shown as a toast.
 */
package com.quarivel.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quarivel.app.R;
import com.quarivel.app.alipay.PayResult;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Pay;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Marks the message carrying the Alipay result, so handleMessage can tell it apart from any
	 * other.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView hint;
	private int type = 0;
	private Button btn;
	private String orderid = "";
	private String money = "";
	private Pay pay;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				
				// 获取返回信息
				String resultStatus = payResult.getResultStatus();

				// Only the status "9000" counts as success; every other status, including an empty
				// one, shows the failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值判断为支付失败
					Toast.makeText(PayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view = findViewById(R.id.pay_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.pay_title);
		title_notify.setOnClickListener(this);
		// 获取该界面传来的数据：类型(支付宝，微信，银联)，订单号，价格
		Intent intent = getIntent();
		// Without the extra, type is 0, which matches no case in initGson or onClick.
		type = intent.getIntExtra("type", 0);
		orderid = intent.getStringExtra("orderid");
		money = intent.getStringExtra("money");
		
		hint = (TextView)findViewById(R.id.pay_hint);
		// The hint doubles as the retry control: tapping it calls initPay again.
		hint.setOnClickListener(this);
		btn = (Button)findViewById(R.id.pay_ascertain);
		btn.setOnClickListener(this);
		
		initPay(); // 获取支付信息
	}

	// 获取支付信息---参数：订单号
	private void initPay() {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		HttpUtils.getPost(HttpUrls.ORDERPAY, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				Log.e("Error", "***" + response);
				initGson(response); // 解析支付信息
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
				// A network error changes only the text; a pay parsed by an earlier request is
				// kept.
				hint.setText("支付信息获取失败，请点击文字重新获取。。。");
				
			}
		});
	}

	// 解析支付信息
	private void initGson(String response) {
		
		// pay is only assigned here, so it stays null if every request has failed or the last
		// reply had a failure code.
		if (!response.equals("null")) {
			Gson gson = new Gson();
			pay = gson.fromJson(response, Pay.class);
			
			// Any code other than "1" clears pay, so aliPay returns without doing anything until a
			// retry succeeds.
			if (pay.getCode().equals("1")) {
				// A type outside 1 to 3 keeps pay but leaves the hint text unchanged.
				switch (type) {
				case 1:
					hint.setText("使用支付宝支付：" + money + "元");
					break;
				case 2:
					hint.setText("使用微信支付：" + money + "元");
					break;
				case 3:
					hint.setText("使用银联支付：" + money + "元");
					break;
				}
			} else {
				pay = null;
				hint.setText("支付信息获取失败，请点击文字重新获取。。。");
			}
		} else {
			hint.setText("支付信息获取失败，请点击文字重新获取。。。");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			
			finish();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_hint:				// 重新获取支付信息按钮
			initPay();
			break;
		case R.id.pay_ascertain:		// 确认支付按钮---点击进入支付界面
			// Only type 1 has a payment flow; confirming with type 2 or 3 does nothing.
			switch (type) {
			case 1:						// 支付宝支付按钮---点击进入支付宝支付界面
				aliPay();
				break;
			}
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}

	// 支付宝支付
	public void aliPay() {

		// 支付信息尚未获取
		if (pay == null) {
			// Returns silently if no valid payment data has been loaded, with nothing shown to the
			// user.
			return;
		}
		final String orderInfo = pay.getOrderinfo();	// 订单信息
		Log.e("Error", "支付宝  ***  orderInfo = " + orderInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				// payV2 blocks until the payment flow ends, so it must stay off the main thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				// The result map travels as msg.obj and is cast back to Map<String, String> in
				// handleMessage.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
