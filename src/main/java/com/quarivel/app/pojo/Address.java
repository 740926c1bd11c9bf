/*
 * Holds one address record as strings read through getters; with no setters, every field is null
 * until filled by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 收货/发货地址（/User/getAddress）
 */
public class Address {
    private String id;
    private String name;
    private String mobile;
    private String area;
    private String street;
    private String detail;
    /**
     * is_default is text, not a boolean, so callers compare its string value instead of testing it
     * as a flag.
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getStreet() {
        return street;
    }

    public String getDetail() {
        return detail;
    }

    public String getIs_default() {
        return is_default;
    }
}
