/*
 * Lists orders for the record screen in a pull-to-refresh list, always with the ORDER_WHOLE filter
 * and selectStatus 0, and without tap handling. onCreateView builds the list and adapter, then
 * initLoginStatus maps the stored login flag to status. setView then either shows the
 * not-logged-in text or clears the rows and calls initGetRecord for page 1, whose reply goes to
 * initGson. Refresh and load-more wait two seconds and go through initGetRecords and initGsons,
 * which append to the same data list without a dialog. index holds the page last asked for and is
 * shared by all these paths.
 */
package com.quarivel.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.RecordAdapter;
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

public class RecordFragment extends Fragment implements XListView.IXListViewListener {

    private XListView listView;
    /**
     * Set to 1 at the end of onCreateView; onHiddenChanged reloads only once it is set, so it
     * never touches views that do not exist yet.
     */
    int viewCreated = 0;

    private RecordAdapter adapter;

    int status = 0; // 登陆状态

    private TextView no_info_text;
    private View no_info;

    /**
     * Backing list of the adapter; setView and refresh empty it, and initGson and initGsons append
     * to it.
     */
    private List<Orders> data;

    /**
     * Posts the delayed refresh and load-more work on the thread that ran onCreateView.
     */
    private Handler handler;

    /**
     * Page last asked for; reset to 1 by setView and refresh, raised by load-more, stepped back by
     * a failed page.
     */
    int index = 1;

    String pay_status = HttpUrls.ORDER_WHOLE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record, null);

        ((TextView) view.findViewById(R.id.fragment_record_title).findViewById(R.id.layout_head_name))
                .setText(R.string.record_text);

        no_info = view.findViewById(R.id.fragment_record_no_info);
        no_info_text = (TextView) no_info.findViewById(R.id.layout_no_info_text);

        no_info.setVisibility(View.GONE);

        listView = (XListView) view.findViewById(R.id.fragment_record_listView);

        data = new ArrayList<>();
        adapter = new RecordAdapter(getActivity(), data);

        listView.setAdapter(adapter);

        listView.setPullRefreshEnable(true);
        // Load-more starts off; initGson turns it on only when the first reply fills a page of 20.
        listView.setPullLoadEnable(false);

        listView.setXListViewListener(this);


        handler = new Handler();

        // Set only after every view is found and the adapter is attached.
        viewCreated = 1;

        initLoginStatus();

        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (viewCreated == 1) {

                // Each time the fragment is shown again, the login flag is read again and, when
                // logged in, the list reloads from page 1.
                initLoginStatus();
            }
        }
    }

    public void initLoginStatus() {

        //获取登陆状态
        switch (Sqlite.queryStatus()) {
            // A value other than "0" or "1" keeps the previous status, so setView repeats what it
            // did last time.
            case "0":
                status = 0;    // 未登录

                break;

            case "1":
                status = 1;   // 用户已登录


                break;
        }

        setView();
    }

    private void setView() {

        if (status == 1) {

            no_info.setVisibility(View.GONE);


            // Clears the rows and goes back to page 1 before loading.
            index = 1;
            data.clear();
            adapter.notifyDataSetChanged();

            initGetRecord(index);

        } else {

            // When not logged in, rows already listed are not cleared; only the hint is shown.
            no_info_text.setText(R.string.notlogin_text);

            no_info.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Initial load with the blocking dialog; initGson and the error listener both dismiss it.
     */
    public void initGetRecord(int page) {

        AppController.setDialog(true);

        Map<String, String> params = new HashMap<>();
        params.put("pay_status", HttpUrls.ORDER_WHOLE);
        params.put("uid", Sqlite.queryToken());
        params.put("limit", "20");
        params.put("p", page + "");
        params.put("order", "desc");
        params.put("ship_status", "0");
        // pay_status ORDER_WHOLE and selectStatus 0 are fixed, matching the requests made for
        // refresh and paging.
        params.put("selectStatus", "0");

        HttpUtils.getPost(HttpUrls.ORDERLIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // initGson appends to data, which setView emptied before this request was sent.
                initGson(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                no_info.setVisibility(View.VISIBLE);


                AppController.setDialog(false);

                no_info.setVisibility(View.VISIBLE);
                no_info_text.setText("暂无更多数据");

                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });

    }

    /**
     * Handles the first page: it may show the no-data hint, and it dismisses the dialog opened by
     * initGetRecord.
     */
    private void initGson(String response) {

        if (!response.equals("null")) {

            Gson gson = new Gson();

            Order order = gson.fromJson(response, Order.class);

            // A count of zero, like the literal body null below, shows the no-data text and turns
            // both pull gestures off.
            if (order.getCount() > 0) {

                data.addAll(order.getList());

                // Worked: 20 rows give 20 % 20 = 0, so load-more is turned on; 8 rows give 8, a
                // short page, so load-more keeps its off setting from onCreateView.
                if (data.size() % 20 > 0) {

                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                } else {
                    // Unlike the order screens, refresh is not set in this branch, so it keeps its
                    // earlier setting.
                    listView.setPullLoadText(false);
                    listView.setPullLoadEnable(true);
                }

            } else {

                no_info.setVisibility(View.VISIBLE);
                no_info_text.setText("暂无更多数据");

                listView.setPullRefreshEnable(false);
                listView.setPullLoadEnable(false);
            }

        } else {
            no_info.setVisibility(View.VISIBLE);
            no_info_text.setText("暂无更多数据");

            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }

        // The redraw and closing the dialog come after all branches, so they run for every reply.
        adapter.notifyDataSetChanged();

        AppController.setDialog(false);
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // onLoad ends the pull state first, before the rows are cleared and the request is
                // sent.
                listView.onLoad("刚刚");

                index = 1;
                // Empties the list and redraws at once, so the view is blank until the page-1
                // reply arrives.
                data.removeAll(data);
                adapter.notifyDataSetChanged();
                initGetRecords(index);
            }
        }, 2 * 1000);
    }

    @Override
    public void onNoInfo() {

    }

    /**
     * Paging adds the next page on to the rows already listed.
     */
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                listView.onLoad("刚刚");

                // index moves to the next page before the request; a failure sets it back to page
                // - 1.
                index++;

                initGetRecords(index);
            }
        }, 2 * 1000);
    }

    /**
     * Request used by refresh and paging; it shows no dialog, and on failure it shows a toast and
     * steps index back, so the next load-more asks for the failed page again.
     */
    public void initGetRecords(int page) {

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
                index = page - 1;
                StringUtils.showToast(getActivity(), "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    /**
     * Unlike initGson it never shows the no-data hint but hides it when rows come; an empty page
     * turns load-more off.
     */
    private void initGsons(String response) {

        if (!response.equals("null")) {

            Gson gson = new Gson();

            Order order = gson.fromJson(response, Order.class);

            if (order.getCount() > 0) {

                // Rows coming back hide any hint left by an earlier empty or failed load.
                no_info.setVisibility(View.GONE);
                data.addAll(order.getList());

                // Worked: 20 rows plus a full second page give 40, and 40 % 20 = 0, so load-more
                // stays on; a second page of 5 gives 25 and only the load text changes.
                if (data.size() % 20 > 0) {

                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadText(true);
                }
            } else {

                // An empty page ends paging but keeps refresh, so the user can still pull the list
                // again.
                listView.setPullLoadEnable(false);
            }
        } else {

            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        }

        // Redraws in every branch, even when no rows were added.
        adapter.notifyDataSetChanged();
    }
}
