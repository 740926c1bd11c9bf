/*
 * Singleton crash handler. init installs it as the default handler and saves the one it replaced,
 * and setContext records the latest screen for the log line. On a crash it logs the exception,
 * finishes every screen through ScreenManager, and passes the exception on.
 */
package com.quarivel.app.app;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录崩溃日志，关闭所有界面，再交给原来的处理器。
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtException";
    private static UncaughtException instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private UncaughtException() {
    }

    public static synchronized UncaughtException getInstance() {
        if (instance == null) {
            instance = new UncaughtException();
        }
        return instance;
    }

    /**
     * 设为默认异常处理器，并记住原来的处理器
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Repeat calls keep defaultHandler as the earlier handler, never this one, so delegation
        // cannot loop back here.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in thread " + thread.getName()
                + (context != null ? " (" + context.getClass().getSimpleName() + ")" : ""), ex);
        try {
            ScreenManager.getScreenManager().popAllActivity();
        } catch (Throwable t) {
            Log.e(TAG, "popAllActivity failed", t);
        }
        // With no previous handler, nothing more happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
