/*
 * Splits one order's print data into pages that each fit the printable height. setOrderPrintData
 * deep-copies the data and builds the pages at once, so printPageSizeUtil and printConfig must be
 * set before it. Each page starts from the page height minus reserved header, title, footer and
 * time or page-number space. PrintPageSizeUtil then fills that space with body rows and, once the
 * rows are used up, with footers. The fields bodyList and footers alias the copy's lists, and
 * getPrintPageDataList stops only when those lists have been emptied by the size helpers.
 */
package com.quanoro.mobile.print.printer.util;

import com.google.gson.Gson;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.printer.order.PageHeightBean;
import com.quanoro.mobile.print.utils.PrintConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintByPageUtil {

    public PrintPageSizeUtil printPageSizeUtil;
    private OrderPrintData srcPrintData;
    private ArrayList<OrderPrintData> printPageDataList;
    private List<Headers> footers;
    private List<HashMap<String, String>> bodyList;
    private PrintConfig printConfig;

    private PageHeightBean getBodyList(float height) {
        return printPageSizeUtil.getPageBodyList(srcPrintData, height);
    }

    private FooterBean getFooters(float height) {
        return printPageSizeUtil.getPageFooterList(footers, height);
    }

    public ArrayList<OrderPrintData> getPrintPageDataList() {
        // Pages are built once and cached, and later calls return the same list. If addDataFinish
        // is already true, for example when the body has no columns, the list stays empty.
        if (printPageDataList == null) {
            printPageDataList = new ArrayList<>();
            while (!addDataFinish()) {
                printPageDataList.add(getPageData(printPageDataList.size()));
            }
        }
        return printPageDataList;
    }

    private OrderPrintData getPageData(int pageIndex) {
        OrderPrintData orderPrintData = new OrderPrintData();

        // Example with addHeaderPerPage and addBodyTitlePerPage off and print time on. A page
        // height of 297 with header 40 and title 10 leaves 297 - 40 - 10 - 8.46 = 238.54 on page
        // 0, and 297 - 8.46 = 288.54 on later pages.
        float height = printPageSizeUtil.getPageHeight();

        if (pageIndex == 0) {
            //首页，可以放header，bodyTitle
            height -= printPageSizeUtil.getHeaderHeight();
            height -= printPageSizeUtil.getBodyTitleHeight();
            if (printConfig.addHeaderPerPage) {
                height -= printPageSizeUtil.getFooterHeight();
            }
        } else {
            if (printConfig.addHeaderPerPage) {
                height -= printPageSizeUtil.getHeaderHeight() + printPageSizeUtil.getFooterHeight();
            } else if (printConfig.addBodyTitlePerPage) {
                height -= printPageSizeUtil.getBodyTitleHeight();
            }
        }
        if (printConfig.showPrintTime || printConfig.pageNumberStyle > 0) {
            //打印时间或者页码,至少需要预留一行空间
            height -= 8.46f;
        }

        PageHeightBean pageHeightBean = getBodyList(height);
        orderPrintData.bodyList = pageHeightBean.dataList;
        List<Headers> footerList;
        // In per-page header mode every page repeats the full footer list, and footers never has
        // to be emptied.
        if (printConfig.addHeaderPerPage) {
            //每页都有header
            footerList = srcPrintData.footerList;
        } else {
            //表体未放完时本页不放表尾
            if (srcPrintData.bodyList.size() != 0) {
                return orderPrintData;
            }
            //剩余空间大小
            FooterBean footerBean = getFooters(height - pageHeightBean.height);
            // Footers get only the space left after this page's rows. Any that do not fit stay in
            // footers and continue on the next page, which is why addDataFinish also checks
            // footers.
            footerList = footerBean.headers;
        }
        orderPrintData.footerList = footerList;
        return orderPrintData;
    }

    private boolean addDataFinish() {
        // With no body or no columns there is nothing to lay out, so paging counts as finished.
        Bodys bodys = srcPrintData.bodys;
        if (bodys == null || bodys.columns == null) {
            return true;
        }

        if (printConfig.addHeaderPerPage) {
            //每页打印表头模式
            return bodyList.size() == 0;
        }
        // Outside per-page header mode, footers are placed after the rows, so both lists must be
        // empty before paging stops.
        return !(bodyList.size() != 0 || footers.size() != 0);
    }

    public void setOrderPrintData(OrderPrintData srcPrintData) {
        // 通过序列化再反序列化得到一份深拷贝
        Gson gson = new Gson();
        String s = gson.toJson(srcPrintData);
        // Paging works on the copied lists, which leaves the caller's OrderPrintData as it was
        // passed in.
        this.srcPrintData = new Gson().fromJson(s, OrderPrintData.class);
        this.footers = this.srcPrintData.footerList;
        this.bodyList = this.srcPrintData.bodyList;
        getPrintPageDataList();
    }

    public void setPrintConfig(PrintConfig printConfig) {
        this.printConfig = printConfig;
    }

    /**
     * Result of fitting footers: headers holds the footers placed on the page. Only headers is
     * read in this class.
     */
    public static class FooterBean {
        public float height;
        public List<Headers> headers;
    }
}
