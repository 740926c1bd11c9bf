/*
 * Supplies one banner page that loads an image from an address: createView builds and keeps a
 * stretched ImageView, and UpdateUI hands the address to a shared loader.
 */
package com.quarivel.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.quarivel.app.app.AppController;

/**
 * 轮播图的网络图片页（图片地址）
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Uses the static loader and display options held by AppController, so every page shares
        // their settings.
        AppController.imageloader.displayImage(data, imageView, AppController.options);
    }
}
