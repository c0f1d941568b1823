package com.quanoro.mobile.print.imagepicker;

import d.f.e.c_2;

/**
 * 功能：图片选择器
 */

public class ImagePickerProvider extends c_2 {
}
