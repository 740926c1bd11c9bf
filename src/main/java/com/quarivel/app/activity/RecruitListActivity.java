/*
 * Lists recruitment postings twenty at a time from HttpUrls.RECRUITLIST and opens
 * RecruitDetailActivity for a tapped row, passing its id. The first page goes through initList and
 * initGetGson behind a loading dialog. Refresh and load-more run two seconds after the gesture
 * through initLists and initGetGsons, without a dialog. Every page appends into data, which the
 * adapter displays, and index tracks the page last requested. A city picker inside an overlay view
 * fills the three region name fields and rewrites the city label.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quarivel.app.R;
import com.quarivel.app.adapter.RecruitListAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Recruit;
import com.quarivel.app.pojo.RecruitDetails;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.SelectCitiesDialogView;
import com.quarivel.app.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecruitListActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * cityView is the picker overlay that onClick shows and initCity hides; no_info is the
	 * empty-state view.
	 */
	private View cityView, no_info;
	private TextView city;
	private EditText work_name;
	private SelectCitiesDialogView dialogView;
	private XListView listView;
	private RecruitListAdapter adapter;
	/**
	 * Rebuilt on every request; it holds only "limit" and "p".
	 */
	private Map<String, String> params;
	/**
	 * Current page number, starting at 1. Refresh resets it, load-more increments it and a failed
	 * request of either steps it back.
	 */
	private int index = 1;
	private Handler handler;
	/**
	 * Rows of every loaded page; onItemClick indexes it with the row position minus one.
	 */
	List<RecruitDetails> data;
	/**
	 * An empty string means no choice at that level; initCity compares against "" to build the
	 * label.
	 */
	private String provinceName = "", cityName = "", areaName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitlist);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		View title_view = findViewById(R.id.activity_recruitlist_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		View title_notify = (View) title_view
				.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.recruit_text);
		title_notify.setOnClickListener(this);
		no_info = findViewById(R.id.activity_recruitlist_no_info);
		no_info.setVisibility(View.GONE);
		listView = (XListView) findViewById(R.id.activity_recruitlist_listView);
		// Both pulls start off; a first reply with rows turns refresh on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		data = new ArrayList<RecruitDetails>();
		adapter = new RecruitListAdapter(RecruitListActivity.this, data);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		handler = new Handler();
		initView();
		initList(index);
	}

	/**
	 * 访问接口地址
	 * @param p 页码
	 */
	private void initList(int p) {
		// Closed by the error listener and by each branch of initGetGson.
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		params.put("limit", "20");
		params.put("p", p + "");
		HttpUtils.getPost(HttpUrls.RECRUITLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGetGson(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.setDialog(false);
				StringUtils.showToast(RecruitListActivity.this, "网络连接失败，请检查您的网络！");
			}

		});
	}

	private void initGetGson(String response) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Recruit recruit = gson.fromJson(response, Recruit.class);
			// A zero count shows the no-info view and leaves both pulls off as set in onCreate.
			if (recruit.getCount() > 0) {
				data.addAll(recruit.getList());
				no_info.setVisibility(View.GONE);
				// A remainder means a short last page: 15 rows gives 15 % 20 = 5, so load-more is
				// not enabled, while 20 rows gives 0 and enables it.
				if (data.size() % 20 > 0) {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(true);
				} else {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				AppController.setDialog(false);
			} else {
				no_info.setVisibility(View.VISIBLE);
				AppController.setDialog(false);
			}
		} else {
			no_info.setVisibility(View.VISIBLE);
			AppController.setDialog(false);
		}
	}

	private void initView() {
		city = (TextView) findViewById(R.id.activity_recruitlist_city);
		work_name = (EditText) findViewById(R.id.activity_recruitlist_work_name);
		findViewById(R.id.activity_recruitlist_query).setOnClickListener(this);
		city.setOnClickListener(this);
		cityView = findViewById(R.id.activity_recruitlist_city_choice);
		dialogView = (SelectCitiesDialogView) cityView
				.findViewById(R.id.layout_elect_city_view);
		// The confirm button inside the overlay reaches initCity through onClick.
		cityView.findViewById(R.id.layout_elect_city_btn).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_recruitlist_city:
			// 弹出城市选择
			cityView.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_elect_city_btn:
			initCity();
			break;
		case R.id.layout_head_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initCity() {
		// The overlay is hidden first, then the picker's choice is read.
		cityView.setVisibility(View.GONE);
		provinceName = dialogView.getProvinceName();
		cityName = dialogView.getCityName();
		areaName = dialogView.getAreaName();
		// Each later non-empty level overwrites the label. Province "A", city "B" and no area give
		// "A/B". Adding area "C" gives "B/C". A province alone gives the prefixed form, and no
		// choice leaves the label unchanged.
		if (!provinceName.equals("")) {
			city.setText("切换/" + provinceName);
		}
		if (!cityName.equals("")) {
			city.setText(provinceName + "/" + cityName);
		}
		if (!areaName.equals("")) {
			city.setText(cityName + "/" + areaName);
		}
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onLoad("刚刚");
				// Runs two seconds after the pull: index goes back to 1, data is emptied and page
				// 1 is fetched without a dialog.
				index = 1;
				// Emptying the list and notifying before the request clears the old rows from the
				// screen at once.
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				initLists(index);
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
				adapter.notifyDataSetChanged();
				listView.onLoad("刚刚");
				index++;
				// If page 3 fails, initLists sets index to 2, so the next load-more asks for page
				// 3 again.
				initLists(index);
			}

		}, 2000);
	}

	/**
	 * Later pages use this variant, which shows no loading dialog and, on error, shows a toast and
	 * steps index back, so the failed page is asked for again.
	 */
	private void initLists(int p) {
		params = new HashMap<String, String>();
		params.put("limit", "20");
		params.put("p", p + "");
		HttpUtils.getPost(HttpUrls.RECRUITLIST, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				initGetGsons(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the page this request asked for, not the current index, so the step back
				// comes from the failed page number.
				index = p - 1;
				StringUtils.showToast(RecruitListActivity.this, "网络连接失败，请检查您的网络！");
			}

		});
	}

	private void initGetGsons(String response) {
		if (!StringUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Recruit recruit = gson.fromJson(response, Recruit.class);
			if (recruit.getCount() > 0) {
				data.addAll(recruit.getList());
				no_info.setVisibility(View.GONE);
				// Unlike initGetGson, a short page here also turns load-more off explicitly.
				if (data.size() % 20 > 0) {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadEnable(false);
					listView.setPullLoadText(true);
				} else {
					listView.setPullRefreshEnable(true);
					listView.setPullLoadText(false);
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			} else {
				// An empty later page turns both pulls off and shows the no-info view. Rows
				// already in data stay in the list.
				listView.setPullLoadEnable(false);
				listView.setPullRefreshEnable(false);
				no_info.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			no_info.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RecruitDetailActivity.class);
		// The position is reduced by one, so position 1 opens the posting at data.get(0).
		intent.putExtra("id", data.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
