/*
 * Holds the settings for a menu shown by BottomMenus or PopMenus: title, data list, text and
 * colour getters, result callback, selection, and mode flags. Each setter returns the same
 * instance for chaining. The adapters read these values when they bind rows and handle clicks, so
 * changes made after setData can affect later binds.
 */
package com.quanoro.mobile.print.barcode.v5_1.menu;

import com.quanoro.mobile.print.barcode.v5_1.menu.dropmenu.TextColorGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomMenu {

    private CharSequence charSequenceTitle; //标题
    private String title; //标题

    private TextColorGetter textColorGetter;
    private SpanDataGetter spanDataGetter;
    private DataGetter dataGetter;
    /**
     * Used only for the row count and getItem; the row text comes from DataGetter or
     * SpanDataGetter.
     */
    private List<?> dataList;
    private int titleDrawable;
    private DataSetter dataSetter;
    /**
     * In single mode a row tap reports the row and closes the menu; otherwise BottomMenus shows
     * Cancel and Confirm buttons.
     */
    private boolean singleMode = true; //是否单选模式
    /**
     * When true, BottomMenus turns the confirm button into a clear button that reports position -1
     * with an empty string.
     */
    private boolean showClear = false; //是否显示清除button

    public boolean isShowCheckButton() {
        return showCheckButton;
    }

    private boolean showCheckButton = false; //是否显示勾选button

    /**
     * Row positions, not values. The adapters add and remove entries in this same list when check
     * buttons are toggled.
     */
    private ArrayList<Integer> selectedList;

    public TextColorGetter getTextColorGetter() {
        return textColorGetter;
    }

    public SpanDataGetter getSpanDataGetter() {
        return spanDataGetter;
    }

    public DataGetter getDataGetter() {
        return dataGetter;
    }

    public List<?> getDataList() {
        return dataList;
    }

    public DataSetter getDataSetter() {
        return dataSetter;
    }

    public ArrayList<Integer> getSelectedList() {
        return selectedList;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public boolean isShowClear() {
        return showClear;
    }

    public CharSequence getTitle() {
        // A CharSequence title set through the CharSequence overload takes priority over the
        // String one.
        return charSequenceTitle == null ? title : charSequenceTitle;
    }

    public int getTitleDrawable() {
        return titleDrawable;
    }

    public BottomMenu setTextColorGetter(TextColorGetter textColorGetter) {
        this.textColorGetter = textColorGetter;
        return this;
    }

    public BottomMenu setSpanDataGetter(SpanDataGetter spanDataGetter) {
        this.spanDataGetter = spanDataGetter;
        return this;
    }

    public BottomMenu setDataGetter(DataGetter dataGetter) {
        this.dataGetter = dataGetter;
        return this;
    }

    public BottomMenu setDataList(List<?> dataList) {
        this.dataList = dataList;
        return this;
    }

    /**
     * Copies the array into a new list. The unchecked cast holds because the field was just
     * assigned that new ArrayList.
     */
    public BottomMenu setDataList(String[] arrayList) {
        this.dataList = new ArrayList<>();
        Collections.addAll((ArrayList<String>) this.dataList, arrayList);
        return this;
    }

    public BottomMenu setDataSetter(DataSetter dataSetter) {
        this.dataSetter = dataSetter;
        return this;
    }

    /**
     * Kept by reference, so check toggles in the menu change the caller's own list.
     */
    public BottomMenu setSelectedList(ArrayList<Integer> selectedList) {
        this.selectedList = selectedList;
        return this;
    }

    /**
     * With no arguments this gives an empty selection rather than null.
     */
    public BottomMenu setSelectedList(Integer... selectedList) {
        this.selectedList = new ArrayList<>();
        Collections.addAll(this.selectedList, selectedList);
        return this;
    }

    public BottomMenu setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        return this;
    }

    public BottomMenu setShowClear(boolean showClear) {
        this.showClear = showClear;
        return this;
    }

    public BottomMenu setShowCheckButton(boolean showCheckButton) {
        this.showCheckButton = showCheckButton;
        return this;
    }

    /**
     * Java picks the more specific String overload for String arguments, so only other
     * CharSequence types, such as spans, end up here.
     */
    public BottomMenu setTitle(CharSequence charSequenceTitle) {
        this.charSequenceTitle = charSequenceTitle;
        return this;
    }

    public BottomMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomMenu setTitleDrawable(int titleDrawable) {
        this.titleDrawable = titleDrawable;
        return this;
    }
}
