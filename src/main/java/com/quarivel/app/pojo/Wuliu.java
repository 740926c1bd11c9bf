/*
 * Holds one entry with id, name, contact_name and mobile as strings, exposed through getters and
 * null until filled by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 物流公司（/Index/getShipList）
 */
public class Wuliu {
    private String id;
    private String name;
    private String contact_name;
    private String mobile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getMobile() {
        return mobile;
    }
}
