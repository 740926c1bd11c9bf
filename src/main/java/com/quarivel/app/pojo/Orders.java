/*
 * Holds one order as shown in a list, with receiver, sender, wl_name, money and status fields. The
 * two status fields are ints that stay 0 when absent, and all other fields are null until set by
 * reflection.
 */
package com.quarivel.app.pojo;

/**
 * 订单列表中的一个订单
 */
public class Orders {
    private String id;
    private String order_id;
    /**
     * An array here, unlike the single comma-separated goods_img string in OrderDetails, so each
     * element is already one image.
     */
    private String[] goods_img;
    private String goods_title;
    private String shr_name;
    private String shr_address;
    private String sender_address;
    private String wl_name;
    private String money;
    private String addtime;
    private int pay_status;
    private int ship_status;

    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String[] getGoods_img() {
        return goods_img;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getShr_name() {
        return shr_name;
    }

    public String getShr_address() {
        return shr_address;
    }

    public String getSender_address() {
        return sender_address;
    }

    public String getWl_name() {
        return wl_name;
    }

    public String getMoney() {
        return money;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getPay_status() {
        return pay_status;
    }

    public int getShip_status() {
        return ship_status;
    }
}
