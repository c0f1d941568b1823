/*
 * Holds three int colours for the print screen: background, bar and bar text. Each starts at 0,
 * and callers see 0 until the matching setter runs.
 */
package com.quanoro.mobile.print.provider;

/*
* 打印界面的颜色配置
* */
public class UIProvider {
    private int bgColor = 0;

    private int barColor = 0;
    private int barTextColor = 0;

    public int getBarColor() {
        return barColor;
    }

    public int getBarTextColor() {
        return barTextColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarTextColor(int barTextColor) {
        this.barTextColor = barTextColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
