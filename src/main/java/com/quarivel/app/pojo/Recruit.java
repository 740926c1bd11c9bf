/*
 * Holds one page of job entries: an int count and a list of RecruitDetails, null if never
 * supplied.
 */
package com.quarivel.app.pojo;

import java.util.List;

/**
 * 招聘列表一页（/Index/job）
 */
public class Recruit {
    private int count;
    private List<RecruitDetails> list;

    public int getCount() {
        return count;
    }

    public List<RecruitDetails> getList() {
        return list;
    }
}
