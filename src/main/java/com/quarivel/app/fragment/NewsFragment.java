/*
 * News tab fragment showing a pull-to-refresh list of news items under a header row of category
 * buttons. Creating the view adds the header, binds NewsAdapter to the shared data list, and posts
 * a request for page 1 with 20 items in descending order under a progress dialog. Pull-to-refresh
 * waits two seconds, clears data and repeats the same request without the dialog through a twin
 * parse method. Header buttons open list screens chosen by a BTN extra, and row taps open details
 * by item id.
 */
package com.quarivel.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quarivel.app.R;
import com.quarivel.app.activity.NewsDetailsActivity;
import com.quarivel.app.activity.NewsListActivity;
import com.quarivel.app.activity.RecruitListActivity;
import com.quarivel.app.adapter.NewsAdapter;
import com.quarivel.app.app.AppController;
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

public class NewsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Only pull-to-refresh is enabled on this list; load-more is switched off and its callback is
     * empty.
     */
    private XListView listView;

    private NewsAdapter adapter;
    /**
     * Used only to delay the refresh work in onRefresh.
     */
    private Handler handler;
    /**
     * Shared by reference with the adapter: every change is made on this list and followed by
     * notifyDataSetChanged.
     */
    List<NewsLists> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);
        View headView = view.findViewById(R.id.fragment_news_head);
        TextView textView = (TextView) headView
                .findViewById(R.id.layout_head_name);
        textView.setText(R.string.activity_main_news);
        listView = (XListView) view.findViewById(R.id.fragment_news_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        handler = new Handler();
        // initView adds the category header to listView, so listView must already be assigned.
        initView(inflater);
        data = new ArrayList<>();
        adapter = new NewsAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // First load; unlike a refresh, it shows and closes the progress dialog.
        initNews();
        return view;
    }

    private void initNews() {
        // 显示对话框
        AppController.setDialog(true);

        Map<String, String> params = new HashMap<String, String>();
        // Page size 20, page 1, newest first; initNewss sends the same three values, so a refresh
        // always reloads the first page.
        params.put("limit", "20");
        params.put("p", "1");
        params.put("order", "desc");
        HttpUtils.getPost(HttpUrls.NEWSSALL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                initGetGson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 关闭对话框
                AppController.setDialog(false);
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    private void initGetGson(String response) {
        Log.e("***", "response = " + response);
        if (!StringUtils.isEmpty(response)) {
            Gson gson = new Gson();
            NewsList newsList = gson.fromJson(response, NewsList.class);
            // A count above 0 appends the items; a count of 0 shows the no-more-data toast
            // instead. Every branch closes the dialog opened by initNews.
            if (newsList.getCount() > 0) {
                data.addAll(newsList.getList());
                adapter.notifyDataSetChanged();
                // 关闭对话框
                AppController.setDialog(false);
            } else {
                StringUtils.showToast(getActivity(), "暂无更多数据。。。");
                AppController.setDialog(false);
            }
        } else {
            StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            AppController.setDialog(false);
        }
        // Set to true after every reply; onRefresh sets it to false before clearing and reloading.
        listView.setPullLoadText(true);
    }

    private void initView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.fragment_news_list_item1,
                null);
        headView.findViewById(R.id.fragment_news_list_recruit)
                .setOnClickListener(this);
        headView.findViewById(R.id.fragment_news_list_news).setOnClickListener(
                this);
        headView.findViewById(R.id.fragment_news_list_carriage)
                .setOnClickListener(this);
        headView.findViewById(R.id.fragment_news_list_carsource)
                .setOnClickListener(this);
        headView.findViewById(R.id.fragment_news_list_funtime)
                .setOnClickListener(this);
        // Header rows take list positions, which is why onItemClick offsets the position before
        // indexing data.
        listView.addHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            // 招聘信息
            case R.id.fragment_news_list_recruit:
                intent.setClass(getActivity(), RecruitListActivity.class);
                startActivity(intent);
                break;
            // 物流新闻
            case R.id.fragment_news_list_news:
                intent.setClass(getActivity(), NewsListActivity.class);
                // BTN values 1 to 4 pick the category shown by NewsListActivity; recruitment uses
                // its own activity instead.
                intent.putExtra("BTN", 1);
                startActivity(intent);
                break;
            // 货运
            case R.id.fragment_news_list_carriage:
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("BTN", 2);
                startActivity(intent);
                break;
            // 车源
            case R.id.fragment_news_list_carsource:
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("BTN", 3);
                startActivity(intent);
                break;
            case R.id.fragment_news_list_funtime:
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("BTN", 4);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.e("***", "position = " + position);
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
        // Subtracts the rows ahead of the first news item, so position 2 reads data.get(0).
        intent.putExtra("id", data.get(position - 2).getId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Runs on the handler's thread after 2000 ms, then empties the list before the new
        // request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setPullLoadText(false);
                // 清空数据
                data.clear();
                adapter.notifyDataSetChanged();
                listView.onLoad("刚刚");
                // 刷新数据
                initNewss();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onNoInfo() {
    }

    /**
     * Same request as initNews but without the progress dialog; a failure only shows a toast.
     */
    private void initNewss() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "20");
        params.put("p", "1");
        params.put("order", "desc");
        HttpUtils.getPost(HttpUrls.NEWSSALL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                initGetGsons(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    /**
     * Mirrors initGetGson without any dialog calls, since the refresh path never opens one.
     */
    private void initGetGsons(String response) {
        Log.e("***", "response = " + response);
        if (!StringUtils.isEmpty(response)) {
            Gson gson = new Gson();
            NewsList newsList = gson.fromJson(response, NewsList.class);
            if (newsList.getCount() > 0) {
                data.addAll(newsList.getList());
                adapter.notifyDataSetChanged();
            } else {
                StringUtils.showToast(getActivity(), "暂无更多数据。。。");
            }
        } else {
            StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
        }
        listView.setPullLoadText(true);
    }
}
