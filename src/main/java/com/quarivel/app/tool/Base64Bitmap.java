/*
 * Encodes a bitmap as PNG and returns those bytes as single-line Base64.
 */
package com.quarivel.app.tool;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64 字符串
 */
public class Base64Bitmap {

    /**
     * PNG（质量 100）的 Base64，不换行
     */
    public static String getBaseString(Bitmap bitmap) {
        // A null bitmap yields an empty string instead of an exception.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
