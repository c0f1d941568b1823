/*
 * Makes sure every image a print template refers to is stored locally, then tells one listener
 * when all are done. cachePrintBitmap picks image names out of the parsed template and records
 * them in the shared pending list. It then checks each name against local storage and downloads
 * the misses, each on its own thread. Every name, whether found, saved, undecodable or failed, is
 * removed once through dequeue. The removal that empties the list posts message 0, and the handler
 * turns that into onFinish on its looper thread. A static helper also fetches a single bitmap from
 * a full URL.
 */
package com.quanoro.mobile.print.bill.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.webkit.ValueCallback;

import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.ui.bean.MPPrintModel;
import com.quanoro.mobile.print.bill.ui.bean.ModelItem;
import com.quanoro.mobile.print.bill.ui.bean.PrintModelData;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.MPModelUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapCacheUtils {
    /**
     * Local storage location handed to ImageTools for both the lookup and the save of each image,
     * so both sides use the same place.
     */
    public static String PRINT_IMAGE_PATH_HOST = "";
    /**
     * Names still pending across all calls; duplicates stay, and one dequeue removes one
     * occurrence. Download threads remove from it, so every access synchronizes on the list
     * itself.
     */
    private final ArrayList<String> task = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates this object, and that thread must have one.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && cacheListener != null) {
                cacheListener.onFinish();
            }
            super.handleMessage(msg);
        }
    };
    private OnCacheListener cacheListener;

    public void cachePrintBitmap(MPPrintModel printModel, OnCacheListener listener) {
        if (printModel == null) {
            return;
        }

        PrintModelData printModelData = MPModelUtils.parsePrintModelData(printModel);
        if (printModelData == null) {
            return;
        }
        // Replaces any earlier listener; if an earlier call is still pending, the single finish
        // message goes to this one once both sets are done.
        cacheListener = listener;
        ArrayList<String> imageNames = new ArrayList<>();
        for (ModelItem item : printModelData.ItemList) {
            // Source 0 or 4 counts only with LineType 5, while Source 5 or 6 counts for any line
            // type; Fields holds the image name.
            if ((item.Source == 0 || item.Source == 4) && item.LineType == 5) {
                imageNames.add(item.Fields);
            } else if (item.Source == 5 || item.Source == 6) {
                imageNames.add(item.Fields);
            }
        }
        // With no images nothing will ever reach dequeue, so finish is posted here directly.
        if (imageNames.size() == 0) {
            if (cacheListener != null) {
                handler.sendEmptyMessage(0);
            }
        }
        // All names are recorded before any lookup, because a local hit dequeues synchronously;
        // adding them one at a time would let the first hit empty the list and finish early.
        // Example: a and b both local gives [a,b] -> [b] -> [], so finish fires once.
        synchronized (task) {
            task.addAll(imageNames);
        }
        for (String imageFileName : imageNames) {
            downloadBitmap(imageFileName);
        }
    }

    private void downloadBitmap(String imageFileName) {
        Bitmap bitmap = ImageTools.getBitmap(PRINT_IMAGE_PATH_HOST, imageFileName);
        // Already stored: nothing to fetch, and the name is done at once on the calling thread.
        if (bitmap != null) {
            dequeue(imageFileName);
            return;
        }
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                // The name is appended directly to the host URL, so any separator must already be
                // part of the host URL.
                URL url = new URL(MPPrintManager.getPrintManager().getPrintProvider().getImageProvider().getImageHostUrl() + imageFileName);
                conn = (HttpURLConnection) url.openConnection();
                Bitmap bitmap2;
                try (InputStream in = conn.getInputStream()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
                // A response that does not decode saves nothing, but its name is still done.
                if (bitmap2 == null) {
                    dequeue(imageFileName);
                    return;
                }
                ImageTools.savePhotoToSDCard(bitmap2, PRINT_IMAGE_PATH_HOST, imageFileName);
                dequeue(imageFileName);
            } catch (Exception e) {
                e.printStackTrace();
                dequeue(imageFileName);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /** One name is done; the last one posts the finish message. */
    private void dequeue(String imageFileName) {
        synchronized (task) {
            task.remove(imageFileName);
            if (cacheListener != null && task.size() == 0) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Fetches one image from a complete URL on a new thread. The callback runs on that background
     * thread and gets null when the response does not decode. It is not called at all when an
     * exception occurs.
     */
    public static void downloadBitmap(String url, ValueCallback<Bitmap> callback) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL imageUrl = new URL(url);
                conn = (HttpURLConnection) imageUrl.openConnection();
                Bitmap bitmap2;
                try (InputStream in = conn.getInputStream()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
                if (callback != null) {
                    callback.onReceiveValue(bitmap2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    public interface OnCacheListener {
        void onFinish();
    }
}
