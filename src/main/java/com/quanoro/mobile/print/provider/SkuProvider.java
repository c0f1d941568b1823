/*
 * Abstract base for multi-spec (SKU) lookups. Subclasses supply the SKU set, per-goods SKU rows,
 * captions and group ids. Two flags, set through setters and false by default, report whether SKU
 * data is available and whether it is displayable.
 */
package com.quanoro.mobile.print.provider;

import java.util.HashMap;
import java.util.List;

/**
 * 多规格提供者抽象类
 */
public abstract class SkuProvider {
    protected boolean skuAvailable;

    protected boolean skuDisplayAvailable;


    public abstract List<SkuSet> getSkuSet();

    public abstract List<HashMap<String, String>> getGoodsSkus(String goodsId, String gpuval);

    /**
     * 根据Skukey查询多规格名称
     */
    public abstract String getSkuCaption(String skukey);

    /**
     * 获取多规格gpuid,
     *
     * @param index  多规格下标
     */
    public abstract int getGrpId(String skuKey, int index);

    /**
     * Does nothing here, so the map is left as passed unless a subclass overrides this.
     */
    public void getmUnitData(HashMap<String, String> data) {
    }

    public boolean isSkuAvailable() {
        return skuAvailable;
    }

    public boolean isSkuDispalyAvailable() {
        return skuDisplayAvailable;
    }

    public void setSkuAvailable(boolean skuAvailable) {
        this.skuAvailable = skuAvailable;
    }

    public void setSkuDisplayAvailable(boolean skuDispalyAvailable) {
        this.skuDisplayAvailable = skuDispalyAvailable;
    }
}
