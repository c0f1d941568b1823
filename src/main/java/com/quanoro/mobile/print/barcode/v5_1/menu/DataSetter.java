/*
 * Receives menu results. Every method is an empty body, so callers override only the callbacks
 * they need.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import java.util.ArrayList;

public class DataSetter {

    public void onDataSet(int position, String data){}

    public void onDataSet(ArrayList<Integer> position){}

    public void onTitleClick(){}
}
