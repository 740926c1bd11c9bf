/*
 * Shows one recruitment posting, whose id arrives as the "id" intent extra. onCreate sets up the
 * title bar and calls initView, which finds the field views and starts initDetail. initDetail
 * POSTs the id to HttpUrls.RECRUITDETAIL and hands the reply to initGetGson. initGetGson parses
 * the reply into details, fills the views and builds the welfare grid. The apply button then reads
 * the stored details to open the dialer with the posting's phone number, so until a reply has been
 * parsed it does nothing.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quarivel.app.R;
import com.quarivel.app.adapter.RecruitDetailAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.RecruitDetails;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.Times;
import com.quarivel.app.view.SlidingDrawerGridView;

import java.util.HashMap;
import java.util.Map;

public class RecruitDetailActivity extends Activity implements View.OnClickListener{
	private TextView title_text, money_text, time_text, browse_text, apply_text,
			ask_text,address_text,contact_way_text,job_eions_text;
	private SlidingDrawerGridView gridView;
	private RecruitDetailAdapter adapter;
	/**
	 * Stays null until a reply is parsed; onClick checks this before using the mobile number.
	 */
	private RecruitDetails details;
	/**
	 * Welfare entries for the grid, split from details.getWeal().
	 */
	private String[] list;
	/**
	 * Read from the launching intent and sent unchanged as the "id" request parameter.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitdetail);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		id = getIntent().getStringExtra("id");
		View title_view = findViewById(R.id.activity_recruitdetail_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = (View) title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.recruitdetail_text);
		title_notify.setOnClickListener(this);
		// Must run after setContentView, because it looks up views in this layout and then starts
		// the request.
		initView();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.activity_recruitdetail_name);
		money_text = (TextView) findViewById(R.id.activity_recruitdetail_money);
		time_text = (TextView) findViewById(R.id.activity_recruitdetail_time);
		browse_text = (TextView) findViewById(R.id.activity_recruitdetail_browse);
		apply_text = (TextView) findViewById(R.id.activity_recruitdetail_apply);
		ask_text = (TextView) findViewById(R.id.activity_recruitdetail_ask);
		gridView = (SlidingDrawerGridView) findViewById(R.id.activity_recruitdetail_welfare);
		address_text = (TextView) findViewById(R.id.activity_recruitdetail_address);
		contact_way_text = (TextView) findViewById(R.id.activity_recruitdetail_contact_way);
		job_eions_text = (TextView) findViewById(R.id.activity_recruitdetail_job_eions);
		findViewById(R.id.activity_recruitdetail_apply_btn)
				.setOnClickListener(this);
		initDetail();
	}

	private void initDetail() {
		// Closed in the error listener or in initGetGson, on both its branches.
		AppController.setDialog(true);
		Map<String ,String >params=new HashMap<String, String>();
		params.put("id", id);
		HttpUtils.getPost(HttpUrls.RECRUITDETAIL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGetGson(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(RecruitDetailActivity.this, "网络连接失败，请检查您的网络！");
			}

		});
	}

	private void initGetGson(String response) {
		// An empty reply is handled like a network failure: the dialog closes and the same toast
		// shows as in the error listener.
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			details = gson.fromJson(response, RecruitDetails.class);
			// Split on the full-width comma, so "A，B，C" gives three grid cells, and a text without
			// that comma gives one cell holding all of it.
			list = details.getWeal().split("，");
			adapter = new RecruitDetailAdapter(this, list);
			gridView.setAdapter(adapter);
			title_text.setText(details.getTitle());
			money_text.setText(details.getMoney());
			time_text.setText(Times.getTimesToNow(details.getAddtime()));
			// The view and apply counts are shown with a unit character appended.
			browse_text.setText(details.getView() + "次");
			apply_text.setText(details.getApply() + "人");
			ask_text.setText(details.getAsk());
			address_text.setText(details.getAddress());
			contact_way_text.setText(details.getMobile());
			job_eions_text.setText(details.getContent());
			AppController.setDialog(false);
		} else {
			AppController.setDialog(false);
			StringUtils.showToast(RecruitDetailActivity.this, "网络连接失败，请检查您的网络！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_recruitdetail_apply_btn:
			// 打开拨号界面，号码已填好
			if (details == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in but places no call, so no
			// call permission is needed.
			intent.setData(Uri.parse("tel:" + details.getMobile()));
			startActivity(intent);
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

}
