/*
 * Holds a whole label template: its paper size in a BTruthfulnessDict, a version, its own width
 * and height, and the list of BData elements. copyData builds a copy in which only the elements
 * are scaled.
 */
package com.quanoro.mobile.print.barcode.bean;

import java.util.ArrayList;

public class BPrintData {
    public BTruthfulnessDict truthfulnessDict;
    public int version;
    public ArrayList<BData> data;
    public float width;
    public float height;

    public BPrintData() {
    }
    
    /**
     * Sets the dict and an empty element list, but leaves the width and height fields at 0.
     */
    public BPrintData(float width, float height) {
        truthfulnessDict = new BTruthfulnessDict(width, height);
        data = new ArrayList<>();
    }

    public BPrintData copyData(float scale) {
        BPrintData printData = new BPrintData();
        // The paper size, spacing, width and height are copied unscaled. Both the dict and the
        // element list must be non-null, which the no-argument constructor does not guarantee.
        BTruthfulnessDict dict = new BTruthfulnessDict(truthfulnessDict.width, truthfulnessDict.height);
        dict.space = truthfulnessDict.space;
        printData.truthfulnessDict = dict;
        printData.version = this.version;
        printData.width = this.width;
        printData.height = this.height;

        ArrayList<BData> data = new ArrayList<>();
        for (BData item : this.data) {
            data.add(item.copyData(scale));
        }
        printData.data = data;
        return printData;
    }
}
