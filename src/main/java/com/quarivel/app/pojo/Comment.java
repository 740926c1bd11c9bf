/*
 * Holds one comment record as strings; getters expose name, addtime and content, each null until
 * set by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 资讯评论（/Index/getComment）
 */
public class Comment {
    private String id;
    private String name;
    private String addtime;
    private String content;

    public String getName() {
        return name;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }
}
