/*
 * Supplies one banner page showing a drawable resource: createView builds a stretched ImageView
 * and keeps it, and UpdateUI later sets the resource id on that same view.
 */
package com.quarivel.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播图的本地图片页（图片资源 id）
 */
public class LocalImageHolderView implements Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // Relies on createView having run first; a null data value fails when unboxed to int.
        imageView.setImageResource(data);
    }
}
