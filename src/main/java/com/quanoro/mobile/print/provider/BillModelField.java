/*
 * Wraps the list of SubFields. The list stays null until setSubFieldList is called.
 */
package com.quanoro.mobile.print.provider;

import java.util.ArrayList;

public class BillModelField {
    private ArrayList<SubFields> subFieldList;

    public ArrayList<SubFields> getSubFieldList() {
        return subFieldList;
    }

    public void setSubFieldList(ArrayList<SubFields> subFieldList) {
        this.subFieldList = subFieldList;
    }
}
