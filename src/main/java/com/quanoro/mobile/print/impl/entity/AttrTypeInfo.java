/*
 * Plain data holder for one attribute type, filled by Gson from a JSON list.
 */
package com.quanoro.mobile.print.impl.entity;

public class AttrTypeInfo {
    public int attrtype;

    public int attrtypeid;
    public String attrtypename;
}
