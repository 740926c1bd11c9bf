/*
 * Binds a list of Orders to the rows of a transport record list and reuses recycled rows through a
 * ViewHolder stored as the view's tag. Each row shows the order's first goods image or a default
 * picture, then its title, id, add time, logistics name, a paid or unpaid amount and a shipping
 * status sentence.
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
 * 运输记录Adapter
 */
public class RecordAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount and getView call; the Context argument is not
     * kept.
     */
    List<Orders> data;
    public RecordAdapter(Context context, List<Orders> data) {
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
        // A row is inflated and its child views looked up only when no recycled view is offered; a
        // recycled row already carries its holder in the tag, and the cast below relies on that.
        if (view==null){
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            ViewHolder holder=new ViewHolder();
            view=inflater.inflate(R.layout.activity_record_item,viewGroup,false);
            holder.image=(ImageView)view.findViewById(R.id.activity_record_image);
            holder.orderId=(TextView)view.findViewById(R.id.activity_record_orderId);
            holder.wplx=(TextView)view.findViewById(R.id.activity_record_wplx);
            holder.time=(TextView)view.findViewById(R.id.activity_record_addtime);
            holder.wlname=(TextView)view.findViewById(R.id.activity_record_wlname);
            holder.money=(TextView)view.findViewById(R.id.activity_record_money);
            holder.state=(TextView)view.findViewById(R.id.activity_record_state);
            view.setTag(holder);
        }
        final ViewHolder holder=(ViewHolder)view.getTag();
        // An empty image array falls back to the default picture, which also replaces any image
        // left over from a recycled row.
        if (data.get(i).getGoods_img().length>0){
            String url=data.get(i).getGoods_img()[0];
            AppController.imageloader.displayImage(url,holder.image,AppController.options);
        }else {
            holder.image.setImageResource(R.mipmap.image_default);
        }
        holder.wplx.setText(data.get(i).getGoods_title());
        holder.orderId.setText(data.get(i).getOrder_id());
        holder.time.setText(data.get(i).getAddtime());
        holder.wlname.setText(data.get(i).getWl_name());
        // Pay status 1 reads as paid and any other value reads as unpaid; both texts put a fixed
        // symbol before the amount.
        if (data.get(i).getPay_status()==1){
            holder.money.setText("\uffe5　"+"已付"+data.get(i).getMoney()+"元");
        }else {
            holder.money.setText("\uffe5　"+"未付"+data.get(i).getMoney()+"元");
        }
        // Ship status 0 means preparing and 1 means in transit; every other value, for example 2,
        // is shown as delivered.
        if (data.get(i).getShip_status()==0){
            holder.state.setText("当前订单正在准备中，尚未发货");
        }else if (data.get(i).getShip_status()==1){
            holder.state.setText("当前订单正在运送中，请耐心等待");
        }else {
            holder.state.setText("当前订单已确认送达，交易成功");
        }
        return view;
    }

    private class ViewHolder{
        ImageView image;
        TextView orderId,wplx,time,wlname,money,state;
    }
}
