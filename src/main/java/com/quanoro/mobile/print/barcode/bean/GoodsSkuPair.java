/*
 * Holds a goods id, price id, SKU id and price; the two-argument constructor leaves PriceID at 0
 * and Price at 0.0.
 */
package com.quanoro.mobile.print.barcode.bean;

/**
 * 单品前三id
 */
public class GoodsSkuPair {
    public int GoodsID;
    public int PriceID;
    public int SkuID;
    public double Price;

    public GoodsSkuPair() {}

    public GoodsSkuPair(int goodsID, int skuID) {
        this.GoodsID = goodsID;
        this.SkuID = skuID;
    }
}
