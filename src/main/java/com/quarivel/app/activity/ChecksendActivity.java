/*
 * Lets the user look up a waybill either by typing its number or by scanning a code, and then
 * opens TrackActivity with the number in the "orderId" extra. Typed input goes through onClick,
 * while scanned input comes back through onActivityResult once CaptureActivity returns.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.tool.Common;
import com.quarivel.app.tool.StringUtils;

public class ChecksendActivity extends Activity implements View.OnClickListener {
    private EditText editText;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checksend);

        ScreenManager.getScreenManager().pushActivity(this);
        UncaughtException.getInstance().setContext(this);
        // 头布局
        View view = findViewById(R.id.activity_checksend_head);
        TextView title_name = (TextView) view
                .findViewById(R.id.layout_head_btn_name);
        title_name.setText(R.string.activity_main_order);// 设置名称
        View title_notify = view.findViewById(R.id.layout_head_btn_back);
        title_notify.setOnClickListener(this);

        initView();
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click, and only the branches that start an activity give it a
        // target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_head_btn_back:
                finish();
                break;
            // 查询
            case R.id.activity_checksend_query_btn:
                orderId = editText.getText().toString();
                // Only the exact empty string is rejected; text made only of spaces is passed on
                // as the number.
                if (!orderId.equals("")) {
                    intent.setClass(this, TrackActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                } else {
                    StringUtils.showToast(this, "运单号不能为空，请重新输入！");
                }
                break;
            // 查询二维码
            case R.id.activity_checksend_erweima:
                intent.setClass(this, CaptureActivity.class);
                // REQUEST_CODE_SCAN is matched in onActivityResult to receive the scan result.
                startActivityForResult(intent, Common.REQUEST_CODE_SCAN);
                break;
        }
    }

    /**
     * Must run after setContentView, because it looks up views in that layout and registers this
     * activity as the click handler of both buttons.
     */
    private void initView() {
        editText = (EditText) findViewById(R.id.activity_checksend_orderId);
        findViewById(R.id.activity_checksend_query_btn).setOnClickListener(this);
        findViewById(R.id.activity_checksend_erweima).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 二维码
            case Common.REQUEST_CODE_SCAN:
                // The scanned text is used as the waybill number without the empty check applied
                // to typed input.
                if (resultCode == RESULT_OK && data != null) {
                    // The decoded text is read from the DECODED_CONTENT_KEY extra; if that extra
                    // is absent, getStringExtra gives null and null is passed on as orderId.
                    String content = data.getStringExtra(Common.DECODED_CONTENT_KEY);
                    Intent intent = new Intent(this, TrackActivity.class);
                    intent.putExtra("orderId", content);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
