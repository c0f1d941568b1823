/*
 * Holds one print template's settings and item lists as public fields, so Gson can fill it from
 * JSON, and turns them into a PrintConfig for printing. getPrintConfig maps the integer flags to
 * booleans and looks up line spacing by gridHeight, while copyData gives a copy that shares
 * nothing with the original.
 */
package com.quanoro.mobile.print.bill.ui.bean;

import com.google.gson.Gson;
import com.quanoro.mobile.print.bill.bean.TextAlign;
import com.quanoro.mobile.print.printer.util.PrintPageSizeUtil;
import com.quanoro.mobile.print.utils.MPModelUtils;
import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.ArrayList;

/**
 * 打印模板数据
 */
public class PrintModelData {
    public int PrintType = 1;  // 1-五联连打; 2-五联整合; 3-五联分别打印

    public String Title = "";
    public int Widths = 69;
    public int Height;
    public int fontType = 0;
    public int thick = 0; // 0-普通字体 1-粗体
    public float timeInterval = 5.0f; // 打印间隔时间

    public int HeaderPerPage = 0; //page
    public int TitlePerPage = 0;//page title
    public int FixedBodyRows = 0;// 每页打印x行商品记录
    public int EmptyBodyRows = 0; // 最后一页空白栏位
    public int ShowPrintTime = 1; // 是否显示打印时间 {0-不显示 1-显示}
    public int PageNumberStyle = 0; // 是否显示页码 {0-不显示 1-#/#格式 2-#格式}
    public int ShowTec = 1; //是否显示技术支持

    public boolean printAllSku = true;  // 打印所有sku?

    public int gridHeight = 0; //表格行高

    public ArrayList<ModelItem> ItemList;
    public ArrayList<FieldCaption> bodyChangeArray; // 品项
    public ArrayList<FieldCaption> headerChangeArray; //表头

    public PrintModelData() {

    }

    /**
     * Every public field goes to JSON and back, so the copy shares no lists or items with this
     * object and later changes to either stay apart.
     */
    public PrintModelData copyData() {
        // 通过 JSON 序列化再反序列化实现深拷贝
        String newJson = new Gson().toJson(this);
        PrintModelData printModelData = new Gson().fromJson(newJson, PrintModelData.class);
        return printModelData;
    }

    public String getModelName() {
        return MPModelUtils.getModelTitle(this);
    }

    public PrintConfig getPrintConfig() {
        PrintConfig config = new PrintConfig();
        config.type = this.PrintType;
        config.width = this.Widths;
        config.pageSize = this.Height;
        config.boldText = this.thick == 1 ? true : false;
        config.font = this.fontType;
        config.timeInterval = this.timeInterval;

        config.addHeaderPerPage = this.HeaderPerPage == 1 ? true : false;
        config.addBodyTitlePerPage = this.TitlePerPage == 1 ? true : false;

        // Row, blank-row and page-number settings are copied only for print types other than 1
        // when header or title repeats per page; for example PrintType 2 with HeaderPerPage 1
        // copies them, while PrintType 1 leaves the PrintConfig defaults.
        if (this.PrintType != 1 && (this.HeaderPerPage + this.TitlePerPage) > 0) {
            config.fixedBodyRows = this.FixedBodyRows;
            config.emptyBodyRows = this.EmptyBodyRows;
            config.pageNumberStyle = this.PageNumberStyle;
        }
        config.showPrintTime = this.ShowPrintTime == 1 ? true : false;
        config.showTechnicalSupport = this.ShowTec == 1 ? true : false;
        config.printAllSku = this.printAllSku;
        config.gridHeight = this.gridHeight;
        // gridHeight is used as an array index, so it must stay within the bounds of
        // GRID_LINE_SPACE_ARRAY.
        config.lineSpace = PrintPageSizeUtil.GRID_LINE_SPACE_ARRAY[gridHeight];
        return config;
    }

    public int getTextAlign() {
        if (ItemList != null) {
            // Only the first item with Source 2 decides; left alignment is returned when ItemList
            // is null or holds no such item.
            for (ModelItem item : ItemList) {
                if (item.Source == 2) { //  模板文本控件.
                    return item.textAlign;
                }
            }
        }
        return TextAlign.TEXT_ALIGN_LEFT;
    }

    /**
     * Only Title and the item list's contents are cleared; the list object and all other settings
     * are kept.
     */
    public void reset() {
        this.Title = "";
        if (ItemList != null) {
            ItemList.clear();
        }
    }
}
