/*
 * Lists the user's orders requested with ship_status 2, 20 per page, in a pull-to-refresh
 * XListView, and opens an order's details when a row is tapped. initOrders loads the first page
 * with a loading dialog and an empty-state hint. onRefresh and onLoadMore wait two seconds and
 * then call initOrder, which fetches a page without the dialog and appends it through initGsons.
 * The index field holds the last requested page and is shared by refresh, load more and the error
 * handler that rolls it back.
 */
package com.quarivel.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.activity.OrderDetailsActivity;
import com.quarivel.app.adapter.OrderListAdapter;
import com.quarivel.app.app.AppController;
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

/**
 * 待收货订单状态
 */
public class DeliveryOrderFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private View hintView;
    private TextView hintTextView;
    private XListView listView;
    private List<Orders> data;
    private OrderListAdapter adapter;
    private Handler handler;
    /**
     * Page number of the last request, starting at 1; load more increments it before asking.
     */
    private int index = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_order_list,null);

        hintView=view.findViewById(R.id.fragment_order_hint);  //暂无更多订单提示语
        hintTextView=(TextView)hintView.findViewById(R.id.layout_content_hint);
        hintTextView.setText("暂无更多数据。。。");
        hintView.setVisibility(View.GONE);
        listView=(XListView) view.findViewById(R.id.fragment_order_list_listView);

        data=new ArrayList<>();
        adapter=new OrderListAdapter(getActivity(),data);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load more stays off until a response fills a whole page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        handler=new Handler();
        //请求订单数据
        initOrders(1);
        return view;
    }


    public void initOrders(int page){
        hintView.setVisibility(View.GONE);
        // Clears the list in place so the new response replaces the earlier rows instead of
        // extending them.
        data.removeAll(data);  //清除数据
        AppController.setDialog(true);
        Map<String,String> params=new HashMap<>();
        params.put("pay_status", HttpUrls.ORDER_WHOLE);
        params.put("uid", Sqlite.queryToken());
        // This page size of 20 must match the modulo checks in initGson and initGsons.
        params.put("limit","20");
        params.put("p",page+"");
        params.put("order","desc");
        params.put("ship_status","2");
        params.put("selectStatus","0");
        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                initGson(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppController.setDialog(false);
                hintView.setVisibility(View.VISIBLE);
                hintTextView.setText("暂无更多数据");
                StringUtils.showToast(getActivity(),"网络连接失败，请检查您的网络状态！");
            }
        });
    }

    private void initGson(String result){
        // A response body of the literal text "null" means no orders; it and a zero count both
        // show the hint and turn off both pull gestures.
        if (!result.equals("null")){
            Gson gson=new Gson();
            Order order=gson.fromJson(result,Order.class);
            if (order.getCount()>0){
                data.addAll(order.getList());
                adapter.notifyDataSetChanged();
                AppController.setDialog(false);
                // A remainder means the last page came back short, so load more is not enabled: 13
                // rows give 13 % 20 = 13. With 20 or 40 rows the remainder is 0, and load more is
                // enabled because another page may follow.
                if (data.size()%20>0){
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }else {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(false);
                    listView.setPullLoadEnable(true);
                }
            }else {
                adapter.notifyDataSetChanged();
                hintView.setVisibility(View.VISIBLE);
                hintTextView.setText("暂无更多数据");
                AppController.setDialog(false);
                listView.setPullRefreshEnable(false);
                listView.setPullLoadEnable(false);
            }
        }else {
            hintView.setVisibility(View.VISIBLE);
            hintTextView.setText("暂无更多数据");
            adapter.notifyDataSetChanged();
            AppController.setDialog(false);
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {
        // The fetch starts after a fixed 2000 ms delay on the handler; listView.onLoad runs right
        // after the request is sent, not when the response arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                data.removeAll(data);  //清除数据
                adapter.notifyDataSetChanged();
                index=1;
                initOrder(index);
                listView.onLoad("刚刚");
            }
        },2000);
    }

    @Override
    public void onNoInfo() {

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advanced before the request is sent; if the request fails, initOrder's error
                // listener moves it back.
                index++;
                initOrder(index);
                listView.onLoad("刚刚");
            }
        },2000);
    }

    public void initOrder(int page){
        Map<String,String> params=new HashMap<>();
        params.put("pay_status", HttpUrls.ORDER_WHOLE);
        params.put("uid", Sqlite.queryToken());
        params.put("limit","20");
        params.put("p",page+"");
        params.put("order","desc");
        params.put("ship_status","2");
        params.put("selectStatus","0");
        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                initGsons(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Rolls back to the page before the failed one, so the next load more, which
                // increments first, asks for the same page again; for example, if page 3 fails,
                // index becomes 2 and the next load more requests page 3.
                index=page-1;  //下次加载更多重新请求失败的页
                StringUtils.showToast(getActivity(),"网络连接失败，请检查您的网络状态！");
            }
        });
    }

    private void initGsons(String result) {
        if (!result.equals("null")){
            Gson gson=new Gson();
            Order order=gson.fromJson(result,Order.class);
            if (order.getCount()>0){
                data.addAll(order.getList());
                // A short page means no more rows follow; a full page leaves load more as it was,
                // so the next page can still be pulled.
                if (data.size()%20>0){
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }
            }else {
                // An empty page turns off load more but keeps refresh available.
                listView.setPullLoadEnable(false);
            }
        }else {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }
        // Notified in every branch, after any append.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent =new Intent(getActivity(), OrderDetailsActivity.class);
        // The click position is one ahead of the data index, so position i reads data[i-1].
        intent.putExtra("orderId",data.get(i-1).getId());
        startActivity(intent);

    }

}
