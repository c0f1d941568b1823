/*
 * Holds one process-wide set of image picker options, created on the first getInstance call and
 * shared by every caller, so a setter changes what later readers see. Only selectLimit and
 * multiMode can be read back here; ImageGridActivity reads both when a pick returns.
 */
package com.quanoro.mobile.print.imagepicker;

/**
 * 功能：图片选择器的共享设置，由ImageUtils配置，ImageGridActivity读取
 */

public class ImagePicker {

    private static ImagePicker mInstance;

    private boolean showCamera = true;      //显示拍照按钮
    private boolean saveRectangle = false;  //是否按矩形区域保存
    private int selectLimit = 9;            //选中数量限制
    private boolean crop = true;            //进行裁剪
    private int focusWidth = 280;           //裁剪框的宽度
    private int focusHeight = 280;          //裁剪框的高度
    private int outPutX = 800;              //保存文件的宽度
    private int outPutY = 800;              //保存文件的高度
    private boolean multiMode = true;       //多选

    private ImagePicker() {
    }

    /**
     * Null is checked outside the lock for the common path and again inside it, so two threads
     * racing on first use still create only one instance.
     */
    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /**
     * In multi mode, ImageGridActivity reads this as the most images to keep from one pick; a
     * value of 0 or less keeps none, and that pick is then reported as cancelled.
     */
    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /**
     * When this is false, ImageGridActivity asks the system picker for a single image and keeps
     * only the first one returned.
     */
    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }
}
