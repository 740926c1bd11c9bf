/*
 * Holds one location with name, contact, phone, address and coordinates; lng and lat are doubles
 * that stay 0.0 when absent.
 */
package com.quarivel.app.pojo;

/**
 * 网点：名称、联系人、电话、地址与经纬度
 */
public class Shop {
    private String name;
    private String contact_name;
    private String mobile;
    private String address;
    /**
     * Longitude comes first, matching the argument order of Count.getDistance.
     */
    private double lng;
    private double lat;

    public String getName() {
        return name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
