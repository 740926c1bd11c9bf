/*
 * Holds one page of entries: an int count and a list of Notices entries, null when never supplied.
 */
package com.quarivel.app.pojo;

import java.util.List;

/**
 * 消息列表一页（/Article/getArticle category 55）
 */
public class Notice {
    private int count;
    private List<Notices> list;

    public int getCount() {
        return count;
    }

    public List<Notices> getList() {
        return list;
    }
}
