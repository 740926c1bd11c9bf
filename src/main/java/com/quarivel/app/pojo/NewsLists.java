/*
 * Holds one item's id, title, addtime and content as strings; addtime is kept as raw text and is
 * not parsed here.
 */
package com.quarivel.app.pojo;

/**
 * 一条资讯
 */
public class NewsLists {
    private String id;
    private String title;
    private String addtime;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }
}
