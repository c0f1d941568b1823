/*
 * Host lookup that turns an attribute type id into its name.
 */
package com.quanoro.mobile.print.provider;

public abstract class AttrProvider {
    public abstract String getAttrtypeName(int attrtypeId);
}
