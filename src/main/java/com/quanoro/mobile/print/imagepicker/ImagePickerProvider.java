package com.quanoro.mobile.print.imagepicker;

import androidx.core.content.FileProvider;

/**
 * 功能：图片选择器
 */

public class ImagePickerProvider extends FileProvider {
}
