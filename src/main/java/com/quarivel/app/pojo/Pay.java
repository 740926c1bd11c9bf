/*
 * Both code and orderinfo are strings, null until set by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 支付信息（/Payments/Index/index）：code "1" 时 orderinfo 可用
 */
public class Pay {
    private String code;
    private String orderinfo;

    public String getCode() {
        return code;
    }

    public String getOrderinfo() {
        return orderinfo;
    }
}
