/*
 * Shows each string of the given array as one grid cell.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;

/**
 * 招聘详情福利网格：每项福利一格
 */
public class RecruitDetailAdapter extends BaseAdapter {
    /**
     * Kept as passed; the count and items are read from it directly.
     */
    private String[] data;

    public RecruitDetailAdapter(Context context, String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return data[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // No holder is used: the text view is looked up on every bind, whether the row is new
            // or recycled, since each cell has a single field.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recruit_detail_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.recruit_detail_item_text)).setText(data[i]);
        return view;
    }
}
