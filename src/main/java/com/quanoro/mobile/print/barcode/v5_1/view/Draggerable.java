/*
 * Exposes an item's four edges for alignment checks and accepts the listener that will hear its
 * drag events.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

/**
 * ===============================
 * DESC:标签中所有的可拖拽View需要实现此类 标识为可拖拽View
 */

public interface Draggerable {

    void onAttach(int x, int y);

    void setDragListener(DragListener dragListener);

    int getLeft();

    int getTop();

    int getRight();

    int getBottom();

}
