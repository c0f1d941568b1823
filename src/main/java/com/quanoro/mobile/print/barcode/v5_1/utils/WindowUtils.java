/*
 * Positions a PopupWindow against an anchor view using the anchor's on-screen position, then makes
 * it focusable. The align code picks one of four placements: a plain drop-down, above the anchor,
 * to its right, or to its left. The popup's content is measured first because only the left
 * placement needs its width. Any other align code shows nothing but still updates the popup.
 */
package com.quanoro.mobile.print.barcode.v5_1.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class WindowUtils {
    //显示PopupWindow
    public static void showPop(View padding, PopupWindow pop, int padding_bottom, int align, int offsetX, int offsetY) {
        // Filled with the anchor's screen x and y. showAtLocation with NO_GRAVITY takes screen
        // coordinates, so these values can be used directly.
        int[] location = new int[2];
        padding.getLocationOnScreen(location);
        View contentView = pop.getContentView();
        // A zero measure spec is UNSPECIFIED, so the content reports its natural width even before
        // the popup has ever been shown.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();

        switch (align) {
            case 1:
                pop.showAsDropDown(padding, offsetX, offsetY);
                break;
            case 0:
                // Shifts the popup up from the anchor's top by padding_bottom plus offsetY. For
                // example, an anchor top of 800 with padding_bottom 300 and offsetY 10 gives y =
                // 490.
                pop.showAtLocation(padding, Gravity.NO_GRAVITY, location[0] + offsetX, location[1] - padding_bottom - offsetY);
                break;
            case 3:
                // Starts at the anchor's right edge. Only offsetY is applied in this placement.
                pop.showAtLocation(padding, Gravity.NO_GRAVITY, location[0] + padding.getWidth(), location[1] + offsetY);
                break;
            case 2:
                // Subtracting the measured content width ends the popup at the anchor's left edge.
                // For example, an anchor x of 400 and a width of 150 give x = 250.
                pop.showAtLocation(padding, Gravity.NO_GRAVITY, location[0] - width, location[1] + offsetY);
                break;
            default:
                break;
        }
        // The popup is already showing, so update() is needed to apply the new focusable flag to
        // the live window.
        pop.setFocusable(true);
        pop.update();
    }
}
