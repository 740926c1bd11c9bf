/*
 * Holds an action result; when the source omits them, status stays 0 and orderid stays null.
 */
package com.quarivel.app.pojo;

/**
 * 操作结果：status 1 成功（下单时带 orderid）
 */
public class Judge {
    private int status;
    private String orderid;

    public int getStatus() {
        return status;
    }

    public String getOrderid() {
        return orderid;
    }
}
