/*
 * Shows the order list for the token stored in Sqlite, twenty orders per page, fetched by POST
 * from HttpUrls.ORDERLIST. onCreate wires the list and asks for page 1 through initGetRecord,
 * whose reply goes to initGson. Pull-to-refresh and load-more run two seconds after the gesture
 * and go through initGetRecords and initGsons, which show no loading dialog. Both paths append
 * into the one data list the adapter was built on. The index field holds the page last asked for,
 * so refresh resets it before load-more can advance it.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.RecordAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Order;
import com.quarivel.app.pojo.Orders;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends Activity implements XListView.IXListViewListener{

	private XListView listView;
	private RecordAdapter adapter;
	private View no_info;
	/**
	 * Page number sent as "p". It starts at 1, refresh resets it, load-more increments it and a
	 * failed later page steps it back.
	 */
	private int index = 1;
	/**
	 * Rows of every loaded page in arrival order. Only onRefresh empties this list.
	 */
	private List<Orders> data;
	/**
	 * Created in onCreate, so the posted refresh and load-more work runs on the main thread.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view=findViewById(R.id.activity_record_title);
		TextView title_name=(TextView)title_view.findViewById(R.id.layout_head_btn_name);
		View title_notify=title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.record_text);
		title_notify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		no_info=findViewById(R.id.activity_record_no_info);
		no_info.setVisibility(View.GONE);
		listView=(XListView)findViewById(R.id.activity_record_listView);
		data = new ArrayList<Orders>();
		adapter = new RecordAdapter(this, data);
		listView.setAdapter(adapter);
		// Refresh is available from the start. Load-more stays off until a full page suggests
		// there may be more.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		handler = new Handler();
		initGetRecord(index);
	}
	/**
	 * 访问接口地址
	 * @param p 页码
	 */
	public void initGetRecord(int p){
		// The dialog is closed in initGson or in the error listener, so every path of this
		// request must reach one of them.
		AppController.setDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		// These filters are repeated in initGetRecords; if the two maps differ, a refresh fetches
		// a different list than the first load.
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		params.put("limit", "20");
		// The page number goes as text, so 3 becomes "3".
		params.put("p", p+"");
		params.put("order", "desc");
		params.put("ship_status", "0");
		params.put("selectStatus", "0");
		HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGson(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				no_info.setVisibility(View.VISIBLE);
				AppController.setDialog(false);
				StringUtils.showToast(RecordActivity.this, "网络连接失败，请检查您的网络状态！");
			}

		});
	}
	/**
	 * 异步回调数据json解析
	 */
	private void initGson(String response) {
		// A body of the literal text "null" counts as no orders: the no-info view shows and both
		// pulls are turned off.
		if (!response.equals("null")) {
			Gson gson=new Gson();
			Order order = gson.fromJson(response, Order.class);
			// Only a positive count adds rows; zero takes the empty branch.
			if (order.getCount()>0) {
				data.addAll(order.getList());
				// A remainder means the last page came back short: 45 items gives 45 % 20 = 5, so
				// there is nothing more to load. An exact multiple such as 40 gives 0 and turns
				// pull-load on for the next page.
				if(data.size()%20>0){
					// Pull-load is not enabled in this branch, so after a short first page it
					// stays off as set in onCreate.
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(true);
				}else{
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
			}else{
				no_info.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
			}
		} else {
			no_info.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
		// The redraw and the dialog close run on every reply that reaches here, with or without
		// rows.
		adapter.notifyDataSetChanged();
		AppController.setDialog(false);
	}
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The reset runs two seconds after the pull, on the main thread.
				listView.onLoad("刚刚");
				index = 1;
				// Removing the list from itself empties it. The adapter is told before the new
				// page 1 arrives, so old rows leave the screen at once.
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				// Refresh reloads through initGetRecords, so no dialog is shown. A failure there
				// sets index to 1 - 1 = 0, and the next load-more asks for page 1.
				initGetRecords(index);
			}
		}, 2000);
	}
	@Override
	public void onNoInfo() {
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				// After page 2 has loaded, index becomes 3 and page 3 is requested.
				index++;
				// The list is not cleared here, so the new page is added on to the earlier ones.
				initGetRecords(index);
			}

		}, 2000);
	}
	public void initGetRecords(int p){
		// Same filters as initGetRecord but without the loading dialog; the reply goes to
		// initGsons.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		params.put("limit", "20");
		params.put("p", p+"");
		params.put("order", "desc");
		params.put("ship_status", "0");
		params.put("selectStatus", "0");
		HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGsons(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The page asked for is stepped back, so the next load-more asks for it again.
				index = p - 1;
				StringUtils.showToast(RecordActivity.this, "网络连接失败，请检查您的网络状态！");
			}

		});
	}
	/**
	 * 异步回调数据json解析
	 */
	private void initGsons(String response) {
		if (!response.equals("null")) {
			Gson gson=new Gson();
			Order order = gson.fromJson(response, Order.class);
			if (order.getCount()>0) {
				data.addAll(order.getList());
				// Hides the no-info view in case an empty or failed first load had shown it.
				no_info.setVisibility(View.GONE);
				if(data.size()%20>0){
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(true);
				}else{
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
			}else{
				// An empty later page turns pull-load off; the rows already listed stay.
				listView.setPullLoadEnable(false);
			}
		} else {
			// A literal "null" reply turns both pulls off but leaves the rows and the no-info view
			// as they were.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key, back included.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
