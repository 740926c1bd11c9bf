/*
 * Loads one order's details for the signed-in user and fills the sender, receiver, money, time,
 * status and waybill image views. The order comes from the "orderId" intent extra and is sent with
 * the stored token. initView binds the views and only then starts the request, because the reply
 * handler writes straight into them. Once a reply has been parsed, the tracking button opens
 * TrackActivity with the order id the server returned.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.quarivel.app.pojo.OrderDetails;
import com.quarivel.app.tool.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsActivity extends Activity implements View.OnClickListener {

	private TextView hint_text;
	private TextView send_name_text;
	private TextView send_mobile_text;
	private TextView send_address_text;
	private TextView shr_name_text;
	private TextView shr_mobile_text;
	private TextView shr_address_text;
	private TextView money_text;
	private ImageView imageView;
	private TextView order_id_text;
	private TextView add_time_text;
	private TextView deal_time_text;
	private String orderId;
	private OrderDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view = findViewById(R.id.activity_orderdetails_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.order_details_text);
		title_notify.setOnClickListener(this);
		// Sent to the server as "id"; it is not used after that.
		orderId = getIntent().getStringExtra("orderId");

		initView();
	}

	private void initView() {
		hint_text = (TextView)findViewById(R.id.activity_orderdetails_hint);
		send_name_text = (TextView) findViewById(R.id.activity_orderdetails_send_name);
		send_mobile_text = (TextView) findViewById(R.id.activity_orderdetails_send_phone);
		send_address_text = (TextView) findViewById(R.id.activity_orderdetails_send_address);
		shr_name_text = (TextView) findViewById(R.id.activity_orderdetails_shr_name);
		shr_mobile_text = (TextView) findViewById(R.id.activity_orderdetails_shr_phone);
		shr_address_text = (TextView) findViewById(R.id.activity_orderdetails_shr_address);
		money_text = (TextView) findViewById(R.id.activity_orderdetails_money);
		imageView = (ImageView) findViewById(R.id.activity_orderdetails_image);
		order_id_text = (TextView) findViewById(R.id.activity_orderdetails_orderId);
		add_time_text = (TextView) findViewById(R.id.activity_orderdetails_add_time);
		deal_time_text = (TextView) findViewById(R.id.activity_orderdetails_deal_time);
		findViewById(R.id.activity_orderdetails_wl_track).setOnClickListener(this);
		// Must come after every findViewById above, since initGetDetails sets text on these
		// fields.
		initGetOrderDetail();
	}

	private void initGetOrderDetail() {
		
		AppController.setDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Sqlite.queryToken());
		params.put("id", orderId);
		HttpUtils.getPost(HttpUrls.ORDERDETAILS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				// 解析订单详细信息
				initGetDetails(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 隐藏加载网络请求框
				AppController.setDialog(false);
				StringUtils.showToast(OrderDetailsActivity.this,
						"网络连接失败，请检查您的网络！");
			}
		});
	}
	// 解析订单详细信息
	private void initGetDetails(String response) {
		Log.e("***", "response = " + response);
		// An empty reply is reported with the same network-failure toast as a Volley error.
		if(!StringUtils.isEmpty(response)){
			Gson gson = new Gson();
			// details stays null until this line runs, which is what onClick checks before opening
			// tracking.
			details = gson.fromJson(response, OrderDetails.class);
			// Only 0, 1 and 2 are mapped to a status; any other value leaves the hint text as the
			// layout set it.
			switch (details.getShip_status()) {
			case 0:
				hint_text.setText("未发货");
				break;
			case 1:
				hint_text.setText("已发货");
				break;
			case 2:
				hint_text.setText("已签收");
				break;
			}
			// 设置发件人信息---参数：姓名，手机号，地址
			send_name_text.setText(details.getSender_name());
			send_mobile_text.setText(details.getSender_mobile());
			send_address_text.setText(details.getSender_address());
			// 设置收件人信息---参数：姓名，手机号，地址
			shr_name_text.setText(details.getShr_name());
			shr_mobile_text.setText(details.getShr_mobile());
			shr_address_text.setText(details.getShr_address());
			// The amount is shown as returned, with 元 appended, so "25" displays as 25元.
			money_text.setText(details.getMoney() + "元");
			order_id_text.setText(details.getOrder_id());
			add_time_text.setText(details.getAddtime());
			
			// 加载网络运单图片
			String image = details.getGoods_img();
			if (!StringUtils.isEmpty(image)) {
				// goods_img may hold several comma-separated URLs, and only the first is shown;
				// "a.jpg,b.jpg" gives "a.jpg".
				image = image.split(",")[0];
				AppController.imageloader.displayImage(image, imageView,
						AppController.options);
			} else {
				// The empty value is still passed to displayImage with the same display options.
				AppController.imageloader.displayImage(image, imageView,
						AppController.options);
			}
		
			// 隐藏加载网络请求框
			AppController.setDialog(false);
		}else{
			StringUtils.showToast(this, "网络连接失败，请检查您的网络！");
			AppController.setDialog(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.activity_orderdetails_wl_track:			// 查看物流信息按钮---点击进入物流跟踪页面
			// Before a reply has been parsed, tapping the tracking button does nothing.
			if (details == null) {
				break;
			}
			Intent intent = new Intent(this, TrackActivity.class);
			// Passes the order_id from the reply, not the orderId extra this screen was opened
			// with.
			intent.putExtra("orderId", details.getOrder_id());
			startActivity(intent);
			break;
			
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// 点击物理键返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		}

		// Returning false leaves the back key unconsumed after finish().
		return false;
	}
}
