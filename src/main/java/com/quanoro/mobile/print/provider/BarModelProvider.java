/*
 * Host-implemented barcode template services: fetching printable templates, saving one, pricing
 * goods and SKU pairs, loading cloud images, listing fields and collecting goods data. Callback
 * methods report results through BarDataCallback's overloads. The only concrete state is whether
 * templates may use images, which is true until setCloudImageEnable changes it.
 */
package com.quanoro.mobile.print.provider;

import com.quanoro.mobile.print.barcode.bean.BPrintData;
import com.quanoro.mobile.print.barcode.bean.BPrintGoodsBean;
import com.quanoro.mobile.print.barcode.bean.FieldBean;
import com.quanoro.mobile.print.barcode.bean.GoodsSkuPair;

import java.util.ArrayList;

/**
 * 包括设置获取条码模板等
 * 接口回调方式，需要实现接口得到回调参数
 */

public abstract class BarModelProvider {
    //打印界面获取可打印模板
    public abstract void getBarcodeModel(BarDataCallback dataCallback);
    //保存条码模板
    public abstract void saveModel(BPrintData printData, BarDataCallback dataCallback);
    //获取售价
    public abstract void getPrice(ArrayList<GoodsSkuPair> goodsSkuPairs,BarDataCallback barDataCallback);
    //获取云端图片
    public abstract void getCloudImage(final BarDataCallback barDataCallback);
    //获取字段列表
    public abstract ArrayList<FieldBean> getFieldList();
    //收集商品数据
    public abstract void collectData(final BPrintGoodsBean barPrintData, final String barcodeType);
    /**
     * 模板中是否支持图片
     * */
    private boolean cloudImageEnable = true;

    public boolean isCloudImageEnable() {
        return cloudImageEnable;
    }

    public void setCloudImageEnable(boolean cloudImageEnable) {
        this.cloudImageEnable = cloudImageEnable;
    }
}
