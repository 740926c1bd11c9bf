/*
 * Binds RecruitDetails to rows of title, money, address and a relative time. It reuses rows
 * through a ViewHolder kept in the view tag, and the list is the caller's own.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.pojo.RecruitDetails;
import com.quarivel.app.tool.Times;

import java.util.List;

/**
 * 招聘列表：职位、薪资、地址、发布时间（距今）
 */
public class RecruitListAdapter extends BaseAdapter {
    List<RecruitDetails> data;

    public RecruitListAdapter(Context context, List<RecruitDetails> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count follows the list size at the time the list view asks.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row gets a holder; a recycled row reuses its own, and all four fields are
        // rewritten in either case.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recruit_list_item, viewGroup, false);
            holder.title = (TextView) view.findViewById(R.id.recruit_list_item_title);
            holder.money = (TextView) view.findViewById(R.id.recruit_list_item_money);
            holder.address = (TextView) view.findViewById(R.id.recruit_list_item_address);
            holder.time = (TextView) view.findViewById(R.id.recruit_list_item_time);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(data.get(i).getTitle());
        // Money and address are shown exactly as the item returns them, with no formatting here.
        holder.money.setText(data.get(i).getMoney());
        holder.address.setText(data.get(i).getAddress());
        // 与招聘详情一致，显示距今时间
        holder.time.setText(Times.getTimesToNow(data.get(i).getAddtime()));
        return view;
    }

    private class ViewHolder {
        TextView title, money, address, time;
    }
}
