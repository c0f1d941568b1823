/*
 * Builds its views in code: a black FrameLayout holding a ViewPager over the items, with a count
 * label laid on top. The item list is read once in onCreate and shared by the adapter and the
 * label. Each page decodes its bitmap when the pager creates it and removes its view when the
 * pager destroys it. A missing or empty list ends the screen before any view is built.
 */
package com.quanoro.mobile.print.imagepicker.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.utils.ImageTools;

import java.util.ArrayList;

/**
 * 功能：预览图片
 * Shows the images of "extra_image_items" one page each, starting at "selected_image_position",
 * with "n/m" at the top. A tap on an image closes the screen.
 */
public class ImagePreviewActivity extends Activity {

    private ArrayList<ImageItem> mImageItems;
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, so an extra of another Serializable type under this key throws
        // ClassCastException here.
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        // Finishing before any view is built means the adapter and the label never see an empty
        // list.
        if (mImageItems == null || mImageItems.isEmpty()) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra("selected_image_position", 0);
        // An index outside the list falls back to the first image, e.g. 5 for a list of 3, or -1.
        if (position < 0 || position >= mImageItems.size()) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new ImagePageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and showCount adds one, so index 2 of 5 pages reads
                // "3/5".
                showCount(position);
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        tvCount = new TextView(this);
        tvCount.setTextColor(Color.WHITE);
        tvCount.setTextSize(16);
        tvCount.setPadding(0, 30, 0, 30);
        root.addView(tvCount, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        setContentView(root);
        viewPager.setCurrentItem(position, false);
        // Calling showCount directly sets the label even when the jump raises no page-change
        // event, as happens when position is already 0.
        showCount(position);
    }

    private void showCount(int position) {
        tvCount.setText((position + 1) + "/" + mImageItems.size());
    }

    private class ImagePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, because instantiateItem returns the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The screen's width and height in pixels are passed as the size to load for. A null
            // bitmap leaves the page blank, but a tap still closes the screen.
            Bitmap bitmap = ImageTools.loadBitmap(mImageItems.get(position).path, dm.widthPixels, dm.heightPixels);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page must be added to the container here and removed in destroyItem. ViewPager
            // keeps only a few pages alive and calls this again, decoding the bitmap again, when a
            // page comes back.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
