/*
 * Static helpers for a short toast, an empty-string test and a mobile number pattern check.
 */
package com.quarivel.app.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 字符串工具类：提示、判空、手机号校验
 */
public class StringUtils {

    /**
     * 短时提示
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        // A string of spaces is not empty here, since only the length is checked.
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号：1[3-9] 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // "13800138000" passes, while "12800138000" or a 12-digit string fails; null returns
        // false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
