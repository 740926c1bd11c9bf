/*
 * Shows the orders list in a pull-to-refresh list with two tabs, each sending the order-list
 * request with a different pay_status, and opens the detail screen for a tapped row. onCreateView
 * wires the tabs, list and adapter, then calls initLoginStatus, which reads the login flag;
 * setView then either shows the not-logged-in hint or calls initOrders for page 1. initOrders
 * clears the rows, shows the dialog and hands the reply to initGson. Pull-to-refresh and load-more
 * run two seconds later through initOrder and initGsons, which append rows without the dialog. The
 * shared data list backs the adapter, and index, pay_status and reload carry the page, the tab and
 * the request generation between these calls.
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
import android.widget.RadioGroup;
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

public class OrderFragments extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView listView;
    private RadioGroup group;
    /**
     * Set to 1 once onCreateView has found the views; onHiddenChanged checks it so it never
     * reaches views that are not built yet.
     */
    int viewCreated = 0;
    private OrderListAdapter adapter;

    /**
     * Only 0 and 1 are stored; tab changes and setView load orders only when it is 1.
     */
    int status = 0; // 登陆状态

    private TextView hintTextView;
    private View hintView;

    /**
     * The adapter's backing list; every load clears or appends to this same instance and then
     * calls notifyDataSetChanged.
     */
    private List<Orders> data;

    /**
     * Created on the thread that runs onCreateView; used only to delay refresh and load-more by
     * two seconds.
     */
    private Handler handler;

    /**
     * Page last asked for, starting at 1; load-more raises it and a failed page request steps it
     * back.
     */
    int index = 1;
    /**
     * Filter sent with every order request; the tab listener switches it between ORDER_WHOLE and
     * ORDER_NOPAYMENT before reloading.
     */
    String pay_status = HttpUrls.ORDER_WHOLE;
    /**
     * Counts the calls of initOrders; a reply to a request sent before the latest call is dropped,
     * so the list never gets the rows of another tab or of an earlier load.
     */
    int reload = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragments_order, null);
        ((TextView) view.findViewById(R.id.fragment_order_head).findViewById(R.id.layout_head_name)).setText(R.string.activity_main_order);

        group = (RadioGroup) view.findViewById(R.id.fragment_order_group);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab change resets paging to page 1 and reloads with the new filter; when
                // status is not 1, nothing is loaded and the old rows stay.
                switch (checkedId) {
                    case R.id.fragment_order_rb1:

                        if (status == 1) {
                            index = 1;
                            pay_status = HttpUrls.ORDER_WHOLE;
                            initOrders(index);
                        }

                        break;
                    case R.id.fragment_order_rb2:

                        if (status == 1) {

                            index = 1;
                            pay_status = HttpUrls.ORDER_NOPAYMENT;

                            initOrders(index);
                        }

                        break;
                }
            }
        });

        hintView = view.findViewById(R.id.fragment_order_hint);
        hintTextView = (TextView) hintView.findViewById(R.id.layout_content_hint);

        // The hint stays hidden until a load ends empty or fails, or the user is not logged in.
        hintView.setVisibility(View.GONE);

        viewCreated = 1;
        listView = (XListView) view.findViewById(R.id.fragment_order_listView);

        data = new ArrayList<>();
        adapter = new OrderListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply fills a whole page of 20 rows.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        handler = new Handler();

        // Reads the login flag and, when logged in, starts the first load.
        initLoginStatus();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (viewCreated == 1) {
                // Resetting to the first tab runs the listener, which with status 1 loads page 1
                // of pay_status "0"; initLoginStatus then loads again, and only that reply is shown.
                group.check(R.id.fragment_order_rb1);
                initLoginStatus();
            }
        }
    }

    public void initLoginStatus() {

        //获取登陆状态
        switch (Sqlite.queryStatus()) {
            // Any stored value other than "0" or "1" leaves status as it was, so setView then acts
            // on the earlier state.
            case "0":
                status = 0;    // 未登录

                break;

            case "1":
                status = 1;   // 用户已登录


                break;

        }

        // Runs for every flag value, so each call made while logged in starts a fresh page-1 load.
        setView();
    }

    private void setView() {

        if (status == 1) {

            hintView.setVisibility(View.GONE);

            // index is reset here because initOrders takes the page as an argument and does not
            // set index itself.
            index = 1;
            initOrders(1);

        } else {
            hintTextView.setText(R.string.notlogin_text);
            hintView.setVisibility(View.VISIBLE);
        }

    }

    public void initOrders(int page) {

        hintView.setVisibility(View.GONE);
        // Empties the shared list and redraws at once, so rows of the old tab vanish while the
        // request is pending.
        data.removeAll(data);
        adapter.notifyDataSetChanged();
        // Raising reload makes every reply to an earlier request, from initOrders or initOrder,
        // fail the sent == reload check and be dropped.
        final int sent = ++reload;
        AppController.setDialog(true);

        Map<String, String> params = new HashMap<>();
        params.put("pay_status", pay_status);
        params.put("uid", Sqlite.queryToken());
        // A limit of 20 matches the % 20 checks in initGson and initGsons that decide whether
        // load-more is offered.
        params.put("limit", "20");
        params.put("p", page + "");
        params.put("order", "desc");
        params.put("ship_status", "0");
        params.put("selectStatus", "1");

        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A dropped reply leaves the dialog open; the reply to the newer request reaches
                // initGson, which closes it in every branch.
                if (sent == reload) {
                    initGson(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and the empty hint and a toast are shown; the list
                // stays empty, since initOrders cleared it.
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

            // A count above zero means rows came; they go into the list that initOrders already
            // emptied.
            if (order.getCount() > 0) {

                data.addAll(order.getList());
                adapter.notifyDataSetChanged();
                AppController.setDialog(false);


                // With 20 rows, 20 % 20 = 0, so load-more is turned on for a possible next page;
                // with 13 rows the result is 13, a short page, so load-more is left as it was and
                // only the load text is set.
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

                // An empty result turns off both pull gestures; refresh comes back only when a
                // later reply with rows turns it on.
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
        // The reload starts two seconds after the pull, and onLoad ends the list's loading state
        // right after the request is sent, not when it answers.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                data.removeAll(data);
                adapter.notifyDataSetChanged();
                index = 1;

                // initOrder is used instead of initOrders, so no dialog is shown and reload is not
                // raised.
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

                // index moves to the next page before the request is sent; the error listener
                // moves it back.
                index++;
                initOrder(index);
                listView.onLoad("刚刚");

            }
        }, 2 * 1000);
    }

    public void initOrder(int page) {

        // Takes the current reload without raising it, so a page asked for before a tab change or
        // a fresh initOrders is dropped, while refreshes and page loads do not cancel each other.
        final int sent = reload;

        Map<String, String> params = new HashMap<>();
        params.put("pay_status", pay_status);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", page + "");
        params.put("order", "desc");
        params.put("ship_status", "0");
        params.put("selectStatus", "1");

        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Only initGson closes the dialog, and this path never opens one.
                if (sent == reload) {
                    initGsons(response);
                }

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

    /**
     * Unlike initGson this never touches the hint view or the dialog; an empty page turns
     * load-more off.
     */
    private void initGsons(String response) {

        if (!response.equals("null")) {

            Gson gson = new Gson();

            Order order = gson.fromJson(response, Order.class);

            if (order.getCount() > 0) {

                data.addAll(order.getList());

                // After two full pages data holds 40 rows and 40 % 20 = 0, so load-more, already
                // on, stays on; a short third page of 7 rows gives 47, and only the load text
                // changes.
                if (data.size() % 20 > 0) {
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }
            } else {
                // A page with no rows ends paging but leaves refresh as it was.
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
