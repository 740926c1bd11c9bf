/*
 * Binds Orders to wl_order_item rows for DeliveryActivity. Each row shows the first goods image,
 * order id, goods title, add time, sender and recipient addresses, and a shipping state. Inflated
 * rows are recycled through a ViewHolder kept in the view's tag. The button, labelled for
 * shipping, passes the row's position to the activity's initDelivery, so the activity must read
 * the same list to find the order.
 */
package com.quarivel.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.activity.DeliveryActivity;
import com.quarivel.app.app.AppController;
import com.quarivel.app.pojo.Orders;

import java.util.List;

/**
 * 发货列表
 */
public class DeliveryAdapter extends BaseAdapter {

    //上下文
    DeliveryActivity context;

    //数据
    List<Orders> data;

    /**
     * The list is held by reference, so the adapter and DeliveryActivity see the same orders.
     */
    public DeliveryAdapter(DeliveryActivity deliveryActivity, List<Orders> data) {
        this.context = deliveryActivity;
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

        // Views are inflated and looked up only when no recycled row is supplied; otherwise the
        // tagged holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.wl_order_item, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.wl_order_item_image);
            holder.orderId = (TextView) convertView.findViewById(R.id.wl_order_item_orderId);
            holder.wplx = (TextView) convertView.findViewById(R.id.wl_order_item_wplx);
            holder.time = (TextView) convertView.findViewById(R.id.wl_order_item_addtime);
            holder.send_address = (TextView) convertView.findViewById(R.id.wl_order_item_send_address);
            holder.shr_address = (TextView) convertView.findViewById(R.id.wl_order_item_shr_address);
            holder.state = (TextView) convertView.findViewById(R.id.wl_order_item_state);
            holder.btn = (Button) convertView.findViewById(R.id.wl_order_item_btn);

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

        holder.orderId.setText(data.get(position).getOrder_id());
        holder.wplx.setText(data.get(position).getGoods_title());
        holder.time.setText(data.get(position).getAddtime());
        holder.send_address.setText(data.get(position).getSender_address());
        holder.shr_address.setText(data.get(position).getShr_address());
        //是否发货
        if (data.get(position).getShip_status() == 0) {
            holder.state.setText("未发货");
        } else {
            holder.state.setText("已发货");
        }
        // The label is set on every bind, so each row shows the same shipping action whatever its
        // state.
        holder.btn.setText("发货");

        //实例化位置
        //接口回调事件
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.initDelivery(position);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so lookups happen once per inflated row.
     */
    private class ViewHolder {
        TextView orderId, wplx, time, send_address, shr_address, state;
        ImageView image;
        Button btn;
    }
}
