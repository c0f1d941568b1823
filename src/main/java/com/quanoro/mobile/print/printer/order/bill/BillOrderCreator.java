/*
 * Builds the list of printer command bytes for a bill receipt from an OrderPrintData. It appends
 * printer commands from printOrder, and text lines formatted by BillOrderCreatorFactory, into the
 * shared printContent list. Callers set the printer order first, then the config (which fixes the
 * line width and creates the factory), then the data, and only then call createPrintData.
 * createPrintData writes setup commands, lays out header, body and footer, splitting the body into
 * pages by heights from PrintPageSizeUtil according to the per-page header, body-title and
 * page-number settings, and then appends trailing lines, a feed and a cut. pageIndex and
 * lastBodyTitleMap carry state between pages, so later pages can repeat group captions and choose
 * which grid lines to draw.
 */
package com.quanoro.mobile.print.printer.order.bill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.MPPrintManager;
import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.ui.PrintBaseActivity;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.printer.order.BaseOrderCreator;
import com.quanoro.mobile.print.printer.order.BasePrintOrder;
import com.quanoro.mobile.print.printer.order.PageHeightBean;
import com.quanoro.mobile.print.printer.util.PrintByPageUtil;
import com.quanoro.mobile.print.printer.util.PrintPageSizeUtil;
import com.quanoro.mobile.print.provider.BillPrintProvider;
import com.quanoro.mobile.print.provider.PrintProvider;
import com.quanoro.mobile.print.utils.BluetoothPrintCharacter;
import com.quanoro.mobile.print.utils.ByteUtils;
import com.quanoro.mobile.print.utils.DialogUtil;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.PrinterFactory;
import com.quanoro.mobile.print.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillOrderCreator extends BaseOrderCreator {

    /**
     * Used for the error dialog, for the loading flag on PrintBaseActivity, and for the
     * dp-to-pixel conversion in setRemarks.
     */
    private final Context context;
    /**
     * Copy made in setPrintData through a Gson round trip, so the layout steps work on their own
     * object rather than the caller's.
     */
    private OrderPrintData srcPrintData;
    /**
     * 保存上一页最后一组
     */
    private final HashMap<String, String> lastBodyTitleMap = new HashMap<>();
    /**
     * 单行字符个数
     */
    private int lineByteSize = 32;
    /**
     * 字符实际占用的字节率
     */
    private float charactMultiper = 2;
    /**
     * 当前打印的页码,从0开始
     */
    private int pageIndex = 0;

    /**
     * Created anew in each createPrintData call from the current config, print order and data; it
     * supplies every height used to slice the body into pages.
     */
    private PrintPageSizeUtil printPageSizeUtil;

    /**
     * Created in setPrintConfig from the line width and character multiple. setPrintData and every
     * text-adding method depend on it, so setPrintConfig must run before them.
     */
    private BillOrderCreatorFactory billOrderCreatorFactory;
    /**
     * 打印设置
     */
    private PrintConfig printConfig;

    /**
     * Bound to the main looper so the dialog is shown on the UI thread wherever createPrintData
     * runs. Message 0 is the only one handled; it is sent when headers and footers leave no room
     * for body rows.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DialogUtil.showTipsDialog(context, "打印模板设置错误, 您的表头或者表尾内容太多,或者没有表体数据, 请取消每页添加表头表尾重试", "", "确定", new DialogUtil.DialogListener() {
                    @Override
                    public void onSure() {
                        super.onSure();
                        // Closing the dialog clears the loading state only when the context is a
                        // PrintBaseActivity.
                        if (context instanceof PrintBaseActivity) {
                            ((PrintBaseActivity) context).setLoading(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * printOrder is not set here, so setPrintOrder must be called before setPrintConfig, which
     * calls printOrder.setWidth.
     */
    public BillOrderCreator(Context context, int printType) {
        this.context = context;
        this.printType = printType;
        printContent = new ArrayList<>();
    }

    private void addBlankLine() {
        addBlankLine(false, 1);
    }


    /**
     * Does nothing for zero or negative counts. isfeedLine is passed to the factory, and true
     * reaches it only for the closing lines written by addEndData.
     */
    private void addBlankLine(boolean isfeedLine, int num) {
        if (num <= 0) return;
        addText(billOrderCreatorFactory.addBlankLine(isfeedLine, num));
    }

    //添加报表数据
    private void addBodyData(List<HashMap<String, String>> printDataList, int emptyBodyNum, boolean isLastPage) {
        //添加表体数据
        Bodys bodys = srcPrintData.bodys;
        // Writes one page's body rows. A separator line goes before the body on the first page, or
        // on every page when headers repeat, only when neither the body nor the last header block
        // uses grid borders.
        if (bodys != null) {
            if (pageIndex == 0 || printConfig.addHeaderPerPage) {
                //首页,追加打印
                if (srcPrintData.headerList != null && srcPrintData.headerList.size() > 0) {
                    if (!bodys.useGrid && !srcPrintData.headerList.get(srcPrintData.headerList.size() - 1).useGrid) {
                        addSplitLine();
                    }
                }
            }

            // A grid body on later pages without a repeated title gets only a type-0 grid line
            // before its rows; otherwise setColumnsUesGrid draws the framed title. A non-grid body
            // prints its title only on the first page, or on every page when titles repeat.
            if (bodys.useGrid) {
                if (pageIndex != 0 && !printConfig.addBodyTitlePerPage) {
                    addGrid(srcPrintData.bodys.columns, 0);
                } else {
                    setColumnsUesGrid(srcPrintData, printDataList);
                }
                setBodyUseGrid(srcPrintData.bodys, printDataList, isLastPage);
            } else {
                if (pageIndex == 0 || printConfig.addBodyTitlePerPage) {
                    setColumns(srcPrintData.bodys);
                }
                setBody(srcPrintData.bodys, printDataList);
            }
        } else {
            //表体不存在时,补空行
            if (emptyBodyNum > 0) {
                // With no body, emptyBodyNum blank lines fill the space the body would take.
                addBlankLine(false, emptyBodyNum);
            }
        }
    }

    private void addEndBlank() {
        printContent.add(printOrder.printEndLine());
    }

    /**
     * Trailing blank lines come from the BillPrintProvider when one is installed, otherwise 2, and
     * config type 2 with any width but 33 drops them to 0. With technical support shown, the
     * description is printed through setTitle and followed by those lines. setTitle returns early
     * on an empty description, so no blank lines are added in that case. The end-line command is
     * appended in every case.
     */
    private void addEndData() {
        int blankNum;
        //末尾空行数
        PrintProvider printProvider = MPPrintManager.getPrintManager().getPrintProvider();
        if (printProvider instanceof BillPrintProvider) {
            BillPrintProvider billPrintProvider = (BillPrintProvider) printProvider;
            blankNum = billPrintProvider.getEndBlankLines();
        } else {
            blankNum = 2;
        }
        //类型为2且宽度不为33时不留末尾空行
        if (printConfig.type == 2 && printConfig.width != 33) {
            blankNum = 0;
        }
        if (printConfig.showTechnicalSupport) {
            setTitle(srcPrintData.description, false, blankNum, true);
        } else {
            addBlankLine(true, blankNum);
        }
        addEndBlank();
    }

    private void addFeedLines() {
        printContent.add(printOrder.feed());
    }

    /**
     * This overload serves page-split printing, where each page carries its own footer list; the
     * other overload prints srcPrintData.footerList. isLast decides whether footer blocks linked
     * to the body are printed.
     */
    private void addFooterData(List<Headers> headers, boolean isLast) {
        setHeaders(headers, true, isLast);
        if (printPageSizeUtil.addFooterSplit()) {
            addSplitLine();
        }
    }

    private void addFooterData(boolean isLast) {
        setHeaders(srcPrintData.footerList, true, isLast);
        if (printPageSizeUtil.addFooterSplit()) {
            addSplitLine();
        }
    }

    /**
     * Callers pass type 0 before a block, type 1 between body rows or after the title row, and
     * type 2 after the last block.
     */
    private void addGrid(List<Column> columns, int type) {
        addText(billOrderCreatorFactory.addGrid(columns, type));
    }

    /**
     * Draws the line between a block and a following block with different columns, giving the
     * factory both column lists.
     */
    private void addGrid(List<Column> columns, ArrayList<Column> nextColumns) {
        addText(billOrderCreatorFactory.addGrid(columns, nextColumns));
    }

    /**
     * is_first becomes setHeaders' isLast flag, so header blocks linked to the body print only on
     * the first page. Line spacing and alignment 0 are set at the start of every page's header.
     */
    private void addHeaderData(boolean is_first) {
        //设置默认的行间距
        setDefaultLineSpace();
        setAlign(0);
        addStartBlank();
        setTitle(srcPrintData.title, true, 1, false);
        setHeaders(srcPrintData.headerList, false, is_first);
    }

    /**
     * At width 33 images are skipped. Every printed image is followed by the cancel-bitmap
     * command.
     */
    private void addImage(Bitmap bitmap, int gravity) {
        if (lineByteSize == 33) {
            //宽度为33时不打印图片
            return;
        }
        printContent.addAll(printOrder.printBitmap(bitmap, gravity));
        printContent.add(printOrder.cancelBitmapMode());
    }

    /**
     * Used for lines the caller has already padded or styled, such as remark text and custom
     * titles.
     */
    private void addLineText(String printText) {
        addText(billOrderCreatorFactory.addLineText(printText));
    }

    //添加完成订单打印数据
    private void addPrintData() {
        // Resets paging. The padding row count from getFixedEmptyBodys is handed to the factory
        // with bodyList before any page is sliced.
        pageIndex = 0;
        int emptyBodyNum = 0;
        if (srcPrintData.bodys != null) {
            emptyBodyNum = printPageSizeUtil.getFixedEmptyBodys();
            BillOrderCreatorFactory.addEmptyBody(srcPrintData.bodyList, srcPrintData.bodys.columns, emptyBodyNum);
        }
        float currentPageHeight;
        // Four layouts follow. The first repeats headers and footers on every page. The second
        // repeats the body title and lets PrintByPageUtil split the pages when page numbers are
        // shown. The third repeats the body title with manual slicing. The last prints everything
        // once, and is also used when there is no body column list.
        float surPlusPageHeight = printPageSizeUtil.getPageHeight();
        if (srcPrintData.bodys != null && srcPrintData.bodys.columns != null) {
            if (printConfig.addHeaderPerPage) {
                int pageCount = 0;
                // Otherwise pageCount stays 0, and addPrintTime receives 0 as the total.
                if (printConfig.pageNumberStyle == 2) {//页码样式为2时才需要计算总页数
                    pageCount = printPageSizeUtil.getTotalPage(srcPrintData);
                }

                // First-page body space is the page height minus the header, the body title, and
                // the part of the footer not linked to the body. For example, page 100, header 20,
                // title 5, and footer 15 of which 3 is linked give 100 - 20 - 5 - (15 - 3) = 63.
                float firstSurPlusHeightBodyTitle = printPageSizeUtil.getBodyTitleHeight();
                //计算首页剩余高度
                currentPageHeight = surPlusPageHeight - printPageSizeUtil.getHeaderHeight() - firstSurPlusHeightBodyTitle - (printPageSizeUtil.getFooterHeight() - printPageSizeUtil.getLinkedBodyFooterHeight());
                //计算表体能打印的列表
                PageHeightBean pageHeightBean = printPageSizeUtil.getPageBodyList(srcPrintData, currentPageHeight);
                // An empty first slice means no row fits under the header and footer. The dialog
                // is posted and addPrintData stops with no page written, while createPrintData
                // still appends its end commands.
                if (pageHeightBean.dataList.size() <= 0) {
                    //表头表尾大于一页
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Each pass prints a whole page: header, body slice, footer, then the time and
                // page number out of pageCount. isLastPage is true when srcPrintData.bodyList is
                // empty at that point. The last page gets linked footer blocks and no feed after
                // it.
                while (pageHeightBean.dataList.size() > 0) {
                    addHeaderData(pageIndex == 0);
                    //打印主体数据
                    boolean isLastPage = srcPrintData.bodyList.size() > 0 ? false : true;
                    addBodyData(pageHeightBean.dataList, emptyBodyNum, isLastPage);
                    //是否是最后一页
                    addFooterData(isLastPage);
                    //打印时间
                    addPrintTime(srcPrintData.printTime, pageIndex + 1, pageCount);
                    //剩余高度
                    float nextPageHeight = printConfig.addBodyTitlePerPage ? currentPageHeight : currentPageHeight + firstSurPlusHeightBodyTitle;
                    // Later pages start from the first page's space, add the body-title height
                    // back when titles are not repeated, and add the linked header height, since
                    // linked headers print only on the first page. With the numbers above, no
                    // repeated title and a linked header of 2: 63 + 5 + 2 = 70.
                    nextPageHeight += printPageSizeUtil.getLinkedBodyHeaderHeight();
                    pageHeightBean = printPageSizeUtil.getPageBodyList(srcPrintData, nextPageHeight);
                    if (!isLastPage) {
                        addFeedLines();
                    }
                    // addBodyData and getColumns read pageIndex to tell the first page from later
                    // ones.
                    pageIndex++;
                }
            } else {
                if (printConfig.addBodyTitlePerPage) {
                    //页码样式不为0时按页拆分打印
                    if (printConfig.pageNumberStyle != 0) {
                        // PrintByPageUtil returns one OrderPrintData per page, each with its own
                        // body rows and footer list. The header is printed once, before the first
                        // page.
                        PrintByPageUtil printByPageUtil = new PrintByPageUtil();
                        printByPageUtil.setPrintConfig(printConfig);
                        printByPageUtil.printPageSizeUtil = printPageSizeUtil;
                        printByPageUtil.setOrderPrintData(srcPrintData);
                        ArrayList<OrderPrintData> orderPrintList = printByPageUtil.getPrintPageDataList();
                        //总共打印的页数
                        int count = orderPrintList.size();
                        addHeaderData(true);
                        for (int i = 0; i < orderPrintList.size(); i++) {
                            //获取当页所有数据
                            OrderPrintData orderPrintData = orderPrintList.get(i);
                            //表体有数据,最后一页表体可能会为0
                            if (orderPrintData.bodyList != null && orderPrintData.bodyList.size() > 0) {
                                // Passing the last-page flag lets a linked grid footer join the
                                // last body row.
                                addBodyData(orderPrintData.bodyList, emptyBodyNum, i == orderPrintList.size() - 1);
                            }
                            // Every page prints its own footer list. Only the last page passes
                            // isLast, so footer blocks linked to the body appear once, at the end.
                            addFooterData(orderPrintData.footerList, i == orderPrintList.size() - 1);
                            //打印时间及当前打印页码
                            addPrintTime(srcPrintData.printTime, i + 1, count);
                            if (i < orderPrintList.size() - 1) {
                                addFeedLines();
                            }
                            // Set after the page, so during the next pass pageIndex equals that
                            // page's zero-based index, for example 1 while the second page prints.
                            pageIndex = i + 1;
                        }
                        return;
                    }
                    // Manual slicing with the header printed once. The first slice gets the space
                    // the header leaves on the page where it ends; later slices get a full page
                    // less the body title.
                    boolean isFirstPage = true;
                    addHeaderData(isFirstPage);
                    currentPageHeight = surPlusPageHeight - printPageSizeUtil.getBodyTitleHeight();
                    // Header height modulo page height is the part of the header on the page where
                    // the body starts: a 130 header on a 100 page leaves 30.
                    float headSurPlusHeight = printPageSizeUtil.getHeaderHeight() % surPlusPageHeight;
                    // When page numbers are on, a fixed amount is taken off the space, twice as
                    // much for a non-grid body as for a grid one.
                    if (!srcPrintData.bodys.useGrid && printConfig.pageNumberStyle > 0) {
                        currentPageHeight -= 8.46f;
                    } else if (printConfig.pageNumberStyle > 0) {
                        currentPageHeight -= 4.23f;
                    }
                    // If the header's leftover plus one grid row would not fit, the first slice
                    // gets the whole available height; otherwise it gets what remains under the
                    // header. For example, 100 - 5 = 95, less 8.46 gives 86.54; with a 30 leftover
                    // the first slice gets 56.54.
                    headSurPlusHeight = currentPageHeight < headSurPlusHeight + printPageSizeUtil.getGridHeight() ? currentPageHeight : currentPageHeight - headSurPlusHeight;
                    PageHeightBean pageHeightBean = printPageSizeUtil.getPageBodyList(srcPrintData, headSurPlusHeight);
                    while (pageHeightBean.dataList.size() > 0) {
                        boolean isLastPage = srcPrintData.bodyList.size() > 0 ? false : true;
                        addBodyData(pageHeightBean.dataList, emptyBodyNum, isLastPage);
                        // Each later slice asks for the full page height less the body title.
                        pageHeightBean = printPageSizeUtil.getPageBodyList(srcPrintData, currentPageHeight);
                        if (!isLastPage) {
                            // Non-last pages end with a page number and an empty time. The print
                            // time appears only after the footer at the end.
                            addPrintTime("", pageIndex + 1, 0);
                            addFeedLines();
                        }
                        // After N pages pageIndex is N, so the closing page number printed after
                        // the footer is N, or 1 when no slice was printed.
                        pageIndex++;
                    }
                    //是否是最后一页
                    addFooterData(true);
                    //打印时间及当前打印页码
                    addPrintTime(srcPrintData.printTime, pageIndex == 0 ? 1 : pageIndex, 0);
                } else {
                    // Single run: header, all body rows, footer, and the time with page 1, since
                    // pageIndex is still 0 here.
                    addHeaderData(true);
                    addBodyData(srcPrintData.bodyList, 0, true);
                    //是否是最后一页
                    addFooterData(true);
                    //打印时间及当前打印页码
                    addPrintTime(srcPrintData.printTime, pageIndex == 0 ? 1 : pageIndex, 0);
                }
            }
        } else {
            // Same single run, used when there is no body or no body column list.
            addHeaderData(true);
            addBodyData(srcPrintData.bodyList, 0, true);
            //是否是最后一页
            addFooterData(true);
            //打印时间及当前打印页码
            addPrintTime(srcPrintData.printTime, pageIndex == 0 ? 1 : pageIndex, 0);
        }
    }

    /**
     * Page style 0 hides the number by zeroing it; if the time is empty too, nothing is written.
     * With showPrintTime off the time is blanked, but a page number can still print. Callers that
     * do not know the page count pass 0 as totalPage.
     */
    private void addPrintTime(String printTime, int currentPage, int totalPage) {
        if (printConfig.pageNumberStyle == 0) {
            currentPage = 0;
        }
        if (TextUtils.isEmpty(printTime) && currentPage == 0) return;
        if (!printConfig.showPrintTime) {
            printTime = "";
        }
        addText(billOrderCreatorFactory.addPrintTime(printTime, currentPage, totalPage));
    }

    private void addQRCode(int index, String content, int gravity) {
        //第一个备注先换一行 再打印二维码
        if (index == 0) {
            // Only the first remark block, index 0, gets a blank line before its QR code. Each
            // code gets one after it unless the print type is 4.
            addBlankLine();
        }
        printContent.addAll(printOrder.printQRCode(content, gravity));
        //打印类型不为4时 再换一行
        if (printType != 4) {
            addBlankLine();
        }
    }

    private void addSplitLine() {
        addText(billOrderCreatorFactory.addSplitLine(printConfig.separateLine));
    }

    private void addStartBlank() {
        printContent.add(printOrder.printStartLine());
    }

    private void addText(String text) {
        printContent.add(printOrder.printText(text));
    }

    private void cut() {
        printContent.add(printOrder.cut());
    }

    /**
     * Copies the columns through Gson so caption changes never reach bodys.columns. From the
     * second page on, columns whose field is a group key take the caption saved from the last row
     * marked is_body_title "1". That map is filled only when body titles repeat per page.
     */
    private List<Column> getColumns(List<Column> headName) {
        Gson serializer = new Gson();
        String json1 = serializer.toJson(headName);
        List<Column> newHeadName = serializer.fromJson(json1, new TypeToken<List<Column>>() {
        }.getType());
        if (pageIndex > 0) {
            if (srcPrintData != null && lastBodyTitleMap.size() > 0 && srcPrintData.bodys != null && srcPrintData.bodys.groupSkus != null) {
                for (Column column : newHeadName) {
                    if (srcPrintData.bodys.groupSkus.contains(column.field)) {
                        column.caption = lastBodyTitleMap.get(column.field);
                    }
                }
            }
        }
        return newHeadName;
    }

    private void init() {
        printContent.add(printOrder.initialize());
    }

    /**
     * Column weights are summed so the factory can share the line width in proportion to them. A
     * row can span several lines: the loop adds a line each time ByteUtils.shouldCutBody returns
     * true for it. A separator follows the body unless the first footer block uses a grid.
     */
    private void setBody(Bodys bodys, List<HashMap<String, String>> printDataList) {
        if (printDataList == null || bodys == null || bodys.columns == null) {
            return;
        }
        float unionWidth = 0.0f;
        List<Column> columns = bodys.columns;
        for (Column column : columns) {
            unionWidth += column.weight;
        }
        for (HashMap<String, String> data : printDataList) {
            setLastGroupTitle(data);
            while (ByteUtils.shouldCutBody(data, columns)) {
                String text = billOrderCreatorFactory.addBody(columns, data, unionWidth);
                addText(text);
            }
        }
        if (srcPrintData.footerList != null && srcPrintData.footerList.size() > 0 && !srcPrintData.footerList.get(0).useGrid) {
            addSplitLine();
        }

    }

    /**
     * Grid form of setBody. Configured line spacing is set before every row line, and default
     * spacing is restored at the end. Rows are separated by type-1 lines. After the last row, the
     * line joins the first footer's columns when this is the last page and that footer is a linked
     * grid; otherwise it is a type-2 line.
     */
    private void setBodyUseGrid(Bodys bodys, List<HashMap<String, String>> printDataList, boolean isLast) {
        if (printDataList == null || bodys == null || bodys.columns == null) {
            return;
        }
        float unionWidth = 0.0f;
        List<Column> columns = bodys.columns;
        int index = 0;
        for (Column column : columns) {
            unionWidth += column.weight;
        }
        for (HashMap<String, String> data : printDataList) {
            setLastGroupTitle(data);
            while (ByteUtils.shouldCutBody(data, columns)) {
                setLineSpace(printConfig.lineSpace);
                String text = billOrderCreatorFactory.addBodyWithGrid(columns, data, unionWidth);
                addText(text);
            }
            setLineSpace(printConfig.lineSpace);
            // With three rows, rows 0 and 1 get a type-1 line and row 2 gets the joined or type-2
            // line.
            if (index < printDataList.size() - 1) {
                addGrid(columns, 1);
            } else {
                List<Headers> headers = srcPrintData.footerList;
                if (isLast && headers != null && headers.size() > 0 && headers.get(0).useGrid && headers.get(0).linkBody) {
                    addGrid(columns, headers.get(0).headerList);
                } else {
                    addGrid(columns, 2);
                }
            }
            index++;
        }
        setDefaultLineSpace();
    }

    /**
     * The copy from getColumns, which may carry repeated group captions, is what shouldCutColumns
     * and the factory receive.
     */
    private void setColumns(Bodys bodys) {
        if (bodys == null || bodys.columns == null) {
            return;
        }
        float unionWidth = 0.0f;
        List<Column> headName = bodys.columns;
        for (Column column : headName) {
            unionWidth += column.weight;
        }
        List<Column> tempcolumns = getColumns(headName);
        while (ByteUtils.shouldCutColumns(tempcolumns)) {
            addText(billOrderCreatorFactory.addBodyTitle(tempcolumns, unionWidth));
        }
    }

    /**
     * On the first page no top line is drawn when the last header block is a linked grid, since
     * setHeaders already ended that block with a line joined to the body columns. After the title
     * comes a type-1 line when the page has rows. With no rows, the line joins a linked grid
     * footer or is a type-2 line.
     */
    private void setColumnsUesGrid(OrderPrintData data, List<HashMap<String, String>> printDataList) {
        float unionWidth = 0.0f;
        Bodys bodys = data.bodys;
        if (bodys == null || bodys.columns == null) {
            return;
        }
        setLineSpace(printConfig.lineSpace);
        List<Column> headName = bodys.columns;
        List<Headers> headers = data.headerList;
        if (pageIndex <= 0) {
            if (headers != null && headers.size() > 0 && headers.get(headers.size() - 1).useGrid && headers.get(headers.size() - 1).linkBody) {
                //如果最后一个表头关联了表体的话
            } else {
                addGrid(headName, 0);
            }
        } else {
            addGrid(headName, 0);
        }
        for (Column column : headName) {
            unionWidth += column.weight;
        }
        List<Column> tempcolumns = getColumns(headName);
        while (ByteUtils.shouldCutColumns(tempcolumns)) {
            setLineSpace(printConfig.lineSpace);
            addText(billOrderCreatorFactory.addBodyTitleWithGrid(tempcolumns, unionWidth));
        }
        setLineSpace(printConfig.lineSpace);
        List<Headers> footerList = data.footerList;
        if (printDataList != null && printDataList.size() > 0) {
            addGrid(tempcolumns, 1);
        } else {
            if (footerList != null && footerList.size() > 0 && footerList.get(0).useGrid && footerList.get(0).linkBody) {
                addGrid(tempcolumns, footerList.get(0).headerList);
            } else {
                addGrid(tempcolumns, 2);
            }
        }
    }

    private void setDefaultLineSpace() {
        printContent.add(printOrder.setDefaultLineSpace());
    }

    private void setFonts(boolean isBlod, boolean isLarge) {
        printContent.add(printOrder.setTextStyle(isBlod, isLarge));
    }

    /**
     * Prints header or footer blocks. A block linked to the body prints only when isLast is true,
     * which is the first page for headers and the last page for footers. The first column's type
     * picks the path: types 5 and 6, and types 4 or 0 without lineType 2, go to setRemarks, and
     * the rest become text rows with optional grid borders. realHeaderIndex counts remark blocks;
     * index counts printed blocks and decides whether a top grid line is needed.
     */
    private void setHeaders(List<Headers> headersList, boolean isFooter, boolean isLast) {
        if (headersList == null) return;
        int realHeaderIndex = 0;
        int index = 0;
        for (int headersIndex = 0; headersIndex < headersList.size(); headersIndex++) {
            Headers headers = headersList.get(headersIndex);
            if (isLast || !headers.linkBody) {
                float unionWidth = 0.0f;
                List<Column> headName = headers.headerList;
                // Blocks with no columns are skipped and not counted.
                if (headName.size() > 0) {
                    for (Column column : headName) {
                        unionWidth += column.weight;
                    }
                    Column column = headName.get(0);
                    if (column.type != 5 && column.type != 6) {
                        if ((column.type == 4 || column.type == 0) && column.lineType != 2) {
                            setRemarks(realHeaderIndex, column);
                            realHeaderIndex++;
                            index++;
                        } else {
                            // The block's columns are copied through Gson, and only the copy is
                            // passed to the cutting loop and the factory.
                            Gson serializer = new Gson();
                            String json = serializer.toJson(headName);
                            List<Column> tempcolumns = serializer.fromJson(json, new TypeToken<List<Column>>() {
                            }.getType());
                            if (tempcolumns.size() <= 0) {
                                continue;
                            }
                            if (headers.useGrid) {
                                //这里添加行间距
                                setLineSpace(printConfig.lineSpace);
                                // For footers, the first printed block gets no top line when it is
                                // linked to a grid body, because the body's last line joins it. A
                                // later block gets no top line when the previous block is a grid,
                                // unless the previous block was linked and this one is not.
                                if (isFooter) {
                                    if (index == 0) {
                                        if (headers.linkBody && srcPrintData.bodys != null && srcPrintData.bodys.useGrid) {
                                            //关联表体时不添加顶部网格线
                                        } else {
                                            addGrid(tempcolumns, 0);
                                        }
                                    } else {
                                        if (headersList.get(headersIndex - 1).useGrid && !(headersList.get(headersIndex - 1).linkBody && !headers.linkBody)) {
                                        } else {
                                            addGrid(tempcolumns, 0);
                                        }
                                    }
                                } else {
                                    if (index != 0) {
                                        // After a grid block, no top line is drawn, unless the
                                        // previous block was linked and this one is not, or the
                                        // previous block was skipped on this page.
                                        if (headersList.get(headersIndex - 1).useGrid && !(headersList.get(headersIndex - 1).linkBody && !(isLast && headers.linkBody))) {
                                        } else {
                                            addGrid(tempcolumns, 0);
                                        }
                                    } else {
                                        // The first printed header block always starts with a top
                                        // grid line.
                                        addGrid(tempcolumns, 0);
                                    }
                                }
                            }
                            // Column rows print while ByteUtils.shouldCutHeader returns true. Grid
                            // blocks hand the large and normal style bytes to the factory, while
                            // non-grid blocks set the font before each line.
                            if (column.type != 4 && column.type != 0) {
                                while (ByteUtils.shouldCutHeader(tempcolumns)) {
                                    String str;
                                    if (headers.useGrid) {
                                        str = billOrderCreatorFactory.addHeaderWidthGrid(tempcolumns, headers, unionWidth,
                                                printOrder.setTextStyle(printConfig.boldText || headers.boldText, true),
                                                printOrder.setTextStyle(printConfig.boldText || headers.boldText, false));
                                    } else {
                                        setFonts(printConfig.boldText || headers.boldText, headers.doubleHW);
                                        str = billOrderCreatorFactory.addHeader(tempcolumns, headers, unionWidth);
                                    }
                                    addText(str);
                                }
                            } else {
                                //自定义标题换行 不走关联表头多列排列的逻辑
                                String[] arr = column.field.split("\n");
                                // Type 4 or 0 with lineType 2 is a custom title. Each "\n" part is
                                // wrapped, padded on both sides by counts from getSpaceCount for
                                // textAlign, and wrapped in style bytes. Grid blocks add vertical
                                // bars at both ends.
                                String temp;
                                StringBuilder line = new StringBuilder();
                                try {
                                    int wordHeight = headers.doubleHW ? 2 : 1;
                                    // Two characters of margin, or four with a grid: width 32
                                    // gives 30, or 28 with a grid. An odd value is lowered to even
                                    // before padding is computed, so width 33 without a grid goes
                                    // from 31 to 30.
                                    int lineSize = lineByteSize - (headers.useGrid ? 4 : 2);
                                    for (String value : arr) {
                                        String[] rows = ByteUtils.getString(value, lineSize, headers.doubleHW, charactMultiper);
                                        line.delete(0, line.length());
                                        if (headers.useGrid) {
                                            line.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
                                        }
                                        int size = ByteUtils.getDataSize(rows[0], wordHeight, charactMultiper);
                                        //保持偶数
                                        if (lineSize % 2 == 1) {
                                            lineSize--;
                                        }
                                        // first is the space count before the text and second the
                                        // count after it.
                                        Pair<Integer, Integer> count = billOrderCreatorFactory.getSpaceCount(lineSize, size, headers.textAlign);
                                        for (int i = 0; i < count.first; i++) {
                                            line.append(" ");
                                        }
                                        line.append(billOrderCreatorFactory.bytesToString(printOrder.setTextStyle(printConfig.boldText || headers.boldText, headers.doubleHW)));
                                        line.append(rows[0]);
                                        line.append(billOrderCreatorFactory.bytesToString(printOrder.setTextStyle(printConfig.boldText || headers.boldText, false)));
                                        for (int i = 0; i < count.second; i++) {
                                            line.append(" ");
                                        }
                                        if (headers.useGrid) {
                                            line.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
                                        }
                                        addLineText(line.toString());
                                        // rows[1] holds what did not fit. The loop keeps splitting
                                        // it, one printed line per pass, until it is empty.
                                        temp = rows[1];
                                        Pair<Integer, Integer> printCount;
                                        while (!TextUtils.isEmpty(temp)) {
                                            rows = ByteUtils.getString(temp, lineSize, headers.doubleHW, charactMultiper);
                                            line.delete(0, line.length());
                                            if (headers.useGrid) {
                                                line.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
                                            }
                                            //保持偶数
                                            if (lineSize % 2 == 1) {
                                                lineSize--;
                                            }
                                            int tempSize = ByteUtils.getDataSize(rows[0], wordHeight, charactMultiper);
                                            printCount = billOrderCreatorFactory.getSpaceCount(lineSize, tempSize, headers.textAlign);
                                            for (int j = 0; j < printCount.first; j++) {
                                                line.append(" ");
                                            }
                                            line.append(billOrderCreatorFactory.bytesToString(printOrder.setTextStyle(printConfig.boldText || headers.boldText, headers.doubleHW)));
                                            line.append(rows[0]);
                                            line.append(billOrderCreatorFactory.bytesToString(printOrder.setTextStyle(printConfig.boldText || headers.boldText, false)));
                                            for (int j = 0; j < printCount.second; j++) {
                                                line.append(" ");
                                            }
                                            temp = rows[1];
                                            if (headers.useGrid) {
                                                line.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
                                            }
                                            addLineText(line.toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (headers.useGrid) {
                                //网格
                                if (headersIndex < headersList.size() - 1) {
                                    // A grid block ends with a line joined to the next block's
                                    // columns when that block is a grid printed directly below.
                                    // The line is a type-2 line instead when the next block is
                                    // linked and this pass skips linked blocks, or when this
                                    // linked block is followed by an unlinked one on a pass that
                                    // prints linked blocks.
                                    if (headersList.get(headersIndex + 1).useGrid && !(!isLast && !headers.linkBody && headersList.get(headersIndex + 1).linkBody)
                                            && !(isLast && headers.linkBody && !headersList.get(headersIndex + 1).linkBody)) {
                                        ArrayList<Column> headerList = headersList.get(headersIndex + 1).headerList;
                                        addGrid(tempcolumns, headerList);
                                    } else {
                                        addGrid(tempcolumns, 2);
                                    }
                                } else {
                                    // For the last block, footers end with a type-2 line. A header
                                    // linked to a grid body joins the body columns, and
                                    // setColumnsUesGrid then skips its own top line.
                                    if (isFooter) {
                                        addGrid(tempcolumns, 2);
                                    } else if (srcPrintData.bodys != null && srcPrintData.bodys.useGrid && headers.linkBody) {
                                        addGrid(tempcolumns, srcPrintData.bodys.columns);
                                    } else {
                                        addGrid(tempcolumns, 2);
                                    }
                                }
                            }
                            //打印之后 行间距调整为1倍
                            setFonts(printConfig.boldText, false);
                            // Style and spacing are reset after each text block, so the next block
                            // starts from the config's bold setting and default spacing.
                            setDefaultLineSpace();
                            index++;
                        }
                    } else {
                        setRemarks(realHeaderIndex, column);
                        realHeaderIndex++;
                        index++;
                    }
                }
            }
        }

    }

    /**
     * Saved only when body titles repeat per page. A row with is_body_title "1" replaces the whole
     * map, so the map holds the latest group title row seen.
     */
    private void setLastGroupTitle(HashMap<String, String> data) {
        if (data == null) {
            return;
        }
        if (!printConfig.addBodyTitlePerPage) {
            return;
        }
        String sign = data.get("is_body_title");
        if (TextUtils.equals("1", sign)) {
            lastBodyTitleMap.clear();
            lastBodyTitleMap.putAll(data);
        }
    }

    private void setLineOrder() {
        printContent.add(printOrder.setLineConnection());
    }

    /**
     * 设置行间距
     *
     * @param spaceNum
     */
    private void setLineSpace(int spaceNum) {
        printContent.add(printOrder.setLineSpace(spaceNum));
    }

    /**
     * 设置当前的小票长度
     *
     * @param pageSize
     */
    private void setPageSize(int pageSize) {
        printContent.add(printOrder.setPageConfig(pageSize));
    }

    private void setPrintFont(int font) {
        printContent.add(printOrder.setFonts(font));
    }

    /**
     * Remark blocks by type. Types 5 and 6 with a graphicBean load a cached image scaled to page
     * width. lineType 3 prints a QR code, 2 wrapped text, 4 text rendered to a bitmap, and 5 a
     * cached image within fixed bounds. Any other lineType prints nothing.
     */
    private void setRemarks(int remarkIndex, Column column) {
        if (column == null) return;
        if (column.type == 5 || column.type == 6) {
            if (column.graphicBean != null) {
                setAlign(0);
                Bitmap bitmap = ImageTools.getBitmap(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, column.field);
                if (bitmap != null) {
                    // Scales the image to the page width on both axes, keeping its aspect ratio.
                    // For example, a page width of 384 and a 768-wide image give 0.5.
                    float b = PrinterFactory.getPageWidth(lineByteSize) / (1f * bitmap.getWidth());
                    Matrix matr = new Matrix();
                    matr.postScale(b, b);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matr, true);
                    addImage(bitmap, 0);
                    addBlankLine();
                }
            }
        } else if (column.lineType == 3) {
            if (TextUtils.isEmpty(column.field)) return;
            setAlign(column.align);
            addQRCode(remarkIndex, column.field, column.align);
            setAlign(0);
        } else if (column.lineType == 2) {
            // Each "\n" part is split at lineByteSize - 2. The loop prints the first row if it is
            // not empty, then keeps splitting rows[1] until it is empty. An empty part prints
            // nothing, so blank lines inside a remark are dropped.
            String[] arr = column.field.split("\n");
            for (String value : arr) {
                String[] rows = ByteUtils.getString(value, lineByteSize - 2, charactMultiper);
                String line = null;
                boolean hasText = false;
                if (!TextUtils.isEmpty(rows[0])) {
                    line = rows[0];
                    hasText = true;
                }
                do {
                    if (hasText) {
                        addLineText(line);
                        hasText = false;
                    } else {
                        if (TextUtils.isEmpty(rows[1])) {
                            break;
                        }
                        rows = ByteUtils.getString(rows[1], lineByteSize - 2, charactMultiper);
                        line = rows[0];
                        hasText = true;
                    }
                } while (true);
            }
        } else {
            Bitmap bitmap;
            if (column.lineType == 4) {
                setAlign(column.align);
                bitmap = ImageTools.stringToBitmap(column.field);
            } else if (column.lineType == 5) {
                setAlign(column.align);
                // The image is bounded to 100dp converted to pixels in height and twice that plus
                // 10 in width: where 100dp is 200px, that is 410 by 200. If no image loads, the
                // method returns without writing anything more.
                int size = UIHelper.dip2px(context, 100);
                bitmap = ImageTools.getBitmap(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, column.field, size * 2 + 10, size);
                if (bitmap == null) {
                    return;
                }
            } else {
                return;
            }
            addImage(bitmap, column.align);
            setAlign(0);
            addBlankLine();
        }
    }

    /**
     * An empty title writes nothing, not even the blank lines meant to follow it. A large title
     * uses text size 2, with the large style set before it and reset after it.
     */
    private void setTitle(String title, boolean largeFont, int lineNum, boolean isLine) {
        if (TextUtils.isEmpty(title)) return;
        int size = largeFont ? 2 : 1;
        if (largeFont) {
            setFonts(printConfig.boldText, true);
        }
        addText(billOrderCreatorFactory.addTitle(title, size));
        if (largeFont) {
            setFonts(printConfig.boldText, false);
        }
        addBlankLine(isLine, lineNum);
    }

    @Override
    public List<List<Byte>> createPrintData() {
        // Rebuilt on every call from the current config, print order and data. The fit check runs
        // before anything is written.
        printPageSizeUtil = new PrintPageSizeUtil(printConfig, PrinterFactory.getBillPrintOrder(printType, printConfig.type), srcPrintData);
        boolean canPrint = true;
        if (printConfig.addHeaderPerPage) {
            canPrint = printPageSizeUtil.canNormalPrint(true);
        } else if (printConfig.addBodyTitlePerPage) {
            canPrint = printPageSizeUtil.canNormalPrint(false);
        }
        // When the check fails, the dialog is posted and null is returned instead of a list.
        if (!canPrint) {
            //表头表尾大于一页
            handler.sendEmptyMessage(0);
            return null;
        }
        // Cleared so a repeated call rebuilds the list rather than appending to it.
        printContent.clear();
        if (printConfig == null) {
            printConfig = new PrintConfig();
        }
        // Order: initialize, font, page size, line connection and base style, then the content,
        // trailing lines, feed and cut.
        init();
        setPrintFont(printConfig.font);
        setPageSize(printConfig.pageSize);
        setLineOrder();
        setFonts(printConfig.boldText, false);
        addPrintData();
        addEndData();
        addFeedLines();
        cut();
        return printContent;
    }

    public void setAlign(int gravity) {
        printContent.add(printOrder.setAlign(gravity));
    }

    @Override
    public void setPrintConfig(PrintConfig printConfig) {
        // A null config is ignored, and the previous config and factory stay in use.
        if (printConfig == null) {
            return;
        }
        this.printConfig = printConfig;
        // These flags are cleared on the caller's own config object, since it is stored rather
        // than copied.
        if (this.printConfig.type == 1 || this.printConfig.width == 33) {
            //类型为1或宽度为33时不支持每页打印表头和表体标题
            this.printConfig.addHeaderPerPage = false;
            this.printConfig.addBodyTitlePerPage = false;
        }
        // Line width and character multiple are read back from printOrder after setWidth, and the
        // factory is built from them.
        printOrder.setWidth(printConfig.width);
        lineByteSize = printOrder.getWidth();
        charactMultiper = printOrder.getCharacterMultiple();
        billOrderCreatorFactory = new BillOrderCreatorFactory(lineByteSize, charactMultiper);
    }

    @Override
    public void setPrintData(Object printOrderData) {
        // Null is ignored. The copy gets an empty Bodys when it has none, so later layout code
        // sees a non-null bodys, while the factory receives the caller's own bodys.
        if (printOrderData == null) return;
        OrderPrintData orderPrintData = (OrderPrintData) printOrderData;
        Gson serializer = new Gson();
        String json1 = serializer.toJson(orderPrintData);
        srcPrintData = serializer.fromJson(json1, OrderPrintData.class);
        if (srcPrintData.bodys == null) {
            srcPrintData.bodys = new Bodys();
        }
        billOrderCreatorFactory.setBodys(orderPrintData.bodys);
    }

    @Override
    public void setPrintOrder(BasePrintOrder basePrintOrder) {
        this.printOrder = basePrintOrder;
    }
}
