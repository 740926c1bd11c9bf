/*
 * Holds one tracking entry: an addtime string and its msg text, both null until set by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 物流跟踪的一条记录（/Index/shipList）
 */
public class Track {
    private String addtime;
    private String msg;

    public String getAddtime() {
        return addtime;
    }

    public String getMsg() {
        return msg;
    }
}
