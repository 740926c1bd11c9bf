/*
 * Holds the full record of one order: sender and receiver fields, money, addtime and images, all
 * strings except the int ship_status. Without setters, the fields are filled only by reflection
 * and otherwise stay null or 0.
 */
package com.quarivel.app.pojo;

/**
 * 订单详情（/Index/orderDetail），goods_img 以逗号分隔
 */
public class OrderDetails {
    private String order_id;
    private int ship_status;
    private String sender_name;
    private String sender_mobile;
    private String sender_address;
    private String shr_name;
    private String shr_mobile;
    private String shr_address;
    private String money;
    private String addtime;
    /**
     * A single string; splitting is left to callers, so "a.jpg,b.jpg" becomes two image paths only
     * after a split on commas.
     */
    private String goods_img;

    public String getOrder_id() {
        return order_id;
    }

    public int getShip_status() {
        return ship_status;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getSender_mobile() {
        return sender_mobile;
    }

    public String getSender_address() {
        return sender_address;
    }

    public String getShr_name() {
        return shr_name;
    }

    public String getShr_mobile() {
        return shr_mobile;
    }

    public String getShr_address() {
        return shr_address;
    }

    public String getMoney() {
        return money;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getGoods_img() {
        return goods_img;
    }
}
