/*
 * Binds logistics tracking entries to a timeline list that uses one row layout with two
 * alternative sections. The entry at position 0 shows only the second section, and every later
 * position shows only the first, so the top entry is styled differently from the rest.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.pojo.Track;

import java.util.List;

/**
 * 物流跟踪时间轴适配器
 */
public class TrackAdapter extends BaseAdapter {
    List<Track> data;
    /**
     * Stored but not read in this class; inflation uses the parent's context.
     */
    Context context;
    public TrackAdapter(Context context, List<Track> data) {
        this.context=context;
        this.data=data;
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
        // Only a fresh row is inflated; a recycled row reuses the holder kept in its tag.
        if (view==null){
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            ViewHolder holder=new ViewHolder();
            view=inflater.inflate(R.layout.activity_track_list_item,viewGroup,false);
            holder.view1=view.findViewById(R.id.activity_track_list_view1);
            holder.time1=(TextView)view.findViewById(R.id.activity_track_list_time1);
            holder.content1=(TextView)view.findViewById(R.id.activity_track_list_msg1);
            holder.view2=view.findViewById(R.id.activity_track_list_view2);
            holder.time2=(TextView)view.findViewById(R.id.activity_track_list_time2);
            holder.content2=(TextView)view.findViewById(R.id.activity_track_list_msg2);
            view.setTag(holder);
        }
        ViewHolder holder=(ViewHolder)view.getTag();
        // Both sections get an explicit visibility on every bind, because a recycled row may have
        // last shown the other one. For example, a row bound at position 0 and later reused for
        // position 5 must hide view2 and show view1 again.
        if (i==0){
            holder.view1.setVisibility(View.GONE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.time2.setText(data.get(i).getAddtime());
            holder.content2.setText(data.get(i).getMsg());
        }else {
            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.GONE);
            holder.time1.setText(data.get(i).getAddtime());
            holder.content1.setText(data.get(i).getMsg());
        }
        return view;
    }

    private class ViewHolder{
        View view1,view2;
        TextView time1,time2,content1,content2;
    }
}
