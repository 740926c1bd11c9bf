/*
 * Holds one page of items: an int count and a list of NewsLists entries, which stays null if never
 * supplied.
 */
package com.quarivel.app.pojo;

import java.util.List;

/**
 * 资讯列表一页（/Article/getArticle、getAllCategory）
 */
public class NewsList {
    private int count;
    private List<NewsLists> list;

    public int getCount() {
        return count;
    }

    public List<NewsLists> getList() {
        return list;
    }
}
