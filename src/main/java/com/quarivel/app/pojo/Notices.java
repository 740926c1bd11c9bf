/*
 * Holds one entry's title, addtime and content as strings, exposed through getters and null until
 * set by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 一条消息
 */
public class Notices {
    private String id;
    private String title;
    private String addtime;
    private String content;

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
