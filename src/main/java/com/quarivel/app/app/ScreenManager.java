/*
 * Keeps weak references to pushed activities so popAllActivity can finish every one still open.
 * Both methods and the lazy getter are synchronized.
 */
package com.quarivel.app.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 栈管理：记录打开的界面，退出程序时一并关闭。
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 入栈（顺便清掉已结束的 activity）
     */
    public synchronized void pushActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Drops cleared, finishing and duplicate entries, so pushing the same activity again
            // moves it to the end.
            if (a == null || a == activity || a.isFinishing()) {
                it.remove();
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 结束所有入栈且尚未结束的 activity
     */
    public synchronized void popAllActivity() {
        // Finishes the newest first, then empties the list whether or not each entry was finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
    }
}
