/*
 * Wraps the shared ImagePicker in a lazily created singleton that applies default settings once,
 * then opens the image grid for picking or the preview screen for given paths. All settings live
 * on the shared picker, so config and each pick call change what later picks see. Pick results
 * return to the calling activity's onActivityResult under PICTURE_PICK.
 */
package com.quanoro.mobile.print.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanoro.mobile.print.imagepicker.bean.ImageItem;
import com.quanoro.mobile.print.imagepicker.ui.ImageGridActivity;
import com.quanoro.mobile.print.imagepicker.ui.ImagePreviewActivity;
import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选取及预览照片
 */

public class ImageUtils {


    /**
     * Request code both pick methods pass to startActivityForResult, so callers match results on
     * it.
     */
    public static final int PICTURE_PICK = 1058;

    private final ImagePicker imagePicker;
    /**
     * Created on the first getInstance call; contexts passed to later calls are ignored.
     */
    private static ImageUtils imagePickUtils;

    private ImageUtils(Context context) {
        imagePicker = ImagePicker.getInstance();
        config(context);
    }

    /**
     * Runs only from the constructor, so the crop box is a square as wide as the first context's
     * screen.
     */
    private void config(Context context) {
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(3);                        //选中数量限制
        imagePicker.setCrop(true);                            //进行裁剪
        imagePicker.setFocusWidth(UIHelper.getScreenWidth(context));                 //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(UIHelper.getScreenWidth(context));               //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(800);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);                         //保存文件的高度。单位像素
    }
    /**
     * Returns the same instance on every later call, whatever context is passed.
     */
    public static ImageUtils getInstance(Context context) {
        if (imagePickUtils == null) {
            imagePickUtils = new ImageUtils(context);
        }
        return imagePickUtils;
    }

    /**
     * Returns this for chaining, e.g. getInstance(ctx).config(false,
     * true).pickSinglePhoto(activity) picks one photo with cropping.
     */
    public ImageUtils config(boolean isMulti, boolean isCrop) {
        imagePicker.setCrop(isCrop);
        imagePicker.setMultiMode(isMulti);
        return this;
    }

    public void pickPhoto(Activity activity, int selectLimit) {

        // Forces multi mode on the shared picker; pickSinglePhoto turns it off again.
        imagePicker.setSelectLimit(selectLimit);
        imagePicker.setMultiMode(true);

        Intent intent1 = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent1, PICTURE_PICK);
    }

    /**
     * Turns multi mode off; the limit and the other settings that config or pickPhoto last set
     * still apply.
     */
    public void pickSinglePhoto(Activity activity) {

        imagePicker.setMultiMode(false);
        Intent intent1 = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent1, PICTURE_PICK);

    }

    /**
     * flag is the index of the image shown first; a null or empty list returns without opening
     * anything. For paths [a, b] and flag 1, preview opens on b.
     */
    public void preView(Activity activity,int flag, List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        ArrayList<ImageItem> imageList = new ArrayList<>();
        ImageItem imageItem;
        for(String path : list) {
            imageItem = new ImageItem();
            imageItem.path = path;
            imageList.add(imageItem);
        }
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("selected_image_position", flag); // 当前显示的图片
        intent.putExtra("extra_image_items", imageList); // 显示的图片列表
        intent.putExtra("isOrigin", false);  //是否原图
        intent.putExtra("extra_from_items", true);  //是否从文件选择列表来
        intent.putExtra("flag", -1);
        activity.startActivity(intent);
    }

    /**
     * Wraps one path in a one-element list shown from index 0; a null or empty path does nothing.
     */
    public void preView(Activity activity, String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(path);
        preView(activity, 0, list);
    }

}
