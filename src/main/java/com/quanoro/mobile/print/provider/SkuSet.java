/*
 * Plain holder for one multi-spec field: its key, its caption and an int used value.
 */
package com.quanoro.mobile.print.provider;

/**
 * 多规格字段集合
 */
public class SkuSet {
    private String skukey;
    private String caption;
    private int used;

    public SkuSet() {
    }

    /**
     * Copies all three fields from the given instance; a null argument throws
     * NullPointerException.
     */
    public SkuSet(SkuSet skuSet) {
        this.used = skuSet.used;
        this.skukey = skuSet.skukey;
        this.caption = skuSet.caption;
    }

    /**
     * Caption-only entry: the key becomes an empty string rather than null, and used stays 0.
     */
    public SkuSet(String caption) {
        this.skukey = "";
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getSkukey() {
        return skukey;
    }

    public int getUsed() {
        return used;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSkukey(String skukey) {
        this.skukey = skukey;
    }

    public void setUsed(int used) {
        this.used = used;
    }


}
