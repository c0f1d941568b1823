/*
 * Extends ModelProvider with get, save and remove by index. Concrete subclasses must implement all
 * six methods.
 */
package com.quanoro.mobile.print.provider;

public abstract class BillModelProvider implements ModelProvider {
    public abstract void getModel(int index, BillDataCallback dataCallback);
    public abstract void saveModel(int index, BillDataCallback dataCallback);
    public abstract void removeModel(int index,BillDataCallback dataCallback);
}
