/*
 * Application subclass that sets up process-wide state once in onCreate, held in public static
 * fields. A single loading dialog is shared across the app. setDialog places it on the activity
 * the tracker last saw created, started or resumed, and the tracker dismisses it when that
 * activity is destroyed.
 */
package com.quarivel.app.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdeno.sql.db.DaoMaster;
import com.galdeno.sql.db.DaoSession;
import com.galdeno.sql.db.Sqlite;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarivel.app.R;

import java.lang.ref.WeakReference;

/**
 * 项目入口
 * <p>全局持有数据库会话、网络请求队列、图片加载器，以及统一的加载对话框。</p>
 */
public class AppController extends Application {
    private static final String DB_NAME = "quarivel-db";

    /** 数据库会话 */
    public static DaoSession daoSession;
    /** Volley 请求队列 */
    public static RequestQueue queue;
    /** 图片加载器 */
    public static ImageLoader imageloader;
    /** 图片显示配置（加载中、空地址、失败时显示默认图） */
    public static DisplayImageOptions options;

    /** 当前在前台（最近创建/启动/恢复）的 activity */
    private static WeakReference<Activity> frontActivity;
    /** 加载对话框 */
    private static ProgressDialog dialog;

    @Override
    public void onCreate() {
        super.onCreate();
        //全局异常捕获
        UncaughtException.getInstance().init();

        // Registered before any activity exists, so frontActivity is set from the first screen on.
        registerActivityLifecycleCallbacks(new FrontActivityTracker());

        //数据库
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        // The session is opened before the Sqlite status check below.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        //登录状态：没有时写入一条未登录记录
        if (Sqlite.queryStatus() == null) {
            Sqlite.addStatus();
        }

        //网络请求队列
        queue = Volley.newRequestQueue(this);

        //图片加载
        imageloader = ImageLoader.getInstance();
        // Destroyed first if the singleton was already set up in this process, so init applies
        // this configuration.
        if (imageloader.isInited()) {
            imageloader.destroy();
        }
        imageloader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_default)
                .showImageForEmptyUri(R.mipmap.image_default)
                .showImageOnFail(R.mipmap.image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 显示（true）或关闭（false）加载对话框。
     * 只有一个对话框，显示在前台的 activity 上；正在结束的 activity 上不显示。
     */
    public static void setDialog(boolean show) {
        // Any open dialog is closed first, so calling setDialog(true) twice still leaves only one
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Activity activity = frontActivity == null ? null : frontActivity.get();
        // With no tracked activity, or with one that is finishing, nothing is shown and dialog
        // stays null.
        if (show && activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            // The owner is what onActivityDestroyed compares against.
            dialog.setOwnerActivity(activity);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 记录前台 activity；activity 销毁时关闭其上的对话框。
     */
    private static class FrontActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            frontActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            frontActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            frontActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Pause and stop leave the reference alone; the next created, started or resumed activity
         * replaces it.
         */
        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Example: A opens B and B shows the dialog. When B finishes, A resumes first and
            // becomes front. B's destroy then closes the dialog and leaves frontActivity pointing
            // at A.
            if (dialog != null && dialog.getOwnerActivity() == activity) {
                setDialog(false);
            }
            if (frontActivity != null && frontActivity.get() == activity) {
                frontActivity = null;
            }
        }
    }
}
