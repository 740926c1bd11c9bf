/*
 * Shows the personal center screen with a header title, a not-logged-in notice, and buttons that
 * open the address, account, credit card, notice, feedback and settings screens or a customer
 * service panel. The login state is read from Sqlite into the status field when the view is
 * created, on every resume, and after login or settings return RESULT_OK. onClick checks that
 * field and shows a toast in place of any screen that needs a login. Results from the login,
 * credit card and settings screens come back through onActivityResult, keyed by the Common request
 * codes.
 */
package com.quarivel.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.activity.AccountActivity;
import com.quarivel.app.activity.AddressActivity;
import com.quarivel.app.activity.CreditcardActivity;
import com.quarivel.app.activity.FeedbackActivity;
import com.quarivel.app.activity.LoginActivity;
import com.quarivel.app.activity.NoticeActivity;
import com.quarivel.app.activity.SetActivity;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;

/**
 * 个人中心
 */
public class CenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Customer service panel that starts hidden; the service button shows it, and either of its
     * own two buttons hides it again.
     */
    private View bottom;
    private TextView notLoginText;
    /**
     * Starts at 0, so until initLoginStatus reads "1" every login-guarded button only shows the
     * toast.
     */
    private int status=0; //登录状态（0-未登录，1-已登录）
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the root's layout params from
        // the XML.
        View view=inflater.inflate(R.layout.fragment_center,null);
        //1.头部标题栏
        TextView headView=(TextView)view.findViewById(R.id.fragment_center_head).findViewById(R.id.layout_head_name);
        headView.setText(R.string.activity_main_center);
        //2.初始化界面
        initView(view);
        //3.初始化登录状态
        initLoginStatus();
        return view;
    }

    /**
     * Must run before initLoginStatus, which writes to the notLoginText field looked up here;
     * every button is routed to this fragment's onClick.
     */
    private void initView(View view){
        //1.未登录隐藏区
        notLoginText=(TextView)view.findViewById(R.id.fragment_center_not_login);
        //2.登录
        view.findViewById(R.id.fragment_center_login_btn).setOnClickListener(this);
        //3.常用地址
        view.findViewById(R.id.fragment_center_address_btn).setOnClickListener(this);
        //4.我的账户
        view.findViewById(R.id.fragment_center_account_btn).setOnClickListener(this);
        //5.信用卡申请
        view.findViewById(R.id.fragment_center_creditcard_btn).setOnClickListener(this);
        //6.消息
        view.findViewById(R.id.fragment_center_notice_btn).setOnClickListener(this);
        //7.意见反馈
        view.findViewById(R.id.fragment_center_feedback_btn).setOnClickListener(this);
        //8.客服
        view.findViewById(R.id.fragment_center_service_btn).setOnClickListener(this);
        //9.设置
        view.findViewById(R.id.fragment_center_set_btn).setOnClickListener(this);
        //客服弹窗
        bottom=view.findViewById(R.id.fragment_center_bottom);
        // Hidden here so the panel starts closed whatever the layout's default is.
        bottom.setVisibility(View.GONE);
        bottom.findViewById(R.id.layout_bottom_tow_camera).setOnClickListener(this); //呼叫客服
        bottom.findViewById(R.id.layout_bottom_tow_cancel).setOnClickListener(this); //取消
    }
    @Override
    public void onClick(View view) {
        // A new Intent is built for each click and given either a target class or, for the dial
        // button, an action and data.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.fragment_center_login_btn:
                // When the user is already logged in, the login button does nothing.
                if (status==0){ //未登录
                    intent.setClass(getActivity(), LoginActivity.class);
                    // LOGIN is matched in onActivityResult to refresh the login state and
                    // show a success message.
                    startActivityForResult(intent, Common.LOGIN);
                }
                break;
            case R.id.fragment_center_address_btn:
                if (status==0){ //未登录
                    StringUtils.showToast(getActivity(),"您还没有登录，请先登录！");
                }else {
                    intent.setClass(getActivity(), AddressActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_center_account_btn:
                if (status==0){ //未登录
                    StringUtils.showToast(getActivity(),"您还没有登录，请先登录！");
                }else {
                    intent.setClass(getActivity(), AccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_center_creditcard_btn:
                if (status==0){ //未登录
                    StringUtils.showToast(getActivity(),"您还没有登录，请先登录！");
                }else {
                    intent.setClass(getActivity(), CreditcardActivity.class);
                    // CREDITCARD lets onActivityResult read the "status" extra; 1 means the
                    // request was submitted.
                    startActivityForResult(intent, Common.CREDITCARD);
                }
                break;
            case R.id.fragment_center_notice_btn:
                if (status==0){ //未登录
                    StringUtils.showToast(getActivity(),"您还没有登录，请先登录！");
                }else {
                    //消息列表
                    intent.setClass(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_center_feedback_btn:
                if (status==0){ //未登录
                    StringUtils.showToast(getActivity(),"您还没有登录，请先登录！");
                }else {
                    //意见反馈
                    intent.setClass(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_center_service_btn:
                // Only shows the panel; the call itself is started from the panel's own button.
                bottom.setVisibility(View.VISIBLE);
                break;
            case R.id.fragment_center_set_btn:
                intent.setClass(getActivity(), SetActivity.class);
                // SET reloads the login state on return, since settings may have logged
                // the user out.
                startActivityForResult(intent, Common.SET);
                break;
            case R.id.layout_bottom_tow_camera:
                bottom.setVisibility(View.GONE);
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:00000000000"));
                startActivity(intent);
                break;
            case R.id.layout_bottom_tow_cancel:
                bottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * Maps the stored status string to the status field and to the notice visibility: "0" shows
     * the notice and "1" hides it, while any other string leaves both as they were.
     */
    private void initLoginStatus(){
        String result=Sqlite.queryStatus();
        switch (result){
            case "0": //未登录
                status=0;
                notLoginText.setVisibility(View.VISIBLE);
                break;
            case "1": //已登录
                status=1;
                notLoginText.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the state on every resume means a login or logout done on another screen
        // shows up here even when no activity result arrives.
        initLoginStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs at error level for every result, whatever the request code.
        Log.e("***","返回");
        switch (requestCode){
            case Common.LOGIN:
                // A cancelled login leaves the state unchanged and shows no toast.
                if (resultCode==Activity.RESULT_OK){
                    initLoginStatus();
                    StringUtils.showToast(getActivity(),"登陆成功");
                }
                break;
            case Common.CREDITCARD:
                // A non-OK result or a missing intent shows nothing; a missing status extra
                // defaults to 0 and so reads as a failure.
                if (resultCode==Activity.RESULT_OK&&data!=null){
                    int resultStatus=data.getIntExtra("status",0);
                    if (resultStatus==1){ //申请成功
                        StringUtils.showToast(getActivity(),"信用卡申请提交成功，请等待工作人员与您联系！");
                    }else { //申请失败
                        StringUtils.showToast(getActivity(),"信用卡申请提交失败，请稍后重试！");
                    }
                }
                break;
            case Common.SET:
                if (resultCode==Activity.RESULT_OK){
                    initLoginStatus();
                }
                break;
            default:
                break;
        }
    }
}
