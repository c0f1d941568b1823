/*
 * Holds one element of a label template: what to print (field, title, image, code type, print
 * type) and where, as x, y, width and height. copyData returns a new element with only those four
 * geometry values multiplied by the scale. All other fields, font included, are copied unchanged.
 */
package com.quanoro.mobile.print.barcode.bean;

public class BData {
    public String field;
    public String title;
    public int type;
    public int font;
    public boolean isPrintTitle = true;
    public String image;
    public String remark;
    public float x = 0;
    public float y = 0;
    public float width;
    public float height;
    public String codeType = "128";
    public int printType = 0; //0空 1条形码 2二维码

    /**
     * With scale 2, an element at x 10 with width 50 becomes x 20 with width 100.
     */
    public BData copyData(float scale) {
        BData data = new BData();
        data.field = this.field;
        data.title = this.title;
        data.type = this.type;
        data.font = this.font;
        data.isPrintTitle = this.isPrintTitle;
        data.image = this.image;
        data.remark = this.remark;
        data.x = this.x * scale;
        data.y = this.y * scale;
        data.width = this.width * scale;
        data.height = this.height * scale;
        data.codeType = this.codeType;
        data.printType = this.printType;
        return data;
    }
}
