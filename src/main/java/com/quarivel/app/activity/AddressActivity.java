/*
 * Shows the signed-in user's saved addresses and lets them be added, edited, deleted or have their
 * default flag flipped, each through a POST to the server. onCreate reads the token sent as uid,
 * wires the header and add button, and asks initList for page 1. The reply is parsed by
 * initGetGson into the shared data list behind the adapter. Delete and default-flag requests hand
 * a status string to one of two initJson overloads, where "1" means success. A delete then drops
 * the row locally, while a flag change, or an add or edit confirmed through onActivityResult,
 * reloads page 1 through init.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.AddressAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Address;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity implements View.OnClickListener {
    /**
     * Token read from Sqlite once in onCreate and sent as the uid parameter of every request; a
     * change to the stored token is not picked up until the activity is created again.
     */
    private String uid;
    private XListView listView;
    private AddressAdapter adapter;
    /**
     * The list handed to the adapter in onCreate; later code only changes it in place with clear,
     * addAll and remove, each time followed by notifyDataSetChanged.
     */
    List<Address> data;
    /**
     * Empty-state view: hidden at start, shown when a load or a delete leaves data empty, and
     * hidden again when a load returns rows.
     */
    private View no_info;
    /**
     * Only initList assigns this field, replacing it on each request; deleteAddress and
     * initDefault build local maps of the same name instead.
     */
    private Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        uid = Sqlite.queryToken();

        ScreenManager.getScreenManager().pushActivity(this);
        UncaughtException.getInstance().setContext(this);
        View title_view = findViewById(R.id.activity_address_title);
        TextView title_name = (TextView) title_view
                .findViewById(R.id.layout_head_btn_name);
        View title_notify = title_view
                .findViewById(R.id.layout_head_btn_back);
        title_name.setText(R.string.address_management_text);
        title_notify.setOnClickListener(this);

        no_info = findViewById(R.id.activity_address_no_info);
        no_info.setVisibility(View.GONE);
        initView();
        listView = (XListView) findViewById(R.id.activity_address_list);
        // Both pull gestures start off and nothing in this class turns either on, so page 1 is the
        // only page ever requested.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        data = new ArrayList<Address>();
        adapter = new AddressAdapter(this, data);
        listView.setAdapter(adapter);

        initList("1");
    }

    public void initView() {
        View view = findViewById(R.id.activity_address_btn);
        View btn = view
                .findViewById(R.id.activity_address_item_modify_btn);
        btn.setOnClickListener(this);
    }

    /**
     * Called with an index into data; the row at that index is captured and removed when the reply
     * arrives, wherever it is by then.
     */
    public void deleteAddress(final int position) {
        final Address address = data.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", data.get(position).getId());
        params.put("uid", uid);
        Log.e("id", "=" + data.get(position).getId());
        HttpUtils.getPost(HttpUrls.DELADDRESS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String status = "0";
                        // A body of the literal text null, or JSON that fails to parse before
                        // status is read, leaves status at "0" and so leads to the delete-failed
                        // toast.
                        if (!response.equals("null")) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(response);
                                status = object.getString("status");
                                object.getString("info");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        initJson(status, address);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error nothing is removed from data; only the toast is
                        // shown.
                        StringUtils.showToast(AddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    /**
     * Only "0" and "1" are handled and any other status does nothing. Example: a reply of
     * {"status":"1"} removes the captured row and, if it was the last one, shows the empty view.
     */
    private void initJson(String status, Address address) {
        switch (status) {
            case "0":
                StringUtils.showToast(this, "删除失败！");
                break;
            case "1":
                data.remove(address);
                adapter.notifyDataSetChanged();
                if (data.size() == 0) {
                    listView.setPullLoadEnable(false);
                    no_info.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Sends the row's full field set to the edit endpoint with is_default flipped: a row whose
     * flag is "1" sends "0", and any other value sends "1". position must be a valid index into
     * data when this is called.
     */
    public void initDefault(final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", data.get(position).getId());
        params.put("name", data.get(position).getName());
        params.put("mobile", data.get(position).getMobile());
        params.put("area", data.get(position).getArea());
        params.put("street", data.get(position).getStreet());
        params.put("detail", data.get(position).getDetail());

        if (data.get(position).getIs_default().equals("1")) {
            params.put("is_default", "0");
        } else {
            params.put("is_default", "1");
        }
        params.put("uid", uid);

        initEdit(params);
    }

    private void initEdit(Map<String, String> params) {
        Log.e("***", "is_default = " + params.get("is_default"));
        Log.e("***", "params = " + params.keySet());
        HttpUtils.getPost(HttpUrls.EDITADDRESS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("", "response = " + response);
                        String status = "0";
                        // Fallback message for a null or unparsable body; once info is parsed it
                        // replaces this text, so the server's own wording is shown for both
                        // success and failure.
                        String info = "默认地址设置失败！";

                        if (!response.equals("null")) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(response);
                                status = object.getString("status");
                                info = object.getString("info");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        initJson(status, info);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StringUtils.showToast(AddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    /**
     * Overload for the edit reply: both known statuses toast the info text, and only "1" reloads
     * page 1 so the changed default shows; unknown statuses are ignored.
     */
    private void initJson(String status, String info) {
        switch (status) {
            case "0":
                StringUtils.showToast(this, info);
                break;
            case "1":
                StringUtils.showToast(this, info);
                init();
                break;
        }
    }

    /**
     * EDITADDRESS is matched in onActivityResult to reload after an edit.
     */
    public void initModify(int position) {
        // Copies each field of the row into extras for the edit screen; the edited values are
        // never read back here, and the list is reloaded instead.
        Address address = data.get(position);
        Intent intent = new Intent(this,
                EditAddressActivity.class);
        intent.putExtra("id", address.getId());
        intent.putExtra("mobile", address.getMobile());
        intent.putExtra("name", address.getName());
        intent.putExtra("area", address.getArea());
        intent.putExtra("street", address.getStreet());
        intent.putExtra("detail", address.getDetail());
        intent.putExtra("is_default", address.getIs_default());
        startActivityForResult(intent, Common.EDITADDRESS);
    }

    /**
     * page is the page number sent as "p"; the page size is fixed at 60 and must match the 60
     * used in initGetGson.
     */
    private void initList(String page) {
        // Opens the loading dialog; the success path closes it in initGetGson or in the null
        // branch, and the error listener closes it as well.
        AppController.setDialog(true);
        params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("p", page);
        params.put("limit", "60");
        HttpUtils.getPost(HttpUrls.ADDRESS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("***", "response = " + response);
                        // The reply replaces the rows shown, so they are cleared only now; on a
                        // network error they stay.
                        data.clear();
                        // Gson reads the JSON literal null as a null list, so that body is handled
                        // here instead: the cleared list is redrawn and the empty view shown.
                        if (!response.equals("null")) {
                            initGetGson(response);
                        } else {
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(false);
                            no_info.setVisibility(View.VISIBLE);
                            AppController.setDialog(false);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppController.setDialog(false);
                        StringUtils.showToast(AddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    private void initGetGson(String response) {
        Type listType = new TypeToken<LinkedList<Address>>() {
        }.getType();
        Gson gson = new Gson();
        // The body is expected to be a JSON array of addresses; results are appended, so the
        // reply listener in initList clears data first.
        LinkedList<Address> addresses = gson.fromJson(response, listType);
        data.addAll(addresses);
        adapter.notifyDataSetChanged();
        AppController.setDialog(false);
        if (data.size() == 0) {
            listView.setPullLoadEnable(false);
            no_info.setVisibility(View.VISIBLE);
        } else {
            no_info.setVisibility(View.GONE);
        }
        // A count that is not a multiple of 60 marks a short, final page. Example: 25 rows gives
        // 25 % 60 = 25, which turns load-more off and the end text on. Exactly 60 rows, or 0,
        // leaves both settings as they were.
        if (addresses.size() % 60 > 0) {
            listView.setPullLoadEnable(false);
            listView.setPullLoadText(true);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_address_item_modify_btn:// 创建新地址
                intent.setClass(this, AddAddressActivity.class);
                // Request code ADDADDRESS routes the add screen's reply to the reload branch in
                // onActivityResult.
                startActivityForResult(intent, Common.ADDADDRESS);
                break;
            case R.id.layout_head_btn_back:// 返回
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; false is returned for every key, so this method
        // never reports an event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * The Intent parameter named data hides the address list field, so inside this method data
     * refers to the returned Intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Common.ADDADDRESS:  //添加地址
                // A missing status extra defaults to 0, so only a reply carrying status 1 together
                // with RESULT_OK triggers the reload; a cancelled screen changes nothing.
                if (resultCode == RESULT_OK && data != null) {
                    int status = data.getIntExtra("status", 0);
                    if (status == 1) {
                        init();
                    }
                }
                break;
            case Common.EDITADDRESS:  //编辑地址
                if (resultCode == RESULT_OK && data != null) {
                    int status = data.getIntExtra("status", 0);
                    if (status == 1) {
                        init();
                    }
                }
                break;
        }
    }

    /**
     * initList clears data when the reply arrives, because initGetGson appends.
     */
    private void init() {
        initList("1");
    }
}
