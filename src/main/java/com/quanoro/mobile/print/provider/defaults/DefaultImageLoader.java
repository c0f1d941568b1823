/*
 * Loads images into an ImageView with Picasso, showing the same default drawable while loading and
 * on failure. One method takes a URL and the other a local file path.
 */
package com.quanoro.mobile.print.provider.defaults;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import me.box.plugin.printing.R;

public class DefaultImageLoader {

    public static void loadImage(Context mContext, ImageView view, String url) {
        RequestCreator request = Picasso.with(mContext).load(url);
        request.placeholder(R.drawable.mp_default_image);
        request.error(R.drawable.mp_default_image);
        request.into(view);
    }

    public static void loadLocalImage(Context mContext, ImageView view, String path) {
        RequestCreator request = Picasso.with(mContext).load("file://" + path);
        request.placeholder(R.drawable.mp_default_image);
        request.error(R.drawable.mp_default_image);
        request.into(view);
    }
}
