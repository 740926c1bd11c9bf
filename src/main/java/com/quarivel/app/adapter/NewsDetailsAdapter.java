/*
 * Binds Comment records to activity_newsdetails_list_item2 rows for NewsDetailsActivity, showing a
 * name, a time text, HTML-rendered content and a reply link. Rows are recycled through a
 * ViewHolder in the view's tag. Tapping reply writes into two public fields of the activity: it
 * makes activity.comment visible and stores the row's position in activity.position, so both
 * classes share that state.
 */
package com.quarivel.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.activity.NewsDetailsActivity;
import com.quarivel.app.pojo.Comment;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.Times;

import java.util.List;

/**
 * 评论列表
 */
public class NewsDetailsAdapter extends BaseAdapter {

    private List<Comment> data;
    private NewsDetailsActivity activity;

    /**
     * Keeps both references as given; the list is read on every bind.
     */
    public NewsDetailsAdapter(NewsDetailsActivity activity, List<Comment> data) {

        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_newsdetails_list_item2, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.activity_newsdetails_list_item2_name);//名称
            holder.addtime = (TextView) convertView.findViewById(R.id.activity_newsdetails_list_item2_time);//时间
            holder.content = (TextView) convertView.findViewById(R.id.activity_newsdetails_list_item2_content);//内容
            holder.reply = (TextView) convertView.findViewById(R.id.activity_newsdetails_list_item2_reply);//回复

            convertView.setTag(holder);
        }

        //加载布局item数据
        holder = (ViewHolder) convertView.getTag();
        //加载数据
        String phone = data.get(position).getName();

        //手机号中间四位隐藏
        if (StringUtils.isMobileNO(phone)) {
            // Keeps the first three and last four digits and stars out the middle four, e.g.
            // "12345678901" becomes "123****8901".
            holder.name.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            holder.name.setText(data.get(position).getName());
        }

        // Shows the text Times.getTimesToNow builds from the comment's addtime.
        holder.addtime.setText(Times.getTimesToNow(data.get(position).getAddtime()));

        // Html.fromHtml turns markup in the content into styled text instead of showing the tags
        // literally.
        holder.content.setText(Html.fromHtml(data.get(position).getContent()));

        //回复按钮
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.comment.setVisibility(View.VISIBLE);
                activity.position = position;
            }
        });

        return convertView;
    }

    /**
     * Caches the four text views of a row so findViewById runs once per inflation.
     */
    private class ViewHolder {
        TextView name, addtime, content, reply;
    }
}
