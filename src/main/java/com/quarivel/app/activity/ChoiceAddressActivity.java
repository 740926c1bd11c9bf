/*
 * Lists the user's saved addresses so one can be picked. Tapping a row copies its fields into the
 * launching Intent, sets it as the RESULT_OK result and finishes, so the caller receives the
 * chosen address. The screen reuses the address layout and title, and still supports adding,
 * editing, deleting and flipping the default flag through the same POST requests and status
 * handling as the management screen. Page 1 loads through initList and initGetGson into the shared
 * data list. A successful flag change, or a confirmed add or edit, reloads page 1 via init, while
 * a successful delete removes the row in place.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.ChoiceAddressAdapter;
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

public class ChoiceAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Token read from Sqlite once in onCreate and sent as uid in every request made here.
     */
    private String uid;
    private XListView listView;
    private ChoiceAddressAdapter adapter;
    /**
     * The list handed to the adapter in onCreate; it is only changed in place with clear, addAll
     * and remove, each time followed by notifyDataSetChanged, and onItemClick reads the picked row
     * from it.
     */
    List<Address> data;
    /**
     * Empty-state view: hidden at start, shown when a load or a delete leaves data empty, and
     * hidden again when a load returns rows.
     */
    private View no_info;
    /**
     * Reassigned by each initList call; the delete and default-flag methods use local maps of the
     * same name instead.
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
        // Both pull gestures start off and nothing here enables them, so every load asks for page
        // 1.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        data = new ArrayList<Address>();
        adapter = new ChoiceAddressAdapter(this, data);
        listView.setAdapter(adapter);

        initList("1");
        // Row taps go to onItemClick, which ends this screen with the picked address as its
        // result.
        listView.setOnItemClickListener(this);
    }

    public void initView() {
        View view = findViewById(R.id.activity_address_btn);
        View btn = view
                .findViewById(R.id.activity_address_item_modify_btn);
        btn.setOnClickListener(this);
    }

    /**
     * The row at position is captured and removed when the reply arrives, wherever it is by then.
     */
    public void deleteAddress(final int position) {
        final Address address = data.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", data.get(position).getId());
        params.put("uid", uid);
        HttpUtils.getPost(HttpUrls.DELADDRESS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String status = "0";
                        // A body of the literal text null, or JSON that fails to parse before
                        // status is read, keeps status at "0", which leads to the delete-failed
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
                        // On a network error the row stays in data; only the toast is shown.
                        StringUtils.showToast(ChoiceAddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    /**
     * Only "0" and "1" are handled and other values are ignored. On "1" the captured row is
     * removed, and the empty view appears once the list is empty.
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
     * Sends every field of the row with is_default flipped: a flag of "1" sends "0", and any other
     * value sends "1". position must index data when this is called.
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
        HttpUtils.getPost(HttpUrls.EDITADDRESS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("", "response = " + response);
                        String status = "0";
                        // Fallback text for a null or unparsable body; a parsed info replaces it,
                        // so the server's message is shown on both success and failure.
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
                        StringUtils.showToast(ChoiceAddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    /**
     * Edit-reply overload: both known statuses toast info, and only "1" reloads page 1 so the new
     * default flag is displayed; other statuses do nothing.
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

    public void initModify(int position) {
        // Passes the row's fields to the edit screen as extras; nothing edited there is read back,
        // and the list is reloaded instead.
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
     * page is the page number sent as "p"; the page size 60 must match the check in initGetGson.
     * The dialog opened here is closed on every reply path.
     */
    private void initList(String page) {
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
                        // The reply replaces the rows shown, so they are cleared only now; on a
                        // network error they stay.
                        data.clear();
                        // Gson turns the JSON literal null into a null list, so that body is
                        // handled here: the cleared list is redrawn and the empty view shown.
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
                        StringUtils.showToast(ChoiceAddressActivity.this, "网络连接失败，请检查您的网络！");
                    }
                });
    }

    private void initGetGson(String response) {
        Type listType = new TypeToken<LinkedList<Address>>() {
        }.getType();
        Gson gson = new Gson();
        // Rows are appended to data, so the reply listener in initList clears it first.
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
        // A count that is not a multiple of 60 marks the last page. Example: 7 rows gives 7 % 60 =
        // 7, which turns load-more off and the end text on, while 60 or 0 rows leaves both
        // untouched.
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
        // Back finishes directly; every key returns false, so no event is reported as handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Add and edit both reload only on RESULT_OK with int extra "status" equal to 1.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Inside this method data is the returned Intent, because the parameter hides the address
        // list field.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Common.ADDADDRESS:  //添加地址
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getIntent returns the Intent that started this screen; the picked address is added to it
        // and it is sent back as the result, so any extras the caller set on it come back as well.
        Intent intent = this.getIntent();
        // The click position runs one above the index into data: position 1 reads data.get(0).
        // is_default is returned as the row's own string value.
        intent.putExtra("id", data.get(position - 1).getId());
        intent.putExtra("mobile", data.get(position - 1).getMobile());
        intent.putExtra("name", data.get(position - 1).getName());
        intent.putExtra("area", data.get(position - 1).getArea());
        intent.putExtra("street", data.get(position - 1).getStreet());
        intent.putExtra("detail", data.get(position - 1).getDetail());
        intent.putExtra("is_default", data.get(position - 1).getIs_default());
        setResult(RESULT_OK, intent);
        finish();
    }
}
