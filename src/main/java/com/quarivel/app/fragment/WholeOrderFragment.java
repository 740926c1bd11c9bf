/*
 * Shows all orders in a pull-to-refresh list and opens the detail screen for a tapped row, sending
 * the ORDER_WHOLE filter with selectStatus 0 on every request. Unlike the other order screens it
 * reads no login flag: onCreateView sets up the views and calls initOrders for page 1 straight
 * away. initOrders shows the dialog, and its reply goes to initGson. Refresh and load-more wait
 * two seconds and use initOrder, whose reply goes to initGsons to be appended to the same data
 * list. index carries the current page between these calls.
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

public class WholeOrderFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {


    private XListView listView;
    private OrderListAdapter adapter;

    private TextView hintTextView;
    private View hintView;

    /**
     * Backing list of the adapter; initOrders and refresh empty it, and both parsers append to it.
     */
    private List<Orders> data;
    /**
     * Delays refresh and load-more by two seconds on the thread that ran onCreateView.
     */
    private Handler handler;
    /**
     * The page last asked for; initOrders and refresh load page 1.
     */
    private int index = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_list, null);

        hintView = view.findViewById(R.id.fragment_order_hint);
        hintTextView = (TextView) hintView.findViewById(R.id.layout_content_hint);

        // This text is replaced by initGson or the error listener whenever a load ends empty or
        // fails.
        hintTextView.setText("暂无更多数据。。。");

        hintView.setVisibility(View.GONE);


        listView = (XListView) view.findViewById(R.id.fragment_order_list_listView);

        data = new ArrayList<>();
        adapter = new OrderListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only when a reply fills a whole page of 20.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        handler = new Handler();

        // Loads page 1 with no login check; the token read from Sqlite is sent as uid.
        initOrders(1);

        return view;
    }


    public void initOrders(int page) {

        hintView.setVisibility(View.GONE);
        // Clears the rows without a redraw here; the view updates when initGson runs on the reply.
        data.removeAll(data);
        AppController.setDialog(true);

        Map<String, String> params = new HashMap<>();
        params.put("pay_status", HttpUrls.ORDER_WHOLE);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", page + "");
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
                // A failure closes the dialog and shows the hint and a toast; index is not changed
                // on this path.
                AppController.setDialog(false);
                //当网络连接失败的时候，显示提示
                hintView.setVisibility(View.VISIBLE);
                hintTextView.setText("暂无更多数据");
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });

    }

    private void initGson(String response) {

        // A body of the literal text null is handled like an empty result.
        if (!response.equals("null")) {

            Gson gson = new Gson();

            Order order = gson.fromJson(response, Order.class);

            // Rows close the dialog right after the redraw; the empty branches below close it too,
            // so the dialog ends on every reply.
            if (order.getCount() > 0) {

                data.addAll(order.getList());
                adapter.notifyDataSetChanged();
                AppController.setDialog(false);


                // Worked: 20 rows give 20 % 20 = 0, so load-more is turned on; 11 rows give 11, a
                // short page, so only the load text is set and load-more keeps its setting.
                if (data.size() % 20 > 0) {

                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                } else {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(false);
                    listView.setPullLoadEnable(true);
                }

            } else {
                adapter.notifyDataSetChanged();

                hintView.setVisibility(View.VISIBLE);
                hintTextView.setText("暂无更多数据");

                AppController.setDialog(false);

                // No rows turns both gestures off; they come back only when a later reply with
                // rows turns refresh back on.
                listView.setPullRefreshEnable(false);
                listView.setPullLoadEnable(false);
            }
        } else {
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Empties the list and redraws before waiting for the page-1 reply.
                data.removeAll(data);
                adapter.notifyDataSetChanged();

                index = 1;

                // initOrder is used so the refresh shows no dialog.
                initOrder(index);
                listView.onLoad("刚刚");

            }
        }, 2 * 1000);
    }

    @Override
    public void onNoInfo() {

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // index moves ahead before the request; initOrder's error listener sets it back to
                // page - 1.
                index = index + 1;

                initOrder(index);

                // onLoad runs right after the request is sent, not when it answers.
                listView.onLoad("刚刚");

            }
        }, 2 * 1000);
    }

    /**
     * Appends results with no dialog; a failure shows a toast and steps index back.
     */
    public void initOrder(int page) {

        // Same parameters as initOrders, so pages stay in line with the first load.
        Map<String, String> params = new HashMap<>();
        params.put("pay_status", HttpUrls.ORDER_WHOLE);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", page + "");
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
                // The failed page is asked for again by the next load-more.
                index = page - 1;
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });

    }

    private void initGsons(String response) {

        if (!response.equals("null")) {

            Gson gson = new Gson();

            Order order = gson.fromJson(response, Order.class);

            if (order.getCount() > 0) {

                data.addAll(order.getList());

                // Worked: two full pages give 40 rows, 40 % 20 = 0, so load-more stays on; a third
                // page of 6 gives 46 and only the load text changes.
                if (data.size() % 20 > 0) {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }
            } else {
                // An empty page ends paging but keeps refresh as it was.
                listView.setPullLoadEnable(false);
            }
        } else {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }

        // Redraws in every branch, including when nothing was added.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts one row before the first order, so position 1 opens data.get(0).
        int orderPosition = position - 1;
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("orderId", data.get(orderPosition).getId());//订单id
        startActivity(intent);
    }
}
