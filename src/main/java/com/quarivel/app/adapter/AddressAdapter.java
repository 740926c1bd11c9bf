/*
 * Binds a list of Address records to activity_address_list_item rows for AddressActivity. Inflated
 * rows are reused through a ViewHolder kept in each view's tag. Each row shows name, mobile, area
 * plus street, detail and a default-address checkbox. Checkbox, modify and delete clicks go to the
 * activity's initDefault, initModify and deleteAddress, with the row's position. The adapter holds
 * the very list it was given, so changes to that list appear once the adapter is notified.
 */
package com.quarivel.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.activity.AddressActivity;
import com.quarivel.app.pojo.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    //上下文
    AddressActivity context;

    //数据
    List<Address> data;

    /**
     * Stores the caller's list reference itself, not a copy.
     */
    public AddressAdapter(AddressActivity addressActivity, List<Address> data) {
        this.context = addressActivity;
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
        // The position doubles as the id, so ids follow list order and change when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row looks up its child views; a recycled convertView already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_address_list_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.activity_address_list_item_name);//用户名
            holder.phone = (TextView) convertView.findViewById(R.id.activity_address_list_item_phone);//手机号
            holder.address = (TextView) convertView.findViewById(R.id.activity_address_list_item_address);//城区
            holder.detail = (TextView) convertView.findViewById(R.id.activity_address_list_item_detail);//详细地址

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_address_list_item_checkBox);//默认复选框
            holder.modify = (TextView) convertView.findViewById(R.id.activity_address_list_item_modify);//修改
            holder.delete = (TextView) convertView.findViewById(R.id.activity_address_list_item_delete);//删除

            convertView.setTag(holder);
        }

        //加载布局item数据
        holder = (ViewHolder) convertView.getTag();
        //加载数据
        holder.name.setText(data.get(position).getName());
        holder.phone.setText(data.get(position).getMobile());
        holder.detail.setText(data.get(position).getDetail());
        // Area and street are joined with no separator, e.g. "Area1" and "Street2" give
        // "Area1Street2".
        holder.address.setText(data.get(position).getArea() + data.get(position).getStreet());

        //是否是默认地址
        holder.checkBox.setChecked(false);
        if (data.get(position).getIs_default().equals("1")) {
            holder.checkBox.setChecked(true);
        }
        //实例化位置
        //接口回调事件
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.initDefault(position);
            }
        });
        //接口回调事件
        holder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.initModify(position);
            }
        });
        //接口回调事件
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteAddress(position);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        TextView name, phone, address, detail, modify, delete;
        CheckBox checkBox;
    }
}
