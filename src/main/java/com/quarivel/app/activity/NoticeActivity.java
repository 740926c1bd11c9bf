/*
 * Shows the current user's notices, category "55", as a single page of up to 20 items, with every
 * pull gesture disabled. onCreate requests page 1 once. initGetGson then either fills the
 * adapter's list or shows the empty view, and hides the loading dialog either way.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.NoticeAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Notice;
import com.quarivel.app.pojo.Notices;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends Activity implements View.OnClickListener {
	
	private Map<String, String> params;
	private XListView listView;
	private List<Notices> data;
	private NoticeAdapter adapter;
	private View no_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		View title_view = findViewById(R.id.activity_notice_title);
		TextView title_name = (TextView)title_view.findViewById(R.id.layout_head_btn_name);
		View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
		title_name.setText(R.string.fragment_center_notice_text);
		title_notify.setOnClickListener(this);
		no_info = findViewById(R.id.activity_notice_no_info);
		no_info.setVisibility(View.GONE);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);
		listView = (XListView)findViewById(R.id.activity_notice_listView);
		// All three gestures are off, so no code path asks for any page after "1".
		listView.setPullContentEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		data = new ArrayList<Notices>();
		adapter = new NoticeAdapter(this, data);
		listView.setAdapter(adapter);
		initList("1");
	}

	private void initList(String page) {
		
		AppController.setDialog(true);
		params = new HashMap<String, String>();
		// The user is identified by the token stored through Sqlite.
		params.put("uid", Sqlite.queryToken());
		params.put("p", page);
		params.put("limit", "20");
		params.put("category_id","55");
		HttpUtils.getPost(HttpUrls.NEWSS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A literal "null" reply shows the empty view; any other text is handed to Gson.
				if (!response.equals("null")) {
					initGetGson(response);
				} else {				// 请求不到服务器数据
					listView.setPullLoadEnable(false);
					no_info.setVisibility(View.VISIBLE);
					AppController.setDialog(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 隐藏加载网络请求框
				AppController.setDialog(false);
				StringUtils.showToast(NoticeActivity.this, "网络连接失败，请检查您的网络！");
			}
		});
	}

	private void initGetGson(String response) {
		Gson gson = new Gson();
		Notice notice = gson.fromJson(response, Notice.class);
		// A zero count shows the empty view even when the reply parsed.
		if(notice.getCount()!=0){
			data.addAll(notice.getList());
			adapter.notifyDataSetChanged();
			// A short page, for example 7 items (7 % 20 = 7), shows the end-of-list text; a full
			// page of 20 gives 0 and leaves it off.
			if(notice.getList().size()%20>0){
				listView.setPullLoadText(true);
			}
		}else{
			listView.setPullLoadEnable(false);
			no_info.setVisibility(View.VISIBLE);
		}
		// 隐藏加载网络请求框
		AppController.setDialog(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's back button and the hardware back key both just finish the activity.
		case R.id.layout_head_btn_back:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// 监听物理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		}
		// Returning false leaves the back key unconsumed after finish().
		return false;
	}
}
