/*
 * Lazily created singleton whose getVersion reads the app's own version from PackageManager into a
 * Bundle.
 */
package com.quarivel.app.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 版本信息：从 PackageManager 读取版本名和版本号。
 */
public class VersionManager {
    private static VersionManager instance;

    private VersionManager() {
    }

    public static synchronized VersionManager getVersionManager() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * @return Bundle："versionName"（String）、"versionCode"（int）
     */
    public Bundle getVersion(Context context) {
        Bundle bundle = new Bundle();
        // Defaults returned if the package lookup fails: an empty name and code 0.
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName stays the empty string, so getString never returns null for this
            // key.
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            // The int versionCode field, read as is.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bundle.putString("versionName", versionName);
        bundle.putInt("versionCode", versionCode);
        return bundle;
    }
}
