/*
 * Holds one sub-table field definition, with its name, caption, prefix, the field it follows and
 * an optional group name. Identity depends only on the field name. For example, new
 * SubFields("qty") equals new SubFields("qty", "Qty", "p", "x"), so a HashSet keeps just one of
 * them.
 */
package com.quanoro.mobile.print.provider;

import android.text.TextUtils;

/**
 * 子表需要相加的子字段
 */
public class SubFields {
    private String field;
    private String caption;
    private String fieldPrefix;
    private String afterOfField;
    private String groupName;

    public SubFields() {
    }


    public SubFields(String subField) {
        this.field = subField;
    }

    public SubFields(String field, String caption, String fieldPrefix, String afterOfField) {
        this.field = field;
        this.caption = caption;
        this.fieldPrefix = fieldPrefix;
        this.afterOfField = afterOfField;
    }


    /**
     * Compares with TextUtils.equals, so two instances with a null field are equal, and a null
     * field never equals a non-null one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SubFields) {
            SubFields s = (SubFields) o;
            return TextUtils.equals(s.field, this.field);
        }
        return false;
    }

    /**
     * Hashes the field alone to match equals, with 0 for a null field so null-field instances
     * share a bucket.
     */
    @Override
    public int hashCode() {
        return field == null ? 0 : field.hashCode();
    }

    public String getAfterOfField() {
        return afterOfField;
    }


    public String getCaption() {
        return caption;
    }

    public String getField() {
        return field;
    }

    public String getFieldPrefix() {
        return fieldPrefix;
    }

    public String getGroupName() {
        return groupName;
    }


    public void setAfterOfField(String afterOfField) {
        this.afterOfField = afterOfField;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }


    public void setField(String field) {
        this.field = field;
    }

    public void setFieldPrefix(String fieldPrefix) {
        this.fieldPrefix = fieldPrefix;
    }

    /**
     * The group name can only be set here; no constructor takes it.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
