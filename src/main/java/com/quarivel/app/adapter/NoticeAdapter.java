/*
 * Binds Notices to rows of title, addtime and content. It keeps the caller's list and reuses rows
 * through a ViewHolder kept in the view tag.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.pojo.Notices;

import java.util.List;

/**
 * 消息列表：标题、时间、内容
 */
public class NoticeAdapter extends BaseAdapter {
    List<Notices> data;

    public NoticeAdapter(Context context, List<Notices> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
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
        // A holder is created only with a new row; each call still resets all three fields, so a
        // recycled row does not keep its old text.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notice_list_item, viewGroup, false);
            holder.title = (TextView) view.findViewById(R.id.notice_list_item_title);
            holder.time = (TextView) view.findViewById(R.id.notice_list_item_time);
            holder.content = (TextView) view.findViewById(R.id.notice_list_item_content);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(data.get(i).getTitle());
        holder.time.setText(data.get(i).getAddtime());
        // Content is parsed as HTML, so its tags are rendered as styling instead of shown as text;
        // title and time are set as plain text.
        holder.content.setText(Html.fromHtml(data.get(i).getContent()));
        return view;
    }

    private class ViewHolder {
        TextView title, time, content;
    }
}
