/*
 * Holds one job entry as eleven string fields read through getters. Even counts such as view and
 * apply are strings, so callers must parse them if they need numbers.
 */
package com.quarivel.app.pojo;

/**
 * 一条招聘（/Index/job 列表项、/Index/jobDetail），weal 以 "，" 分隔
 */
public class RecruitDetails {
    private String id;
    private String title;
    private String money;
    private String address;
    private String addtime;
    private String view;
    private String apply;
    private String ask;
    private String mobile;
    private String content;
    /**
     * Split on the full-width comma, not the ASCII one: "五险，双休" gives two items, while "五险,双休"
     * stays one.
     */
    private String weal;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getAddress() {
        return address;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getView() {
        return view;
    }

    public String getApply() {
        return apply;
    }

    public String getAsk() {
        return ask;
    }

    public String getMobile() {
        return mobile;
    }

    public String getContent() {
        return content;
    }

    public String getWeal() {
        return weal;
    }
}
