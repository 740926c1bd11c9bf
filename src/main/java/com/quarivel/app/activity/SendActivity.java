/*
 * Collects a shipment order: the sender, a carrier picked from a server-loaded spinner, the
 * receiver, the goods type, up to ten goods photos and an amount. On confirm, initJudgeNull copies
 * the form text into String fields and checks it. initUploadImages then sends every photo as one
 * base64 string, initGetJson turns the reply into a comma-joined URL list, and initAddOrder posts
 * the order. initGetGson reads the order reply and either closes the screen or opens PayActivity,
 * depending on pay_type. The bitmap list is shared by the grid adapter, onActivityResult, the
 * delete dialog and the upload, so every change to it is followed by notifyDataSetChanged.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.BitmapAdapter;
import com.quarivel.app.app.AppController;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.pojo.Judge;
import com.quarivel.app.pojo.Wuliu;
import com.quarivel.app.tool.Base64Bitmap;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.view.CustomDialog;
import com.quarivel.app.view.SlidingDrawerGridView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货物发送页面界面
 */
public class SendActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /** 寄件人地址 */
    private EditText send_address_edit;
    /** 寄件人姓名 */
    private EditText send_name_edit;
    /** 寄件人电话 */
    private EditText send_phone_edit;
    /** 物流选择选项条 */
    private Spinner spinner;
    /** 物流联系人 */
    private TextView wl_name_text;
    /** 物流电话 */
    private TextView wl_phone_text;
    /** 收件人地址 */
    private EditText shr_address_edit;
    /** 收件人姓名 */
    private EditText shr_name_edit;
    /** 收件人电话 */
    private EditText shr_phone_edit;
    /** 物品种类 */
    private EditText wplx_edit;
    /** 物品图片上传 */
    private SlidingDrawerGridView gridView;
    /** 费用 */
    private EditText money_edit;

    // 以下用于网络请求
    /** 请求参数 */
    private Map<String, String> params;

    /** 物流下拉适配器 */
    private ArrayAdapter<String> arrayAdapter;
    /** 物流集合 */
    private List<Wuliu> listWuliu;
    /** 图片上传适配器 */
    private BitmapAdapter adapter;
    /** 点击物品图片后出现的Popup显示，提供拍照,选择相册等选项 */
    private View popupView;
    /** 图片网格上传集合 */
    private List<Bitmap> list;

    /** 寄件人地址 */
    private String send_address;
    /** 寄件人姓名 */
    private String send_name;
    /** 寄件人电话 */
    private String send_phone;
    /** 收件人地址 */
    private String shr_address;
    /** 收件人姓名 */
    private String shr_name;
    /** 收件人电话 */
    private String shr_phone;
    /** 费用 */
    private String money;
    /** 物流id */
    private String wl_id;
    /** 物流联系人 */
    private String wl_name;
    /** 物流电话 */
    private String wl_phone;
    /** 物品种类 */
    private String send_wplx;

    /** 物流名称 */
    private String wl_title = "";
    /** 支付类型 */
    private String pay_type = "1";
    private int wuliu = 0;
    private boolean flag = true;
    /**登录状态标示符*/
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        // Registers this screen with the app-wide ScreenManager stack and points the
        // UncaughtException handler at it before any view work, so a crash during setup is already
        // handled with this context.
        ScreenManager.getScreenManager().pushActivity(this);
        UncaughtException.getInstance().setContext(this);
        /** 初始化标题 */
        View title_view = findViewById(R.id.activity_send_title);
        TextView title_name = (TextView) title_view
                .findViewById(R.id.layout_head_btn_name);
        View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
        title_name.setText(R.string.activity_send_text);
        // The title-bar back button goes through onClick to initDialog, the same confirmation that
        // the hardware back key shows in onKeyDown.
        title_notify.setOnClickListener(this);
        /**初始化登录状态 */
        initLoginStatus();
        /** 初始化视图 */
        initView();
    }

    /** 初始化视图 */
    private void initView() {
        /** 寄件人地址 */
        send_address_edit = (EditText) findViewById(R.id.activity_send_send_address);
        /** 寄件人姓名 */
        send_name_edit = (EditText) findViewById(R.id.activity_send_send_name);
        /** 寄件人电话 */
        send_phone_edit = (EditText) findViewById(R.id.activity_send_send_phone);
        /** 物流选择选项条 */
        spinner = (Spinner) findViewById(R.id.activity_send_spinner);
        /** 物流联系人 */
        wl_name_text = (TextView) findViewById(R.id.activity_send_wl_name);
        /** 物流电话 */
        wl_phone_text = (TextView) findViewById(R.id.activity_send_wl_phone);
        /** 收件人地址 */
        shr_address_edit = (EditText) findViewById(R.id.activity_send_shr_address);
        /** 收件人姓名 */
        shr_name_edit = (EditText) findViewById(R.id.activity_send_shr_name);
        /** 收件人电话 */
        shr_phone_edit = (EditText) findViewById(R.id.activity_send_shr_phone);
        /** 交易方式 */
        RadioGroup group = (RadioGroup) findViewById(R.id.activity_send_radio_group);
        /** 物品种类 */
        wplx_edit = (EditText) findViewById(R.id.activity_send_wplx);
        /** 物品图片上传 */
        gridView = (SlidingDrawerGridView) findViewById(R.id.activity_send_gridView);
        /** 费用 */
        money_edit = (EditText) findViewById(R.id.activity_send_money);
        /** 点击物品图片后出现的Popup显示，提供拍照,选择相册等选项 */
        popupView = findViewById(R.id.activity_send_popup);
        // The photo-source popup starts hidden; onItemClick shows it when an empty slot of the
        // grid is tapped, and initPhoto or the cancel button hide it again.
        popupView.setVisibility(View.GONE);
        popupView.findViewById(R.id.layout_bottom_three_camera)
                .setOnClickListener(this);
        popupView.findViewById(R.id.layout_bottom_three_album).setOnClickListener(
                this);
        popupView.findViewById(R.id.layout_bottom_three_cancel).setOnClickListener(
                this);

        /** 地址选择 */
        findViewById(R.id.activity_send_address1).setOnClickListener(this);
        // Both address buttons share onClick; the request code passed to startActivityForResult
        // decides whether the result fills the sender or the receiver fields.
        findViewById(R.id.activity_send_address2).setOnClickListener(this);

        /** 确定 */
        findViewById(R.id.activity_send_ascertain).setOnClickListener(this);
        /** 物流协议 */
        findViewById(R.id.activity_send_agreement).setOnClickListener(this);

        /** 物品图片点击监听 */
        gridView.setOnItemClickListener(this);

        /** 物流选择选项条 */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Indexes listWuliu by the spinner position directly. This is valid because
            // initAddSpinner added the names to the adapter in list order. The four carrier values
            // stored here are the ones initAddOrder later sends.
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                    int position, long id) {
                /** 物流ID */
                wl_id = listWuliu.get(position).getId();
                /** 物流名称 */
                wl_title = listWuliu.get(position).getName();
                /** 物流联系人 */
                wl_name = listWuliu.get(position).getContact_name();
                /** 物流手机 */
                wl_phone = listWuliu.get(position).getMobile();

                /** 物流联系人显示 */
                wl_name_text.setText(wl_name);
                /** 物流电话显示 */
                wl_phone_text.setText(wl_phone);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /** 交易类型 */
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to pay_type "1" to "4"; initGetGson switches on
                // the same strings after submission. For rb3 and rb4 the value is still stored
                // while the toast is shown, so a later submit carries that type.
                switch (checkedId) {
                case R.id.activity_send_rb1:
                    pay_type = "1";
                    break;
                case R.id.activity_send_rb2:
                    pay_type = "2";
                    break;
                case R.id.activity_send_rb3:
                    pay_type = "3";
                    StringUtils.showToast(SendActivity.this, "暂不支持！");
                    break;
                case R.id.activity_send_rb4:
                    pay_type = "4";

                    StringUtils.showToast(SendActivity.this, "暂不支持！");
                    break;
                }
            }
        });
        /** 图片网格上传集合 */
        list = new ArrayList<Bitmap>();
        /** 图片上传适配器 */
        adapter = new BitmapAdapter(SendActivity.this, list);
        // The adapter is built on the same list object that onActivityResult and the delete dialog
        // change, so the grid only shows those changes after notifyDataSetChanged.
        gridView.setAdapter(adapter);

        /** 默认物流选择 */
        initGetWuliu();
    }

    /** 初始物流信息 */
    private void initGetWuliu() {
        // The carrier list is requested with an empty parameter map. The shared params field is
        // reassigned here and replaced again by initAddOrder.
        params = new HashMap<String, String>();
        /** 物流信息 */
        HttpUtils.getPost(HttpUrls.GETWULIU, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                initAddSpinner(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StringUtils.showToast(SendActivity.this, "服务器访问失败，请检查您的网络！");
            }
        });
    }

    /** 初始Spinner */
    private void initAddSpinner(String response) {
        // A reply that is the literal text null counts as failure. Anything else is parsed by Gson
        // as a JSON array of Wuliu into a LinkedList.
        if (!response.equals("null")) {
            /** 物流信息Gson */
            Type type = new TypeToken<LinkedList<Wuliu>>() {
            }.getType();
            Gson gson = new Gson();
            /** 物流集合 */
            listWuliu = gson.fromJson(response, type);
            /** 适配集合，并且适配集合值 */
            arrayAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_num_item);

            // Names are added in list order, so spinner position i always matches
            // listWuliu.get(i). For example, two carriers give spinner rows 0 and 1, mapping to
            // the first and second Wuliu.
            for (int i = 0; i < listWuliu.size(); i++) {
                arrayAdapter.add(listWuliu.get(i).getName());
            }
            /** 设置下拉风格 */
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            /** 适配器 */
            spinner.setAdapter(arrayAdapter);
        } else {
            StringUtils.showToast(SendActivity.this, "物流信息获取失败！请稍后重试");
        }

    }

    /** 初始化寄件人地址 */
    private void initAddressOne(Intent data) {
        // A null result Intent leaves the sender fields as they were. Otherwise the extras mobile,
        // name and detail returned by the address picker overwrite the three sender fields.
        if (data != null) {
            // 如果返回值不为空就接收返回值进行相应的处理
            String mobile = data.getStringExtra("mobile");
            String name = data.getStringExtra("name");
            String detail = data.getStringExtra("detail");

            /** 设置数值 */
            send_address_edit.setText(detail);
            send_name_edit.setText(name);
            send_phone_edit.setText(mobile);

        }
    }

    /** 初始化收件人地址 */
    private void initAddressTwo(Intent data) {
        // Same handling as initAddressOne, but it fills the three receiver fields;
        // onActivityResult picks between them by request code.
        if (data != null) {
            // 如果返回值不为空就接收返回值进行相应的处理
            String mobile = data.getStringExtra("mobile");
            String name = data.getStringExtra("name");
            String detail = data.getStringExtra("detail");

            /** 设置数值 */
            shr_address_edit.setText(detail);
            shr_name_edit.setText(name);
            shr_phone_edit.setText(mobile);

        }
    }

    @Override
    public void onClick(View v) {
        // A single Intent is built per click and only used by the branches that start another
        // activity.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.activity_send_ascertain:// 确定
            // Submission begins here and runs as a chain: validate, upload the photos, then post
            // the order from the upload callback.
            initPostOrder();
            break;

        case R.id.activity_send_agreement:// 物流协议
            intent.setClass(SendActivity.this, SendAgreementActivity.class);
            startActivity(intent);
            break;

        case R.id.activity_send_address1:// 地址选择
            // status is 0 unless initLoginStatus read "1" from Sqlite, so address picking needs a
            // logged-in state. The picked address comes back to onActivityResult under
            // CHOICEADDRESS_FIRST.
            if (status == 0) {
                StringUtils.showToast(SendActivity.this, "您还没有登录，不能使用这个功能！");
            } else {
                intent.setClass(SendActivity.this, ChoiceAddressActivity.class);
                startActivityForResult(intent, Common.CHOICEADDRESS_FIRST);
            }
            break;
        case R.id.activity_send_address2:// 地址选择
            if (status == 0) {
                StringUtils.showToast(SendActivity.this, "您还没有登录，不能使用这个功能！");
            } else {
                intent.setClass(SendActivity.this, ChoiceAddressActivity.class);
                // The receiver picker uses CHOICEADDRESS_SECOND, so onActivityResult routes its
                // result to initAddressTwo instead of the sender fields.
                startActivityForResult(intent, Common.CHOICEADDRESS_SECOND);
            }
            break;
        case R.id.layout_head_btn_back:
            initDialog();
            break;
        case R.id.layout_bottom_three_camera: // 拍照
            // The camera and album buttons live inside popupView; initPhoto hides the popup before
            // launching the picker.
            initPhoto(Common.FROM_CAMERA);
            break;

        case R.id.layout_bottom_three_album: // 从图库选择
            initPhoto(Common.FROM_GALLERY);
            break;

        case R.id.layout_bottom_three_cancel: // 关闭
            popupView.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    /** 初始化提交订单 */
    private void initPostOrder() {
        // initJudgeNull both validates the form and copies the field text into the String fields
        // that initAddOrder reads, so it must run before the upload. On any failed check, nothing
        // is sent.
        if (initJudgeNull()) {
            // 图片上传，然后提交数据
            initUploadImages();
        }

    }

    /** 初始化订单提交 */
    private void initAddOrder(String img_url) {
        // These values were filled in by initJudgeNull just before this. wl_id, wl_name and
        // wl_phone are only set once a spinner item has been selected, which initJudgeNull
        // requires.
        params = new HashMap<String, String>();
        // Each value is encoded with the platform default charset and decoded as UTF-8. On Android
        // the default charset is UTF-8, so the text passes through unchanged. Only
        // UnsupportedEncodingException is caught here.
        try {
            /*** 寄件人地址、姓名，电话 *****/
            params.put("uid", Sqlite.queryToken());
            params.put("sender_address",
                    new String(send_address.getBytes(), "UTF-8"));
            params.put("sender_name", new String(send_name.getBytes(), "UTF-8"));
            params.put("sender_mobile",
                    new String(send_phone.getBytes(), "UTF-8"));

            /*** 物流名称，电话 *****/
            params.put("wl_id", new String(wl_id.getBytes(), "UTF-8"));
            params.put("wl_name", new String(wl_name.getBytes(), "UTF-8"));
            params.put("wl_mobile", new String(wl_phone.getBytes(), "UTF-8"));

            /*** 收件人地址、姓名，电话 *****/
            params.put("shr_address",
                    new String(shr_address.getBytes(), "UTF-8"));
            params.put("shr_name", new String(shr_name.getBytes(), "UTF-8"));
            params.put("shr_mobile",
                    new String(shr_phone.getBytes(), "UTF-8"));

            /*** 货物名称，图片，金额 *****/
            params.put("goods_title",
                    new String(send_wplx.getBytes(), "UTF-8"));
            // goods_img is the comma-joined URL list built by initGetJson and is put in as is,
            // without the byte round trip used for the other values.
            params.put("goods_img", img_url);
            params.put("pay_type", new String(pay_type.getBytes(), "UTF-8"));
            params.put("money", new String(money.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Both callbacks end the request by hiding the loading dialog that initUploadImage turned
        // on: the success path does it inside initGetGson, and the error path does it below.
        HttpUtils.getPost(HttpUrls.ORDERSUBMIT, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                initGetGson(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                /*** 其一 弹窗控制 **/
                AppController.setDialog(false);
                StringUtils.showToast(SendActivity.this, "服务器访问失败，请检查您的网络！");
            }
        });
    }

    /** 初始提交订单结果信息 */
    private void initGetGson(String response) {
        // An empty reply counts as failure: the dialog is hidden, a toast is shown and the screen
        // closes.
        if (!StringUtils.isEmpty(response)) {
            Gson gson = new Gson();

            // The reply is parsed into Judge; only status 1 counts as a successful order, and
            // getOrderid is used for the pay type "2" hand-off.
            Judge judge = gson.fromJson(response, Judge.class);
            /*** 其一 弹窗控制 **/
            Log.e("***********","###   "+response);
            AppController.setDialog(false);
            if (judge.getStatus() == 1) {
                StringUtils.showToast(SendActivity.this, "提交成功！");

                /** 根据支付类型决定结束页面或跳转支付页面 */
                Intent intent = new Intent();
                // Picks the next step from the pay_type chosen by the radio group. For example,
                // "2" opens PayActivity with type 1 plus the order id and the money text. "3" and
                // "4" open it with types 2 and 3 and no order data. "1" just closes the screen.
                switch (pay_type) {
                case "1":
                    finish();
                    break;
                case "2":
                    intent.setClass(SendActivity.this, PayActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("orderid", judge.getOrderid());		//传递定单号
                    intent.putExtra("money", money);					//传递费用
                    startActivity(intent);
                    finish();
                    break;
                case "3":
                    intent.setClass(SendActivity.this, PayActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    finish();
                    break;
                case "4":
                    intent.setClass(SendActivity.this, PayActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    finish();
                    break;

                }
            } else {
                // A non-1 status also closes the screen, so the entered form data is not kept for
                // a retry.
                StringUtils.showToast(SendActivity.this, "寄件失败，请稍后重试！");
                finish();
            }
        } else {
            /*** 其一 弹窗控制 **/
            AppController.setDialog(false);
            StringUtils.showToast(SendActivity.this, "寄件失败，请稍后重试！");
            finish();
        }
    }

    /**
     * 上传图片，下面几个方法实际是图片上传，进行网格布局图片的上传
     */
    public void initUploadImages() {
        // Every bitmap is encoded by Base64Bitmap, prefixed with this marker and appended. For
        // example, photos A and B give prefix+A+prefix+B, one string with no other separator.
        String imagePreString = "$data:image/png;base64,";
        /* 图片集合 */
        String imagesString = "";
        // initJudgeNull has already rejected an empty list, so at least one encoded image is
        // appended before the upload.
        for (int i = 0; i < list.size(); i++) {
            imagesString += (imagePreString + Base64Bitmap.getBaseString(list
                    .get(i)));
        }
        initUploadImage(imagesString);
    }

    /** 数据上传 */
    private void initUploadImage(String img) {
        /*** 其一 弹窗控制 **/
        AppController.setDialog(true);
        // A local map is used here, so the shared params field is left for initAddOrder to fill
        // after the upload succeeds.
        Map<String, String> params = new HashMap<String, String>();
        params.put("base64", img);
        // A successful reply goes to initGetJson. Any JSONException it throws, for example a
        // missing status or info key, is caught below, which hides the dialog and reports the
        // upload failure.
        HttpUtils.getPost(HttpUrls.UPLOAD_IMAGE, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    initGetJson(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    /*** 其一 弹窗控制 **/
                    AppController.setDialog(false);
                    StringUtils.showToast(SendActivity.this, "图片上传失败！");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                /*** 其一 弹窗控制 **/
                AppController.setDialog(false);
                StringUtils.showToast(SendActivity.this, "服务器访问失败，请检查您的网络！");

            }
        });
    }

    /** 图片获取结果信息 **/
    private void initGetJson(String response) throws JSONException {
        // An empty reply ends the chain with a failure toast. The dialog is hidden because
        // initAddOrder is never reached.
        if (!response.equals("")) {
            JSONObject jsonObject = new JSONObject(response);
            // getInt and getJSONArray throw JSONException when the key is missing; the caller in
            // initUploadImage catches it.
            if (jsonObject.getInt("status") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                String img_url = "";
                // Joins the returned URLs with commas: ["a","b","c"] gives "a,b,c" and a single
                // entry gives "a". An empty array leaves img_url as "", and the order is still
                // submitted.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0) {
                        img_url = jsonArray.getString(i);
                    } else {
                        img_url += ("," + jsonArray.getString(i));
                    }

                }
                // The loading dialog stays visible here; it is hidden only once the order request
                // finishes in initGetGson or its error listener.
                initAddOrder(img_url);
            } else {
                /*** 其一 弹窗控制 **/
                AppController.setDialog(false);
                StringUtils.showToast(SendActivity.this, "图片上传失败！");
            }
        } else {
            /*** 其一 弹窗控制 **/
            AppController.setDialog(false);
            StringUtils.showToast(SendActivity.this, "图片上传失败！");
        }

    }

    /** 判断各个是否为空 */
    private boolean initJudgeNull() {
        /** 寄件人地址、姓名，电话 */
        send_address = send_address_edit.getText().toString();
        send_name = send_name_edit.getText().toString();
        send_phone = send_phone_edit.getText().toString();

        /** 收件人地址、姓名，电话 */
        shr_address = shr_address_edit.getText().toString();
        shr_name = shr_name_edit.getText().toString();
        shr_phone = shr_phone_edit.getText().toString();
        /** 物品种类，费用 */
        send_wplx = wplx_edit.getText().toString();
        money = money_edit.getText().toString();

        // Checks run in screen order: the sender fields, the sender phone format, the carrier, the
        // receiver fields, the receiver phone format, the goods type, the photos, then the money.
        // The first failure shows a toast and returns false. The String fields are updated even
        // when a check fails.
        if (send_address.equals("")) {
            StringUtils.showToast(SendActivity.this, "寄件人地址不能为空!");
            return false;
        }
        if (send_name.equals("")) {
            StringUtils.showToast(SendActivity.this, "寄件人姓名不能为空!");
            return false;
        }
        if (send_phone.equals("")) {
            StringUtils.showToast(SendActivity.this, "寄件人电话不能为空!");
            return false;
        }
        /** 判断寄件人电话输入是否正确 */
        if (!StringUtils.isMobileNO(send_phone)) {
            // A sender phone rejected by StringUtils.isMobileNO is cleared from its field so the
            // user types it again.
            StringUtils.showToast(SendActivity.this, "寄件人电话输入错误,请重新输入!");
            send_phone_edit.setText("");
            return false;
        }
        /** 物流公司未选择（物流信息获取失败或没有物流） */
        if (wl_id == null) {
            // wl_id is still null if no spinner item was ever selected, for example when the
            // carrier request failed or returned null.
            StringUtils.showToast(SendActivity.this, "物流公司不能为空!");
            return false;
        }
        if (shr_address.equals("")) {
            StringUtils.showToast(SendActivity.this, "收件人地址不能为空!");
            return false;
        }
        if (shr_name.equals("")) {
            StringUtils.showToast(SendActivity.this, "收件人姓名不能为空!");
            return false;
        }
        if (shr_phone.equals("")) {
            StringUtils.showToast(SendActivity.this, "收件人电话不能为空!");
            return false;
        }
        /** 判断收件人电话输入是否正确 */
        if (!StringUtils.isMobileNO(shr_phone)) {
            StringUtils.showToast(SendActivity.this, "收件人电话输入错误,请重新输入!");
            // The receiver phone gets the same treatment as the sender phone: a number that fails
            // isMobileNO is cleared from its field.
            shr_phone_edit.setText("");
            return false;
        }
        if (send_wplx.equals("")) {
            StringUtils.showToast(SendActivity.this, "物品类型不能为空!");
            return false;
        }
        // At least one photo is required, because initUploadImages builds the goods_img list from
        // these bitmaps.
        if (list.size() == 0) {
            StringUtils.showToast(SendActivity.this, "物品图片不能为空!");
            return false;
        }

        if (money.equals("")) {
            StringUtils.showToast(SendActivity.this, "金额不能为空!");
            return false;
        }
        return true;
    }

    /** 判断登录状态 */
    private void initLoginStatus() {
        // Maps the stored status "0" or "1" to the int flag that onClick checks. Any other string
        // matches no case and leaves status at its initial 0, meaning not logged in.
        String state = Sqlite.queryStatus();
        switch (state) {
            case "0":
                status = 0;
                break;
            case "1":
                status = 1;
                break;
        }
    }
    
    /** 返回提示信息
     */
    private void initDialog() {
        // Confirming finishes the activity and discards the unsent order; cancelling only closes
        // the dialog.
        CustomDialog.Builder builder=new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您的订单还没有生成，是否关闭？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /** 物品图片上传 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        /** 图片网络展示显示位置将小于10 */
        if (position < 10) {
            /** 集合大小为0时 */
            if (list.size() == 0) {
                // With no photos, any tapped position below 10 opens the source popup.
                popupView.setVisibility(View.VISIBLE);
            } else {
                /** 集合不为空时 */
                /** 当点击图片位置等于集合长度时 */
                if (position == list.size()) {
                    // A position equal to the list size is just past the last photo and counts as
                    // an add request. For example, with 3 photos, tapping position 3 opens the
                    // popup, while tapping 1 asks to delete the second photo.
                    popupView.setVisibility(View.VISIBLE);
                } else {
                    initCustomDialog(position);
                }
            }
        } else {
            // Positions 10 and above are refused, which limits the grid to ten photos.
            StringUtils.showToast(SendActivity.this, "最多可上传十张照片。。。");
        }
    }

    /** 自定义提示 */
    private void initCustomDialog(final int position) {
        // position is captured as final by the listener below, so the delete acts on the photo
        // that was tapped when the dialog opened.
        CustomDialog.Builder builder=new CustomDialog.Builder(this);
        builder.setMessage("确定要删除吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removing from the shared list and then notifying the adapter keeps the grid and
                // the upload list in step.
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {                
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                       
            }
        });
        builder.create().show();
    }

    /**
     * 位置判断 FROM_CAMERA拍照，FROM_GALLERY从图库选择
     * */
    public void initPhoto(int type) {
        // The camera intent has no output Uri, so the camera app returns only a small thumbnail
        // bitmap in the data extra. The gallery pick returns a content Uri, which onActivityResult
        // opens through the ContentResolver.
        popupView.setVisibility(View.GONE);
        switch (type) {
        case Common.FROM_CAMERA:
            Toast.makeText(SendActivity.this, "从相机拍照", Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, Common.FROM_CAMERA);
            break;

        case Common.FROM_GALLERY:
            Toast.makeText(SendActivity.this, "从图库选择", Toast.LENGTH_SHORT)
                    .show();
            Intent intent2 = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent2, Common.FROM_GALLERY);
            break;
        }
    }

    /** 获取照片并展示 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed result skips every branch; the adapter refresh below still runs.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case Common.FROM_CAMERA:
                // The camera thumbnail from the data extra is added to the list as is, with no
                // scaling.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                list.add(bitmap);
                break;
            case Common.FROM_GALLERY:
                Uri uri = data.getData();
                // Try-with-resources closes the content stream after decoding, including when
                // decodeStream fails; an IOException is only logged.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap1 = BitmapFactory.decodeStream(in);
                    list.add(bitmap1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            // CHOICEADDRESS_FIRST and CHOICEADDRESS_SECOND are the request codes for picking the
            // sender address and the receiver address. They must match the codes used in onClick.
            case Common.CHOICEADDRESS_FIRST:
                // The two address results only fill form fields; unlike the photo branches, they
                // leave the bitmap list unchanged.
                initAddressOne(data);
                break;

            case Common.CHOICEADDRESS_SECOND:
                initAddressTwo(data);
                break;
            }

        }
        // A single refresh after the switch covers both photo branches, so the grid shows a newly
        // added bitmap.
        adapter.notifyDataSetChanged();
    }
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // The hardware back key opens the same close confirmation as the title back button, so
        // leaving the screen always goes through initDialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            initDialog();
        }
        return false;
    }
}
