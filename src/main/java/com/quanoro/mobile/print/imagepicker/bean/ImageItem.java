/*
 * A Serializable holder for one picked image's file path, passed in Intent extras.
 */
package com.quanoro.mobile.print.imagepicker.bean;

import java.io.Serializable;

/**
 * 功能：选中的图片，path为本地文件路径
 */

public class ImageItem implements Serializable {
    public String path;
}
