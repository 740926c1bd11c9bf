/*
 * Shows the app's current version name under a titled header and closes on the header's back
 * button or the hardware back key. onCreate registers the activity with ScreenManager and
 * UncaughtException, then fills in the title and version text. The activity itself acts as the
 * click listener for the back button.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;
import com.quarivel.app.app.VersionManager;

/**
 * 检查更新
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        ScreenManager.getScreenManager().pushActivity(this);//入栈管理activity
        UncaughtException.getInstance().setContext(this);//强制关闭

        //title
        View title_view = findViewById(R.id.activity_update_title);
        TextView title_name = (TextView) title_view.findViewById(R.id.layout_head_btn_name);
        View title_notify = title_view.findViewById(R.id.layout_head_btn_back);
        //title加载数据
        title_name.setText(R.string.update_text);
        // Because the activity is the listener, onClick below must recognise this view's id.
        title_notify.setOnClickListener(this);

        TextView versionName = (TextView) findViewById(R.id.activity_update_versionCode);
        // Shows the "versionName" entry of the value VersionManager.getVersion returns for this
        // context.
        versionName.setText(VersionManager.getVersionManager().getVersion(UpdateActivity.this).getString("versionName"));
    }

    @Override
    public void onClick(View v) {
        // Only the header back button's id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.layout_head_btn_back://返回按钮
                finish();
                break;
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
