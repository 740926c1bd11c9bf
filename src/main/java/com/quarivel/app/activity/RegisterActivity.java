/*
 * Drives a registration screen where the user enters a phone number, asks for an SMS code, picks a
 * member type from a spinner and submits. A single onClick switch routes every click. The code
 * request and the registration each post a map of form fields through HttpUtils. Each hands the
 * status and info parsed from the JSON reply to its own handler. The shared fields phoneStr,
 * pwdStr and typeStr are filled from the views before each request. When registration returns
 * status 1, the phone number and password go back to the calling screen as the result before this
 * screen closes.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.network.HttpUrls;
import com.quarivel.app.network.HttpUtils;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  注册界面
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText phone,code,pwd;//电话，验证码，密码
    /**
     * typeStr starts as "经销商", so a registration sent before the spinner reports a selection still
     * carries a member type; onItemSelected overwrites it with the chosen item's text.
     */
    private String phoneStr,codeStr,pwdStr,typeStr="经销商";//电话，验证码，密码，类型
    /**
     * Replaced by a new map before each request, so one request's fields never carry over into the
     * next.
     */
    private Map<String, String> params;

    private TimeCountUtil time;//获取验证码倒计时类
    private Spinner spinner;//下拉菜单
    private Button btn;//获取验证码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ScreenManager.getScreenManager().pushActivity(this);
        UncaughtException.getInstance().setContext(this);
        //初始化标题栏
        View title_view = findViewById(R.id.activity_register_title);
        TextView title_name =(TextView)title_view.findViewById(R.id.layout_head_btn_name);
        View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
        title_name.setText(R.string.register_text);
        // The title bar's back arrow goes through onClick's layout_head_btn_back case, which
        // finishes the screen.
        title_notify.setOnClickListener(this);
        initView();
    }

    private void initView(){
        //初始化编辑框，按钮
        phone=(EditText)findViewById(R.id.activity_register_phone);
        code=(EditText)findViewById(R.id.activity_register_validate_code);
        btn=(Button)findViewById(R.id.activity_register_validate_btn);
        pwd=(EditText)findViewById(R.id.activity_register_pwd);
        spinner=(Spinner)findViewById(R.id.activity_register_spinner);
        //设置协议超链接
        findViewById(R.id.activity_register_protocol).setOnClickListener(this);
        //注册按钮
        findViewById(R.id.activity_register_btn).setOnClickListener(this);
        btn.setOnClickListener(this);//验证码按钮
        // The countdown is given 60000, 1000 and the code button; onClick starts it only after the
        // number passes isMobileNO, and onDestroy cancels it.
        time=new TimeCountUtil(this, 60000, 1000, btn);
        //初始化spinner
        String[] userTypes=getResources().getStringArray(R.array.user_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_num_item, userTypes);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the item's text rather than its position, so member_type is sent as
                // whatever string the user_type array holds.
                typeStr=parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_validate_btn://验证码按钮
                //判断电话号码是否正确
                phoneStr=phone.getText().toString();
                // Only a number accepted by isMobileNO starts the countdown and the code request;
                // otherwise a toast shows and the field is cleared so the user types it again.
                if(StringUtils.isMobileNO(phoneStr)) {
                    time.start();
                    //获取手机验证码
                    params = new HashMap<>();
                    params.put("mobile",phoneStr);
                    initGainValidate();
                }else{
                    StringUtils.showToast(this,"您输入的电话号码有误，请重新输入！");
                    phone.setText("");
                }
                break;
            case R.id.activity_register_protocol://协议超链接
                Intent intent=new Intent(this,RegisterProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_register_btn://注册按钮
                // The three inputs are read at click time into the shared fields that initRegister
                // and, after success, initNotify both use.
                phoneStr=phone.getText().toString();
                codeStr=code.getText().toString();
                pwdStr=pwd.getText().toString();
                initRegister();
                break;
            case R.id.layout_head_btn_back://返回按钮
                finish();
                break;
        }
    }

    /**
     * 注册
     */
    private void initRegister() {
        //提交注册信息
        params = new HashMap<>();
        params.put("mobile",phoneStr);
        params.put("password",pwdStr);
        params.put("code",codeStr);
        params.put("member_type",typeStr);
        HttpUtils.getPost(HttpUrls.REGISTER, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // status defaults to 0 and info to an empty string, so a reply that is not JSON
                // runs the failure branch; a reply with status but no info keeps the status read
                // and leaves info empty.
                int status=0;
                String info="";
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    status=object.getInt("status");
                    info=object.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initRegisterJson(status,info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast, and the screen stays open for another try.
                StringUtils.showToast(RegisterActivity.this,"网络连接失败，请检查您的网络！");
            }
        });
    }

    /**
     * 解析注册返回信息
     */
    private void initRegisterJson(int status,String info){
        // Only 0 and 1 are handled, and any other status shows nothing; 0 shows a toast and closes
        // the screen, while 1 shows the server's info and passes the result back through
        // initNotify.
        switch (status){
            case 0://注册失败
                StringUtils.showToast(this,"注册失败，请稍后重试！");
                finish();
                break;
            case 1://注册成功
                StringUtils.showToast(this,info+"!");
                //通知
                initNotify();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void initGainValidate() {
        // The mobile value comes from phoneStr, which onClick sets just before calling here.
        params = new HashMap<>();
        params.put("mobile",phoneStr);
        HttpUtils.getPost(HttpUrls.SEND_CODE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing matches initRegister's reply handling, so a malformed reply falls into
                // status 0 with an empty info.
                int status=0;
                String info="";
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    status=object.getInt("status");
                    info=object.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initSendCodeJson(status,info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StringUtils.showToast(RegisterActivity.this,"网络连接失败，请检查您的网络！");
            }
        });
    }

    /**
     * 获取短信验证码后，解析返回信息
     */
    private void initSendCodeJson(int status,String info){
        // Status 0 adds a retry hint after the server's info, and 1 shows the info alone; the
        // countdown is not stopped here in either case, so it keeps running.
        switch (status){
            case 0://发送失败
                StringUtils.showToast(this,info+",请稍后重试！");
                break;
            case 1://发送成功
                StringUtils.showToast(this,info+"!");
                break;
        }
    }

    //按返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen; the method returns false for every key, including
        // back.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    /**注册成功后，将账号密码返回给上一页面*/
    private void initNotify(){
        // The intent that started this screen is reused to carry the result, so the caller
        // receives "phone" and "pwd" with RESULT_OK, and only after status 1.
        Intent intent=getIntent();
        intent.putExtra("phone",phoneStr);
        intent.putExtra("pwd",pwdStr);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen and its button, so it stops when the screen goes.
        time.cancel();
        super.onDestroy();
    }
}
