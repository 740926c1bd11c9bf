/*
 * Sends a POST form request through the shared Volley queue held by AppController. The URL is
 * HttpUrls.HTTP plus a path, and the caller's listeners receive the response string or the error.
 */
package com.quarivel.app.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quarivel.app.app.AppController;

import java.util.Map;

public class HttpUtils {
    /**
     * 网络访问
     *
     * @param pager    访问的页面
     * @param nvs      参数
     * @param listener 回调函数
     * @param eListener 错误回调
     */
    public static void getPost(final String pager, final Map<String, String> nvs, Response.Listener<String> listener, Response.ErrorListener eListener) {
        // The two parts are joined with no separator, so pager must begin with a slash, as the
        // HttpUrls paths do.
        String url = HttpUrls.HTTP + pager;
        Log.e("***", "url = " + url);//打印请求服务器地址
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, eListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. The caller's map is returned
                // exactly as it was passed in.
                return nvs;
            }
        };
        // This only queues the request and returns at once. The result arrives later through
        // listener or eListener.
        AppController.queue.add(stringRequest);
    }
}
