/*
 * Feeds a grid of picked bitmaps plus one trailing add cell. The list is the caller's own, so
 * changes show once the adapter is notified.
 */
package com.quarivel.app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarivel.app.R;
import com.quarivel.app.activity.SendActivity;

import java.util.List;

/**
 * 发货物品图片网格：先是已选的图片，最后一格（位置list.size()）是"添加"格
 */
public class BitmapAdapter extends BaseAdapter {
    private List<Bitmap> data;
    /**
     * Used only as the context for inflating cells.
     */
    private SendActivity activity;

    public BitmapAdapter(SendActivity activity, List<Bitmap> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // 多出的一格为添加格；满十张后SendActivity拒绝位置10的点击
        return data.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // The add cell has no item and returns null.
        return i < data.size() ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.bitmap_item, viewGroup, false);
            holder.image = (ImageView) view.findViewById(R.id.bitmap_item_image);
            holder.add = view.findViewById(R.id.bitmap_item_add);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Null entries in the list show the default image instead.
        if (i < data.size() && data.get(i) != null) {
            holder.image.setImageBitmap(data.get(i));
        } else {
            holder.image.setImageResource(R.mipmap.image_default);
        }
        // Set on every bind because a recycled view may have been the add cell. Example: with 3
        // bitmaps the count is 4, cells 0 to 2 show images, and cell 3 shows the default image
        // with the add view visible.
        holder.add.setVisibility(i == data.size() ? View.VISIBLE : View.GONE);
        return view;
    }

    private class ViewHolder {
        ImageView image;
        View add;
    }
}
