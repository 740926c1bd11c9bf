/*
 * Shows one news category as a paged list of 20 items, picked by the "BTN" intent extra, with
 * pull-to-refresh and load-more driven by XListView callbacks. The first load and each refresh go
 * through initList and initGetGson, which show and hide the loading dialog and may switch to the
 * empty view. Load-more goes through initLists and initGetGsons, which append to the same data
 * list without a dialog. All four share data, index and params, and decide whether load-more is on
 * from the total item count. Tapping a row opens NewsDetailsActivity with that item's id.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quarivel.app.R;
import com.quarivel.app.adapter.NewsListAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.NewsList;
import com.quarivel.app.pojo.NewsLists;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// 接收列表类别的值
	private int btn;
	/**
	 * Set only by the BTN switch in onCreate; a BTN value outside 1 to 4 leaves it null and the
	 * title unchanged.
	 */
	private String category_id; // 请求 category_id
	private Map<String, String> params;
	private XListView listView;
	private Handler handler;
	List<NewsLists> data;
	private NewsListAdapter adapter;
	/**
	 * Page number sent as "p"; starts at 1, reset to 1 on refresh, raised by one on each
	 * load-more and stepped back when its request fails.
	 */
	private int index = 1; 					// 请求参数 page
	private View no_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		btn = getIntent().getIntExtra("BTN", 0);

		View title_view = findViewById(R.id.activity_newslist_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view
				.findViewById(R.id.layout_head_btn_back);
		title_notify.setOnClickListener(this);
		no_info = findViewById(R.id.activity_newslist_no_info);
		no_info.setVisibility(View.GONE);

		switch (btn) {
		case 1:
			title_name.setText(R.string.logistics_news_text);
			category_id = HttpUrls.LOGISTICS_NEWS;
			break;
		case 2:
			title_name.setText(R.string.carriage_text);
			category_id = HttpUrls.FREIGHT_NEWS;
			break;
		case 3:
			title_name.setText(R.string.carsource_text);
			category_id = HttpUrls.CAR_SOURCE;
			break;
		case 4:
			title_name.setText(R.string.funtime_text);
			category_id = HttpUrls.HAPPY_NEWS;
			break;
		}

		listView = (XListView) findViewById(R.id.activity_newslist_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Created on the main thread, so the refresh and load-more runnables posted to it run
		// there and can touch the views.
		handler = new Handler();
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		data = new ArrayList<NewsLists>();
		adapter = new NewsListAdapter(this, data);
		listView.setAdapter(adapter);

		// The first request always asks for page 1, because index starts at 1.
		initList(index);
	}

	// 向服务器请求新闻列表信息---参数：page=>页码
	private void initList(int page) {
		// The dialog is hidden again on success, on an empty result and on a network error.
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		params.put("category_id", category_id);
		params.put("limit", "20");
		params.put("p", page + "");
		HttpUtils.getPost(HttpUrls.NEWSS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The server can answer with the literal text "null"; this is handled like a zero
				// count.
				if (!response.equals("null")) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getInt throws JSONException when "count" is missing or not a number,
						// which the catch below only logs.
						int count = jsonObject.getInt("count");
						Log.e("***", "int count = " + count);
						if (count > 0) {			// 请求到新闻列表信息数据
							initGetGson(response);
						} else {
							// With nothing to show, both pull gestures are turned off so the empty
							// view can't be pulled or extended.
							listView.setPullLoadEnable(false);
							listView.setPullRefreshEnable(false);
							no_info.setVisibility(View.VISIBLE);
							AppController.setDialog(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					listView.setPullRefreshEnable(false);
					listView.setPullLoadEnable(false);
					no_info.setVisibility(View.VISIBLE);
					AppController.setDialog(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Rolls index back to one before the failed page. A failed first load sets index
				// to 0, so the next load-more asks for page 1 again.
				index = page - 1;
				// 隐藏加载网络请求框
				AppController.setDialog(false);
				StringUtils.showToast(NewsListActivity.this,
						"网络连接失败，请检查您的网络！");
			}
		});
	}

	// 解析新闻列表信息
	private void initGetGson(String response) {
		Gson gson = new Gson();
		NewsList newsList = gson.fromJson(response, NewsList.class);
		// Appends rather than replaces; onRefresh empties data before calling initList, so a
		// refresh still ends up with only page 1.
		data.addAll(newsList.getList());
		no_info.setVisibility(View.GONE);
		// A page shorter than 20 leaves a remainder, which marks the last page. For example, 20 +
		// 7 = 27 items gives 27 % 20 = 7, so load-more is switched off. An exact multiple such as
		// 40 turns it on (again, after a refresh from the last page) until an empty page comes back.
		if (data.size() % 20 > 0) {
			listView.setPullLoadEnable(false);
			listView.setPullLoadText(true);
		} else {
			listView.setPullLoadText(false);
			listView.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();

		AppController.setDialog(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_head_btn_back:		// 返回键监听
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 监听手机物理键---返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 启动新闻详情的 Activity
		Intent intent = new Intent(NewsListActivity.this,
				NewsDetailsActivity.class);
		// Row positions are one past the data index here, so position 1 opens data.get(0).
		intent.putExtra("id", data.get(position - 1).getId()); // 要跳转到哪条新闻，需要传递新闻 id
		startActivity(intent);

	}

	// 刷新列表监听
	@Override
	public void onRefresh() {
		// The refresh runs 2000 ms after the gesture.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				index = 1;
				// Removing every element of data from itself empties it. Notifying right after
				// shows an empty list until page 1 arrives.
				data.removeAll(data);
				initList(index);
				adapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	@Override
	public void onNoInfo() {
	}

	// 加载更多监听
	@Override
	public void onLoadMore() {
		// Load-more also waits 2000 ms before it asks for the next page.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				listView.onLoad("刚刚");
				// index is raised before the request and stepped back on failure (see initLists), so
				// a failed load-more asks for that page again on the next try.
				index++;
				// Unlike initList, this request shows no loading dialog, so its error path has
				// none to hide.
				initLists(index);
			}
		}, 2000);
	}

	// 向服务器请求 加载更多 数据---页码=> index
	private void initLists(int page) {
		params = new HashMap<String, String>();
		params.put("category_id", category_id);
		params.put("limit", "20");
		params.put("p", page + "");
		HttpUtils.getPost(HttpUrls.NEWSS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!response.equals("null")) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int count = jsonObject.getInt("count");
						// An empty page past the end turns load-more off and shows the end-of-list
						// text; the items already shown stay.
						if (count > 0) {
							initGetGsons(response);
						} else {						// 没有数据
							listView.setPullLoadText(true);
							listView.setPullLoadEnable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					listView.setPullLoadText(true);
					listView.setPullLoadEnable(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same rollback as in initList: if page 3 fails, index returns to 2, so the next
				// load-more asks for page 3 again.
				index = page - 1;
				StringUtils.showToast(NewsListActivity.this,
						"网络连接失败，请检查您的网络！");
			}
		});
	}

	// 解析服务器返回的 加载更多 数据
	private void initGetGsons(String response) {
		Gson gson = new Gson();
		NewsList newsList = gson.fromJson(response, NewsList.class);
		data.addAll(newsList.getList());
		// Only ever switches load-more off. It was already on for this request to run, so a full
		// page such as 60 items leaves it on.
		if (data.size() % 20 > 0) {
			listView.setPullLoadEnable(false);
			listView.setPullLoadText(true);
		}
		adapter.notifyDataSetChanged();
	}
}
