/*
 * Holds one banner's image address, title and link as strings, null until set by reflection.
 */
package com.quarivel.app.pojo;

/**
 * 首页广告（/Article/getBrand）
 */
public class ViewPagerStr {
    private String imgurl;
    private String title;
    private String url;

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
