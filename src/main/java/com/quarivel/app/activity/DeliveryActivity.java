/*
 * Shows a paged list of orders for the current user and lets each order be marked as shipped. The
 * first page is loaded with a progress dialog when the screen opens. Pull to refresh and load more
 * wait 2 seconds and then fetch without the dialog. The list and the adapter share one data list,
 * and index tracks the page last asked for. Pull actions stay off until a first page arrives, and
 * are turned off again when nothing is found.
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
import com.quarivel.app.adapter.DeliveryAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Judge;
import com.quarivel.app.pojo.Order;
import com.quarivel.app.pojo.Orders;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 待发货
 * <p>Lists the user's orders with pay_status 0 and ship_status 1, fetched in pages of 20, and
 * lets each order be marked as shipped.</p>
 */
public class DeliveryActivity extends Activity implements XListView.IXListViewListener {

	private View no_info;
	private DeliveryAdapter adapter;
	private XListView listView;
	private List<Orders> data;
	/**
	 * Pages are counted from 1, and this value is sent as "p".
	 */
	private int index = 1;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);

		// 添加Activity进栈
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_delivery_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.delivery_text);
		title_notify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		no_info = findViewById(R.id.activity_delivery_no_info);
		no_info.setVisibility(View.GONE);

		listView = (XListView) findViewById(R.id.activity_delivery_listView);
		// Both pull actions stay off until initGson sees at least one order.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		data = new ArrayList<Orders>();
		adapter = new DeliveryAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		handler = new Handler();

		initGetDelivery(index);
	}

	/**
	 * position is an index into data at the time of the call. The order's id and the user token
	 * are posted.
	 */
	public void initDelivery(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Sqlite.queryToken());
		// The order itself is kept, not its position, so the reply removes that order even if the
		// list has changed before it arrives.
		final Orders order = data.get(position);
		params.put("id", order.getId());
		HttpUtils.getPost(HttpUrls.DELIVERY, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initJudge(response, order);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				StringUtils
						.showToast(DeliveryActivity.this, "网络连接失败，请检查您的网络状态！");
			}
		});
	}

	/**
	 * @Desc 处理发货结果
	 */
	private void initJudge(String response, Orders order) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Judge judge = gson.fromJson(response, Judge.class);
			// Only status 1 removes the order and redraws the list. Any other status leaves the
			// list unchanged.
			if (judge.getStatus() == 1) {
				data.remove(order);
				adapter.notifyDataSetChanged();
				StringUtils.showToast(DeliveryActivity.this, "发货成功！");
			} else {
				StringUtils.showToast(DeliveryActivity.this, "发货失败！");
			}
		} else {
			StringUtils.showToast(this, "发货请求失败！");
		}
	}

	/**
	 * @Desc 首次加载订单列表
	 */
	private void initGetDelivery(int p) {
		// The dialog is closed either in initGson or in the error listener, so every path of this
		// first load ends with it hidden.
		AppController.setDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		params.put("limit", "20");
		params.put("p", p + "");
		params.put("order", "desc");
		params.put("ship_status", "1");
		// These filters match initGetDeliveries, so the first load, refresh and load more all ask
		// for the same set of orders.
		params.put("selectStatus", "2");
		HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGson(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				no_info.setVisibility(View.VISIBLE);
				AppController.setDialog(false);
				StringUtils
						.showToast(DeliveryActivity.this, "网络连接失败，请检查您的网络状态！");
			}
		});
	}

	/**
	 * @Desc 解析订单列表
	 * @param response
	 */
	private void initGson(String response) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Order order = gson.fromJson(response, Order.class);
			// A count of 0 shows the empty view and turns off both pull actions, the same as an
			// empty reply.
			if (order.getCount() > 0) {
				data.addAll(order.getList());
				// A short page (for example 15 orders) means no more data; a full page of 20 enables
				// pull-load for the next page.
				if (order.getCount() % 20 > 0) {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(true);
				} else {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
			} else {
				no_info.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
			}
		} else {
			no_info.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
		AppController.setDialog(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onNoInfo() {
	}

	@Override
	public void onRefresh() {
		// After 2 seconds the header is stopped with the time text "刚刚", and then page 1 is
		// fetched again.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				index = 1;
				// The list is cleared and redrawn before the fetch. A refresh that fails leaves the
				// list empty.
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				initGetDeliveries(index);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After the same delay the next page is asked for. Example: with index 2, page 3 is
		// fetched.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				index = index + 1;
				// The next page is added on to the rows already listed.
				initGetDeliveries(index);
			}
		}, 2000);
	}

	/**
	 * @Desc 刷新或加载更多时获取订单列表
	 */
	private void initGetDeliveries(int p) {
		// Unlike initGetDelivery, this fetch shows no progress dialog, and its reply goes to
		// initGsons.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		params.put("limit", "20");
		params.put("p", p + "");
		params.put("order", "desc");
		params.put("ship_status", "1");
		params.put("selectStatus", "2");
		HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGsons(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The page asked for is stepped back, so the next load-more asks for it again.
				index = p - 1;
				// The empty view is shown on failure even when rows from earlier pages are still
				// in the list.
				no_info.setVisibility(View.VISIBLE);
				StringUtils
						.showToast(DeliveryActivity.this, "网络连接失败，请检查您的网络状态！");
			}
		});
	}

	/**
	 * @Desc 解析刷新后的订单列表
	 * @param response
	 */
	private void initGsons(String response) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Order order = gson.fromJson(response, Order.class);
			if (order.getCount() > 0) {
				data.addAll(order.getList());
				// Hides the empty view again if an earlier failure or empty result had shown it.
				no_info.setVisibility(View.GONE);
				if (order.getCount() % 20 > 0) {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(true);
				} else {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
			} else if (data.size() > 0) {
				// An empty later page: the rows already listed stay and there is no more data.
				listView.setPullLoadText(true);
			} else {
				no_info.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
			}
		} else {
			no_info.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
		// Redraws in every case, including the refresh case where data was cleared before the
		// fetch.
		adapter.notifyDataSetChanged();
	}

}
