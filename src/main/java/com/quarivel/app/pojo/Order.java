/*
 * Holds one page of orders: an int count plus a list of Orders entries, null if never supplied.
 */
package com.quarivel.app.pojo;

import java.util.List;

/**
 * 订单列表一页（/Index/orderList）
 */
public class Order {
    private int count;
    private List<Orders> list;

    public int getCount() {
        return count;
    }

    public List<Orders> getList() {
        return list;
    }
}
