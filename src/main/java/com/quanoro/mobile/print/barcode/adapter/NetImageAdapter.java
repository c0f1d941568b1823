/*
 * Shows a list of image URLs as fixed-height thumbnails in a RecyclerView and hands the tapped URL
 * back to the hosting activity. The constructor works out one item height from the screen metrics,
 * and every view holder reuses it. Binding loads each URL through DefaultImageLoader and sets a
 * click listener. The listener sets result code 1005 with the URL under the "path" extra, then
 * finishes the activity.
 */
package com.quanoro.mobile.print.barcode.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanoro.mobile.print.provider.defaults.DefaultImageLoader;

import java.util.ArrayList;

import me.box.plugin.printing.R;

public class NetImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mActivity;
    private final ArrayList<String> images;
    private final int mImageSize;
    private final LayoutInflater mInflater;

    public NetImageAdapter(Activity context, ArrayList<String> images) {
        this.mActivity = context;
        this.images = images;
        mImageSize = getImageItemWidth();
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Span count is the screen width in whole inches (pixels divided by density dpi, truncated),
     * but at least 3, with a 2dp gap between columns. For example, 1080px at 420dpi gives scale 2,
     * so 3 columns; the gap is (int) 5.25 = 5px, so the result is (1080 - 10) / 3 = 356px.
     */
    private int getImageItemWidth() {
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int densityDpi = mActivity.getResources().getDisplayMetrics().densityDpi;
        int scale = screenWidth / densityDpi;
        int spanCount = Math.max(scale, 3);
        int rightMargin = (int) (2 * mActivity.getResources().getDisplayMetrics().density);
        return (screenWidth - rightMargin * (spanCount - 1)) / spanCount;
    }

    public String getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(mInflater.inflate(R.layout.mp_adapter_image_item, parent, false));
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;

        ImageViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            // Width follows the parent while the height is fixed to the computed column width.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize);
            itemView.setLayoutParams(params);
            // setPadding takes raw pixels, so this padding does not scale with density.
            itemView.setPadding(10, 10, 10, 10);
        }

        void bind(final int position) {
            String url = getItem(position);
            DefaultImageLoader.loadImage(mActivity, ivThumb, url);
            // The listener is set again on every bind, so a recycled holder returns the URL
            // captured for its current position.
            ivThumb.setOnClickListener(view -> {
                mActivity.setResult(1005, new Intent()
                        .putExtra("path", url));
                mActivity.finish();
            });
        }
    }
}
