/*
 * Binds Orders to fragment_order_list_item rows, showing the first goods image, recipient name and
 * address, order id, add time and a paid or unpaid status. Rows are recycled through a ViewHolder
 * kept in each view's tag. The adapter only reads the list and installs no click listeners, so any
 * row interaction must be handled by the list's owner.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.AppController;
import com.quarivel.app.pojo.Orders;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListAdapter extends BaseAdapter {

    //数据
    List<Orders> data;

    /**
     * Keeps the caller's list reference, so changes to it show once the adapter is notified.
     */
    public OrderListAdapter(Context context, List<Orders> data) {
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
        // The position serves as the id, so ids track list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is inflated; recycled rows carry their holder
        // in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fragment_order_list_item, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.fragment_order_list_image);
            holder.name = (TextView) convertView.findViewById(R.id.fragment_order_list_name);
            holder.address = (TextView) convertView.findViewById(R.id.fragment_order_list_address);
            holder.orderId = (TextView) convertView.findViewById(R.id.fragment_order_list_orderId);
            holder.time = (TextView) convertView.findViewById(R.id.fragment_order_list_time);
            holder.status = (TextView) convertView.findViewById(R.id.fragment_order_list_status);

            convertView.setTag(holder);
        }

        //加载布局item数据
        holder = (ViewHolder) convertView.getTag();
        //加载数据
        if (data.get(position).getGoods_img().length > 0) {
            String image = data.get(position).getGoods_img()[0];
            AppController.imageloader.displayImage(image, holder.image, AppController.options);
        } else {
            holder.image.setImageResource(R.mipmap.image_default);
        }

        holder.name.setText(data.get(position).getShr_name());
        holder.address.setText(data.get(position).getShr_address());
        holder.orderId.setText(data.get(position).getOrder_id());
        holder.time.setText(data.get(position).getAddtime());
        //是否付款状态
        if (data.get(position).getPay_status() == 0) {
            holder.status.setText("未付款");
        } else {
            holder.status.setText("已付款");
        }

        return convertView;
    }

    /**
     * Caches a row's image and text views so each bind only assigns data.
     */
    private class ViewHolder {
        TextView name, address, orderId, time, status;
        ImageView image;
    }
}
