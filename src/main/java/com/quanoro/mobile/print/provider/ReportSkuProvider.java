/*
 * SKU provider for reports: subclasses give the SKU field and key captions, while isSkuField
 * answers false for every field by default.
 */
package com.quanoro.mobile.print.provider;

/**
 * 报表sku提供者
 */
public abstract class ReportSkuProvider extends SkuProvider {
    /**
     * 根据sku字段值查询sku名称
     */
    @Override
    public abstract String getSkuCaption(String key);

    /**
     * 报表sku字段
     */
    public abstract String getSkuField();

    /**
     * 是否sku字段
     */
    public boolean isSkuField(String field) {
        return false;
    }
}
