/*
 * Binds a list of Shop records to list rows that show name, contact, phone, address and a distance
 * text. The reference longitude and latitude are fixed in the constructor and passed with each
 * shop's own coordinates to Count.getDistance on every bind, so showing another reference point
 * takes a new adapter.
 */
package com.quarivel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.pojo.Shop;
import com.quarivel.app.tool.Count;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
    List<Shop> data;
    /**
     * Reference point for the distance on every row; it is set once in the constructor and never
     * changed in this class.
     */
    private double longitude,latitude;

    public ShopAdapter(Context context, List<Shop> data,double longitude,double latitude) {
        this.data=data;
        this.longitude=longitude;
        this.latitude=latitude;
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
        // A row is inflated only when no recycled view is offered; the holder saved in the tag
        // lets later binds skip the findViewById lookups.
        if (view==null){
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            ViewHolder holder=new ViewHolder();
            view=inflater.inflate(R.layout.activity_shop_item,viewGroup,false);
            holder.name=(TextView)view.findViewById(R.id.activity_shop_item_name);
            holder.contact_name=(TextView)view.findViewById(R.id.activity_shop_item_contact_name);
            holder.mobile=(TextView)view.findViewById(R.id.activity_shop_item_mobile);
            holder.address=(TextView)view.findViewById(R.id.activity_shop_item_address);
            holder.distance=(TextView)view.findViewById(R.id.activity_shop_item_distance);
            view.setTag(holder);
        }
        final ViewHolder holder=(ViewHolder)view.getTag();
        holder.name.setText(data.get(i).getName());
        holder.contact_name.setText(data.get(i).getContact_name());
        holder.mobile.setText(data.get(i).getMobile());
        holder.address.setText(data.get(i).getAddress());
        // The reference longitude and latitude go first, then the shop's lng and lat, and the
        // returned value is set directly as the row text.
        holder.distance.setText(Count.getDistance(longitude,latitude,data.get(i).getLng(),data.get(i).getLat()));
        return view;
    }

    private class ViewHolder{
        TextView name,contact_name,mobile,address,distance;
    }
}
