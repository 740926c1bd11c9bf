package com.quarivel.app.app;

import android.app.Application;

/**
 * 项目入口
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //全局异常捕获
        UncaughtException mUncaughtException = UncaughtException.getInstance();
        mUncaughtException.init();
    }
}
