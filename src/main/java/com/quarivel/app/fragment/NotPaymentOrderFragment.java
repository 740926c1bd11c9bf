/*
 * Lists the user's orders from the ORDERLIST endpoint, sent with the ORDER_NOPAYMENT pay status,
 * ship_status 0 and selectStatus 1, twenty per page and newest first, in a pull-to-refresh
 * XListView. onCreateView builds the view and calls initOrders for page 1. initOrders empties the
 * rows, shows the global dialog and hands the reply to initGson, which decides the empty hint and
 * the pull gestures. Refresh and load-more each wait two seconds on the handler and then call
 * initOrder, whose reply goes to initGsons to append rows. The index field keeps the page last
 * requested across those paths, and a tapped row opens its order details.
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

public class NotPaymentOrderFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Covers the list when the first load returns no orders or fails.
     */
    private View hintView;
    private TextView hintTextView;
    /**
     * Rows handed to the adapter; they are changed in place with notifyDataSetChanged after, and
     * the field is assigned only in onCreateView.
     */
    private List<Orders> data;
    private OrderListAdapter adapter;
    private XListView listView;
    /**
     * Built in onCreateView on the thread that runs it, so the two-second runnables run on that
     * same thread.
     */
    private Handler handler;
    /**
     * Begins at 1, the page onCreateView loads.
     */
    private int index = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        hintView = view.findViewById(R.id.fragment_order_hint);
        hintTextView = (TextView) hintView.findViewById(R.id.layout_content_hint);
        hintTextView.setText("暂无更多数据。。。");
        hintView.setVisibility(View.GONE);
        listView = (XListView) view.findViewById(R.id.fragment_order_list_listView);
        data = new ArrayList<>();
        adapter = new OrderListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more is off until a first page arrives whose row count is a multiple of 20.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        handler = new Handler();
        // This first load is the only one that shows the dialog and the empty hint.
        initOrders(1);
        return view;
    }

    /**
     * Hides the hint, clears the rows and shows the dialog before the request, so stale rows
     * vanish even if the request fails.
     */
    public void initOrders(int page) {
        hintView.setVisibility(View.GONE);
        data.removeAll(data);
        AppController.setDialog(true);
        Map<String, String> params = new HashMap<String, String>();
        // Keep these parameters identical to initOrder, or pages loaded later would not continue
        // the same result set.
        params.put("pay_status", HttpUrls.ORDER_NOPAYMENT);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", "" + page);
        params.put("order", "desc");
        params.put("ship_status", "0");
        params.put("selectStatus", "1");
        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                initGson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog closes and the hint appears; because the rows were cleared first, the
                // list is left empty.
                AppController.setDialog(false);
                hintView.setVisibility(View.VISIBLE);
                hintTextView.setText("暂无更多数据");
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    /**
     * Handles the reply for page 1. A body equal to the text null, or an Order whose count is 0,
     * shows the hint and disables both gestures; otherwise the rows are added and the dialog
     * closed.
     */
    private void initGson(String response) {
        if (!response.equals("null")) {
            Gson gson = new Gson();
            Order order = gson.fromJson(response, Order.class);
            if (order.getCount() > 0) {
                data.addAll(order.getList());
                adapter.notifyDataSetChanged();
                AppController.setDialog(false);
                // Row counts that are not multiples of 20 mean a short page: 5 rows gives 5 % 20 =
                // 5, so the footer text flag is set and load-more stays off; 20 rows gives 0,
                // enabling load-more for page 2.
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
                // Refresh is disabled as well, so an empty list can only be reloaded by calling
                // initOrders again.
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
                data.removeAll(data);
                adapter.notifyDataSetChanged();
                index = 1;
                initOrder(index);
                // onLoad is called as soon as the request is sent, before any reply.
                listView.onLoad("刚刚");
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
                // index is the page last asked for; initOrders and refresh load page 1.
                index = index + 1;
                initOrder(index);
                listView.onLoad("刚刚");
            }
        }, 2000);
    }

    /**
     * Paged request for refresh and load-more. It uses the parameters of initOrders but no
     * clearing, dialog or hint, and its reply is handled by initGsons.
     */
    public void initOrder(int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pay_status", HttpUrls.ORDER_NOPAYMENT);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", "" + page);
        params.put("order", "desc");
        params.put("ship_status", "0");
        params.put("selectStatus", "1");
        // page is read inside the listeners, so it must stay unassigned in this method.
        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                initGsons(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The failed page is asked for again by the next load-more.
                index = page - 1;
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");

            }
        });
    }

    /**
     * Adds a later page to the rows already shown and notifies the adapter whichever branch runs.
     */
    private void initGsons(String response) {
        if (!response.equals("null")) {
            Gson gson = new Gson();
            Order order = gson.fromJson(response, Order.class);
            if (order.getCount() > 0) {
                data.addAll(order.getList());
                // With 20 rows from page 1, a page 2 of 12 gives 32 % 20 = 12 and sets the footer
                // text flag. A page 2 of 20 gives 40 % 20 = 0 and changes nothing, so load-more
                // remains on.
                if (data.size() % 20 > 0) {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }
            } else {
                // An empty page turns off load-more only; refresh keeps its state.
                listView.setPullLoadEnable(false);
            }
        } else {
            // A null body disables both gestures but leaves the current rows in place.
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of data indices, so position 1 maps to data.get(0).
        position = position - 1;
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("orderId", data.get(position).getId());
        startActivity(intent);
    }
}
