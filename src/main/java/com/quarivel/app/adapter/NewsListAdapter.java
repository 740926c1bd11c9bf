/*
 * Same rows and behaviour as NewsAdapter under a second type name; it adds nothing.
 */
package com.quarivel.app.adapter;

import android.content.Context;

import com.quarivel.app.pojo.NewsLists;

import java.util.List;

/**
 * 分类资讯列表，行与资讯首页相同
 */
public class NewsListAdapter extends NewsAdapter {
    public NewsListAdapter(Context context, List<NewsLists> data) {
        super(context, data);
    }
}
