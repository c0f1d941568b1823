/*
 * Host check of whether the guide for a key shows, and a way to record it.
 */
package com.quanoro.mobile.print.provider;

public abstract class ConditionProvider {
    public abstract boolean showGuide(String key);
    public abstract void saveGuide(String key);
}
