/*
 * Maps the three alignment codes to a Chinese label and to an Android Gravity value.
 */
package com.quanoro.mobile.print.bill.bean;

import android.view.Gravity;

public class TextAlign {
    public static int TEXT_ALIGN_LEFT = 0;
    public static int TEXT_ALIGN_CENTER = 1;
    public static int TEXT_ALIGN_RIGHT = 2;

    /**
     * Any value other than right or center gets the left label, including values out of range.
     */
    public static String getAlignText(int align){
        if(align == TEXT_ALIGN_RIGHT){
            return "居右";
        }else if(align == TEXT_ALIGN_CENTER){
            return "居中";
        }
        return "居左";
    }

    /**
     * Right gives END with vertical centering, and center gives CENTER. Left or any unknown value
     * gives only CENTER_VERTICAL, leaving horizontal placement at the start.
     */
    public static int getGravityByAlign(int align){
        if(align == TEXT_ALIGN_RIGHT){
            return Gravity.END|Gravity.CENTER_VERTICAL;
        }else if(align == TEXT_ALIGN_CENTER){
            return Gravity.CENTER;
        }
        return Gravity.CENTER_VERTICAL;
    }
}
