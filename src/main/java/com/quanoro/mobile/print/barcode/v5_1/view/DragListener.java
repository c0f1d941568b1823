/*
 * Receives a drag's start, each move with the moved item and its edges, and the drag's end.
 */
package com.quanoro.mobile.print.barcode.v5_1.view;

public interface DragListener {

    void onDragStart();

    void onDragging(Draggerable draggerable, int left, int top, int right, int bottom);

    void onDragStop(int left, int top, int right, int bottom);

}
