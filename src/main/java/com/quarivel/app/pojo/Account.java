/*
 * Holds one user profile as seven string fields, each read through a getter. With no setters or
 * constructor arguments, the fields start null and can only be filled from outside by reflection,
 * such as JSON field mapping.
 */
package com.quarivel.app.pojo;

/**
 * 用户资料（/User/getUserInfo）
 */
public class Account {
    private String name;
    private String sex;
    private String mobile;
    private String nickname;
    private String address;
    private String youbian;
    private String reg_time;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public String getYoubian() {
        return youbian;
    }

    public String getReg_time() {
        return reg_time;
    }
}
