/*
 * Displays the tracking records for one order, identified by the "orderId" intent extra. onCreate
 * wires the title bar, a hidden no-info panel and a ListView whose TrackAdapter shares the
 * activity's data list, then calls initGetTrack. That method shows the loading dialog and posts
 * order_id to HttpUrls.WL_TRACK. A failure closes the dialog and shows a toast; a success hands
 * the body to initGetGson. initGetGson either reveals the panel or parses a JSON array of Track
 * objects into data and notifies the adapter, closing the dialog in both branches.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarivel.app.R;
import com.quarivel.app.adapter.TrackAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Track;
import com.quarivel.app.tool.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 物流跟踪
 */
public class TrackActivity extends Activity {


    private List<Track> data;
    private TrackAdapter adapter;
    private ListView listView;
    private View no_info;

    //订单号
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        //获取数据
        orderId = getIntent().getStringExtra("orderId");

        ScreenManager.getScreenManager().pushActivity(this);//入栈管理activity
        UncaughtException.getInstance().setContext(this);//强制关闭

        // title
        View title_view = findViewById(R.id.activity_track_title);
        TextView title_name = (TextView) title_view.findViewById(R.id.layout_head_btn_name);
        View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
        // title加载数据
        title_name.setText(R.string.track_text);
        title_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //无物流通知
        no_info = findViewById(R.id.activity_track_no_info);
        TextView no_info_text = (TextView) no_info.findViewById(R.id.layout_no_info_text);
        no_info_text.setText("你的物流还未发出");
        // Stays hidden until a response arrives; only initGetGson makes it visible again.
        no_info.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.activity_track_listView);

        //实例化数据
        data = new ArrayList<Track>();
        // The adapter keeps this same list instance, so initGetGson only has to add to data and
        // call notifyDataSetChanged. Assigning a new list to data would leave the adapter showing
        // the old one.
        adapter = new TrackAdapter(TrackActivity.this, data);
        listView.setAdapter(adapter);

        //请求网络数据
        initGetTrack();

    }

    /**
     * 请求物流跟踪数据
     */
    private void initGetTrack() {
        //设置正在加载
        AppController.setDialog(true);
        //设置提交的数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        //设置提交到后台的接口
        // Both callbacks close the loading dialog that was opened just before this request.
        HttpUtils.getPost(HttpUrls.WL_TRACK, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success the loading dialog is closed inside initGetGson, not here.
                initGetGson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //关闭加载
                AppController.setDialog(false);
                //Toast
                StringUtils.showToast(TrackActivity.this, "网络连接失败，请检查您的网络状态！");
            }
        });
    }

    /**
     * 解析数据
     */
    private void initGetGson(String response) {
        // An empty response, or one that is not a track array (such as null or an object), shows
        // the "not shipped yet" panel; the list stays empty.
        if (StringUtils.isEmpty(response) || !response.trim().startsWith("[")) {
            no_info.setVisibility(View.VISIBLE);
            AppController.setDialog(false);
        } else {
            //设置解析类型
            Type listType = new TypeToken<LinkedList<Track>>() {
            }.getType();
            Gson gson = new Gson();
            // The LinkedList type token tells Gson to build the collection type and turn each
            // array element into a Track.
            LinkedList<Track> tracks = gson.fromJson(response, listType);
            //倒序加入列表
            for (int i = tracks.size() - 1; i >= 0; i--) {
                data.add(tracks.get(i));
            }

            // Needed because data was changed directly rather than through the adapter.
            adapter.notifyDataSetChanged();//通知页面刷新
            //关闭加载
            AppController.setDialog(false);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity; false is returned for every key code, back included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }
}
