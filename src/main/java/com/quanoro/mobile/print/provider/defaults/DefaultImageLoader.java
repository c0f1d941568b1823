package com.quanoro.mobile.print.provider.defaults;

import android.content.Context;
import android.widget.ImageView;

import f.g.a.t;
import f.g.a.x;

import me.box.plugin.printing.R;

public class DefaultImageLoader {

    /**
     * The same placeholder drawable is set for both states before loading into view.
     */
    public static void loadImage(Context mContext, ImageView view, String url) {
        x request = t.a(mContext).a(url);
        request.b(R.drawable.mp_default_image);
        request.a(R.drawable.mp_default_image);
        request.a(view);
    }

    public static void loadLocalImage(Context mContext, ImageView view, String path) {
        x request = t.a(mContext).a("file://" + path);
        request.b(R.drawable.mp_default_image);
        request.a(R.drawable.mp_default_image);
        request.a(view);
    }
}
