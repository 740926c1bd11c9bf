/*
 * Lists orders from ORDERLIST, asked for with ship_status and selectStatus of 2 and twenty rows
 * per page, and lets the order in a row be sent a fetch notice. onCreate loads the first page
 * through initGetFetchNotice, which shows the dialog, and initGson handles the reply. Refresh,
 * load-more and a successful notice reload through initGetFetchNotices and initGsons, which use no
 * dialog. Every path appends to the single data list given to the adapter, so a reload from page
 * one clears it first.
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
import com.quarivel.app.adapter.FetchNoticeAdapter;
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
 * 到站提醒页面
 */
public class FetchNoticeActivity extends Activity implements
		XListView.IXListViewListener {

	private XListView listView;
	private FetchNoticeAdapter adapter;
	private List<Orders> data;
	/**
	 * Page number of the last request. It starts at 1, is reset to 1 before each reload from the
	 * top, is raised by load-more, and is stepped back when that request fails.
	 */
	private int index = 1;
	private Handler handler;
	private View no_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fetchnotice);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view = findViewById(R.id.activity_fetchnotice_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fetchnotice_text);
		title_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Hidden at start. It is shown whenever a load fails or returns no rows, and initGsons
		// hides it again when rows arrive.
		no_info = findViewById(R.id.activity_fetchnotice_no_info); 
		no_info.setVisibility(View.GONE);
        listView = (XListView) findViewById(R.id.activity_fetchnotice_listView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		data = new ArrayList<Orders>();
		// After this point data is only changed in place, and each change is followed by
		// notifyDataSetChanged.
		adapter = new FetchNoticeAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		handler = new Handler();
		initGetFetchNotice(index);
	}

	/**
	 * 到站提醒
	 * @param position 快件位置
	 */
	public void initFetchNotice(final int position) {
		// position must index a row of data at call time; the id of the order in that row is
		// posted with the token. The method is public, so it can be called from outside this
		// class.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Sqlite.queryToken());
		params.put("id", data.get(position).getId());
		HttpUtils.getPost(HttpUrls.FETCHNOTICE, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initJudge(response, position);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StringUtils.showToast(FetchNoticeActivity.this,
						"网络连接失败，请检查您的网络状态！");
			}
		});

	}

	/**
	 * 到站提醒信息数据处理 
	 * @param response  到站提醒的信息返回
	 * @param position  快件位置
	 */
	private void initJudge(String response, int position) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Judge judge = gson.fromJson(response, Judge.class);
			// Only status 1 counts as success. Any other status, or an empty reply, just shows a
			// toast and leaves the list as it is.
			if (judge.getStatus() == 1) {
				// On success the list is rebuilt from page one: index is reset, the rows are
				// cleared and the adapter is told at once, then page 1 is fetched without the
				// dialog. The success toast appears before that fetch returns.
				index = 1;
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				initGetFetchNotices(index);
				StringUtils.showToast(FetchNoticeActivity.this, "到站提醒成功！");
			} else {
				StringUtils.showToast(FetchNoticeActivity.this, "到站提醒失败！");
			}
		} else {
			StringUtils.showToast(FetchNoticeActivity.this, "到站提醒请求失败！");
		}
	}

	/**
	 * 获取订单列表信息
	 * @param p 获取第几页数据
	 */
	private void initGetFetchNotice(int p) {
		// The dialog flag set here is cleared in initGson or in the error callback.
		AppController.setDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		// This page size of 20 must match the 20 in the remainder checks of initGson and
		// initGsons, which use it to judge whether more pages remain.
		params.put("limit", "20");
		params.put("p", p + "");
		params.put("order", "desc");
		params.put("ship_status", "2");
		params.put("selectStatus", "2");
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
				StringUtils.showToast(FetchNoticeActivity.this,
						"网络连接失败，请检查您的网络状态！");
			}
		});

	}

	/**
	 * 获取到列表数据，做数据处理
	 * @param response 服务器返回数据
	 */
	private void initGson(String response) {
		// 判断是否有返回信息

		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Order order = gson.fromJson(response, Order.class);
			if (order.getCount() > 0) {
				data.addAll(order.getList());
				// A short last page (for example 45 % 20 = 5) means no more data; a full multiple of
				// 20 enables pull-load for the next page.
				if (data.size() % 20 > 0) {
					// In this branch setPullLoadEnable is not called, so load-more keeps whatever
					// state it had before.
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

		// The adapter is notified and the dialog flag cleared on every branch, including an empty
		// reply.
		adapter.notifyDataSetChanged();
		AppController.setDialog(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Both gestures wait 2000 ms before acting. They call onLoad on the list first and then
		// send the request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				// A refresh discards every listed row and starts again from page 1 instead of
				// merging.
				index = 1;
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				initGetFetchNotices(index);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				// Example: after pages 1 and 2, index becomes 3 and page 3 is requested. If that
				// request fails, the error callback sets index back to 2.
				index++;
				// The next page is added on to the rows already listed.
				initGetFetchNotices(index);
			}
		}, 2000);
	}

	/**
	 * Sends the same request as initGetFetchNotice, but without the dialog, and its reply goes to
	 * initGsons, which appends to data. Callers clear data first when they start again from page
	 * 1.
	 */
	private void initGetFetchNotices(int p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_status", HttpUrls.ORDER_WHOLE);
		params.put("uid", Sqlite.queryToken());
		params.put("limit", "20");
		params.put("p", p + "");
		params.put("order", "desc");
		params.put("ship_status", "2");
		params.put("selectStatus", "2");
		HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGsons(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike the first load, no dialog is open here, so none is closed.
				// The page asked for is stepped back, so the next load-more asks for it again.
				index = p - 1;
				no_info.setVisibility(View.VISIBLE);
				StringUtils.showToast(FetchNoticeActivity.this,
						"网络连接失败，请检查您的网络状态！");
			}
		});

	}

	/**
	 * 获取到列表数据，做数据处理
	 * @param response 服务器返回数据
	 */
	private void initGsons(String response) {
		// 判断是否有返回信息

				if (!StringUtils.isEmpty(response)) {
					Gson gson = new Gson();
					Order order = gson.fromJson(response, Order.class);
					if (order.getCount() > 0) {
						data.addAll(order.getList());
						no_info.setVisibility(View.GONE);
						// The total row count is tested, not the size of the page: pages of 20 and
						// 7 give 27 % 20 = 7, which counts as a short page.
						if (data.size() % 20 > 0) {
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

				adapter.notifyDataSetChanged();
	}

	/**
	 * Required by the XListView listener; nothing is done here.
	 */
	@Override
	public void onNoInfo() {

	}

}
