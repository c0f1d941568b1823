/*
 * Estimates, in millimetres, the printed height of each part of a bill by simulating column
 * wrapping: ByteUtils cuts text into byte-width slices, and each cut pass adds one line height.
 * Header, footer, column-title and body heights are computed once from the instance's Gson copy of
 * the data, which the cutting rewrites, and cached in fields that start at -1. getPageBodyList and
 * getPageFooterList remove what fits on one page from lists the caller passes, getTotalPage
 * repeats that on a copy, and getFixedEmptyBodys turns leftover page space into blank rows.
 * setPrintConfig supplies the byte width, character multiple and grid height.
 */
package com.quanoro.mobile.print.printer.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.OrderPrintData;
import com.quanoro.mobile.print.bill.bean.RowData;
import com.quanoro.mobile.print.bill.ui.utils.BitmapCacheUtils;
import com.quanoro.mobile.print.printer.order.PageHeightBean;
import com.quanoro.mobile.print.printer.order.bill.BillPrintOrder;
import com.quanoro.mobile.print.utils.ByteUtils;
import com.quanoro.mobile.print.utils.ImageTools;
import com.quanoro.mobile.print.utils.PrintConfig;
import com.quanoro.mobile.print.utils.PrinterFactory;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 按页打印工具类(用于整行表格打印的高度计算)
 */
public class PrintPageSizeUtil {
    public static final float PAGE_HEIGHT_148_1 = 190f;
    public static final float PAGE_HEIGHT_148_2 = 95f;
    public static final float PAGE_HEIGHT_148_3 = 63f;
    public static final float PAGE_HEIGHT_241_1 = 274.77f;
    public static final float PAGE_HEIGHT_241_2 = 135.77f;
    public static final float PAGE_HEIGHT_241_3 = 88.77f;
    public static final float PAGE_HEIGHT_STANDARD_B5 = 257f;
    public static final float PAGE_HEIGHT_STANDARD_A4 = 297f;
    /**
     * 普通行的高度
     */
    public final static float NORMAL_LINE_HEIGHT = 4.23f;

    /**
     * 格高度
     */
    public static float GRID_LINE_HEIGHT = 3.8f;
    /**
     * 标准设置
     */
    public static final int[] GRID_LINE_SPACE_ARRAY = {9,8,7};
    /**
     * Grid line heights picked by PrintConfig.gridHeight in setPrintConfig: index 0 gives 3.8, 1
     * gives 3.5 and 2 gives 3.0.
     */
    public static final float[] GRID_LINE_HEIGHT_ARRAY = new float[]{3.8f, 3.5f, 3.0f};
    /**
     * 当前的行字节大小
     */
    private int lineByteSize = 105;

    /**
     * 当前实例的格高度
     */
    private float gridLineHeight = GRID_LINE_HEIGHT;

    /**
     * Character multiple read from printOrder in setPrintConfig and passed to every ByteUtils size
     * and cut call; the 2.0 default stays only while no config has been applied.
     */
    private float charactMultiper = 2.0f;

    /**
     * Instance-owned copy made in the constructor. getColumnsHeight and getColumnsHeightWithGrid
     * rewrite the captions of its body columns while measuring, and the two body-height methods
     * rewrite its body rows; the results are cached, so the rewritten data is not measured a
     * second time.
     */
    private final OrderPrintData printData;

    /**
     * Supplies the printable byte width, the character multiple and, in getImageLines, the
     * millimetre-to-pixel rate; setPrintConfig also writes the configured width into it.
     */
    private final BillPrintOrder printOrder;
    /** 打印配置 */
    private PrintConfig printConfig;

    /**
     * Cached section heights; -1 means not yet computed. Nothing here resets them, so a later
     * setPrintConfig call does not change heights that are already cached.
     */
    private float headerHeight = -1;
    private float footerHeight = -1;
    private float columnHeight = -1;
    private float bodyHeight = -1;

    /**
     * Cached heights of only the rows flagged linkBody in the header and footer lists, used by
     * getTotalPage and getFixedEmptyBodys to adjust page capacity; -1 means not yet computed.
     */
    private float linkedBodyHeaderHeight = -1;
    private float linkedBodyFooterHeight = -1;

    /**
     * Builds a measurer bound to one config and one bill, and the caller's printData is never cut,
     * because only the Gson copy is measured. With a null config, printConfig stays null and the
     * byte width and character multiple keep their 105 and 2.0 defaults.
     */
    public PrintPageSizeUtil(PrintConfig printConfig,BillPrintOrder printOrder,OrderPrintData printData) {
        // 复制一份数据
        this.printData = new Gson().fromJson(new Gson().toJson(printData), OrderPrintData.class);
        // Must be stored before setPrintConfig runs, because that method writes the width into
        // printOrder and reads it back.
        this.printOrder = printOrder;
        setPrintConfig(printConfig);
    }

    /**
     * Splits the line's byte width among grid columns in proportion to weight, keeping every width
     * even and the sum at most lineByteSize - 2. Example with lineByteSize 105 and five columns of
     * weight 1: each gets floor(21) = 21, made even as 20, for a sum of 100. The slack 105 - 100 -
     * 2 = 3 then lets one entry grow to 22, leaving 1, which is too small to place.
     */
    private HashMap<String, Integer> getWidthMap(List<Column> oldcolumns, float tempTotalWeight) {
        HashMap<String, Integer> specialWidthMap = new HashMap<>();
        int currWidth = 0;
        for (Column column1 : oldcolumns) {
            // 计算新的宽度
            int recalWidth = (int)Math.floor(lineByteSize * column1.weight / tempTotalWeight);
            // An odd share loses one byte so that every width stays even.
            if (recalWidth % 2 == 1) {
                // 需要取双数，不能是奇数，取成偶数
                recalWidth--;
            }
            // Once the running sum reaches lineByteSize - 1, the current column is shrunk by 2 and
            // the loop stops, so columns after it get no map entry and later read width 0 through
            // getIntegerMapValue. Example: lineByteSize 105 with two weight-1 columns gives 52,
            // then another 52 pushes the sum to 104, so the second column becomes 50 and the sum
            // 102.
            currWidth += recalWidth;
            // 超出最大宽度时收缩当前列并停止
            if (currWidth >= lineByteSize - 1) {
                // 说明到此为止了，减去一个单位的宽度
                recalWidth -= 2;
                currWidth -= 2;
                specialWidthMap.put(column1.field, recalWidth);
                break;
            } else {
                specialWidthMap.put(column1.field, recalWidth);
            }
        }
        // 处理不对齐的情况
        int delta2 = lineByteSize - currWidth - 2;
        // 刚好相等也不用处理
        if (delta2 >= 2) {
            // 将剩余宽度依次分配给各列
            for (Map.Entry<String, Integer> entry : specialWidthMap.entrySet()) {
                // Slack is handed out two bytes at a time in HashMap iteration order, which is not
                // column order, with at most one increment per entry.
                entry.setValue(entry.getValue()
                        + 2);
                // 减去一个双字节空间
                delta2-=2;
                if (delta2 < 2) {
                    break;
                }
            }
        }
        // 追加后还有空余缝隙，则填补到第一项上去
        if (delta2 >= 2) {
            // 奇数转成偶数
            int tempIntV = (delta2 % 2 == 1) ? delta2 - 1 : delta2;
            // 第一项追加
            String tempKeyStr = oldcolumns.get(0).field;
            // Any even slack still left after every entry got 2 goes to the first column; an odd
            // remainder drops its last byte.
            specialWidthMap.put(tempKeyStr, getIntegerMapValue(specialWidthMap,
                    tempKeyStr) + tempIntV);
        }
        return specialWidthMap;
    }

    /**
     * 获取表格头的总高度（分页标题使用）
     * @return
     */
    public float getBodyTitleHeight() {
        // Computed once and cached in columnHeight. A null bodys takes the plain path, which
        // returns 0 for it, and the grid path is taken only when bodys.useGrid is set.
        if (columnHeight == -1f) {
            columnHeight = printData.bodys != null && printData.bodys.useGrid
                    ? getColumnsHeightWithGrid(printData.bodys)
                    : getColumnsHeight(printData.bodys);
        }
        return columnHeight;
    }

    /**
     * Height of the column-title band in grid mode: one grid line to start, then one more grid
     * line for each pass that shouldCutColumns requests, each pass keeping what fits in the column
     * width minus 2. Example: if one pass is needed and the grid height is 3.8, the result is 3.8
     * + 3.8 = 7.6. The captions of oldBodys.columns are rewritten along the way.
     */
    private float getColumnsHeightWithGrid(Bodys oldBodys) {
        if (columnHeight != -1f) {
            return columnHeight;
        }
        if (oldBodys == null) {
            return 0f;
        }
        List<Column> oldcolumns = oldBodys.columns;
        if (oldcolumns == null) {
            return 0f;
        }
        float tempTotalWeight = 0.0f;
        // Starts with one grid height before any cut pass, so even a band that needs no pass
        // measures one grid line.
        float totalHeight = getGridHeight();
        int size = oldcolumns.size();
        // 获取所有列表权重和
        for (Column column : oldcolumns) {
            tempTotalWeight += column.weight;
        }
        HashMap<String, Integer> specialWidthMap = getWidthMap(oldcolumns, tempTotalWeight);

        // 将列表的数据字节重新切割
        while (ByteUtils.shouldCutColumns(oldcolumns)) {
            // Each pass is one printed line across every column; each caption is rewritten to what
            // is left, so shouldCutColumns sees only the remainder on the next check.
            totalHeight += getGridHeight();
            for(int i=0; i < size; i++) {
                Column column = oldcolumns.get(i);
                try {
                    // Widths come from getWidthMap, and a column missing from the map gets 0.
                    int recalWidth = getIntegerMapValue(specialWidthMap, column.field);
                    // 赋值
                    String data = column.caption;
                    // Cleared first, so a caption that fits, or any cut made while cutOff is set,
                    // leaves nothing for the next pass.
                    column.caption = "";
                    // 如果长度大于总宽度
                    if (ByteUtils.getDataSize(data, 1, charactMultiper) > recalWidth - 2) {
                        // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                        String[] strs = ByteUtils.getString(data,
                                recalWidth - 2, charactMultiper);
                        // 采用强制切割的方案，那么后续行不再需要处理
                        if (!oldBodys.cutOff) {
                            // 把剩下的存进data
                            column.caption = strs[1];
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure leaves the caption already cleared, so that column stops
                    // contributing passes.
                    e.printStackTrace();
                }
            }
        }
        // Cached so that getBodyTitleHeight and later calls reuse it; by this point the captions
        // have already been consumed.
        columnHeight = totalHeight;
        return columnHeight;
    }

    /**
     * 计算表头的总高度
     * @param oldHeaderList 表头数据
     * @return 表头的总高度
     */
    private float getHeaderHeight(List<Headers> oldHeaderList, boolean isFooter) {
        // Shared by the main header (isFooter false) and the footer (isFooter true); the flag only
        // changes when a grid row adds its leading grid line. A null list measures 0.
        if (oldHeaderList == null) {
            return 0f;
        }
        // Set by any grid row or grid remark row, and adds one closing grid line after the loop.
        boolean useGrid = false;
        float totalDataHeight = 0f;
        // 已处理的非备注行数量
        int rowCount = 0;
        // 遍历表头
        for (int i = 0; i < oldHeaderList.size(); i++) {
            Headers tempHeaders = oldHeaderList.get(i);
            // The cutting below rewrites the columns returned by copyList.
            List<Column> columns = tempHeaders.copyList();
            // 表示没数据
            if (columns.size() <= 0) {
                // Rows with no columns add no height and do not count toward rowCount.
                continue;
            }
            // 备注行单独处理
            if (columns.get(0).type == 4
                    || columns.get(0).type == 0
                    || columns.get(0).type == 5
                    || columns.get(0).type == 6) {
                // 表示备注行，单独处理
                totalDataHeight += getRemarksLines(tempHeaders, columns.get(0));
                if (columns.get(0).useGrid) {
                    useGrid = true;
                }
                continue;
            }
            // 切割表头每一行的数据 计算该行数据的总字节数
            float tempTotalWeight = 0f;
            for (Column column : columns) {
                tempTotalWeight += column.weight;
            }
            // 计算该行所占的行数
            int tempLineCount = 0;
            // 增加前置格的计算
            if (tempHeaders.useGrid) {
                // In footer mode, a grid row adds a leading grid line in three cases: it is the
                // first counted row and the body is not a grid, the list entry just before it is
                // not a grid, or that entry is linked to the body and this row is not.
                if (isFooter) {
                    if (rowCount == 0) {
                        if (printData.bodys == null
                                || !printData.bodys.useGrid) {
                            tempLineCount ++;
                        }
                    } else {
                        // The neighbour is read at i - 1 in the full list, which may be an empty
                        // or remark row rather than the previously counted row.
                        if (!oldHeaderList.get(i - 1).useGrid) {
                            tempLineCount ++;
                        } else if (oldHeaderList.get(i - 1).linkBody
                                && !tempHeaders.linkBody) {
                            tempLineCount ++;
                        }
                    }
                } else {
                    // In header mode, the first counted row always adds a leading line. Later rows
                    // add one after a non-grid entry, or when the entry before is not linked and
                    // this row is linked.
                    if (rowCount == 0) {
                        tempLineCount ++;
                    } else {
                        if (!oldHeaderList.get(i - 1).useGrid) {
                            tempLineCount ++;
                        } else if (!oldHeaderList.get(i - 1).linkBody
                                && tempHeaders.linkBody) {
                            tempLineCount ++;
                        }
                    }
                }
                useGrid = true;
            }
            // 将列表的数据字节重新切割
            while (ByteUtils.shouldCutHeader(columns)) {
                // 换行了需要增加一行
                tempLineCount += tempHeaders.doubleHW ? 2 : 1;
                // Each pass adds one text line, or two for doubleHW rows, and cuts every column
                // once.
                for (Column column : columns) {
                    try {
                        // 计算新的宽度
                        int recalWidth = (int) Math.floor((lineByteSize) * column.weight
                                / tempTotalWeight);
                        // 赋值
                        String data = column.caption;
                        // The column prints as caption:data, or as data alone when there is no
                        // caption, so the joined text is what gets measured and cut. Example:
                        // caption Qty with data 3 is measured as Qty:3.
                        if (TextUtils.isEmpty(data)) {
                            // 没有名称时直接使用字段的值
                            data = column.data;
                        } else {
                            // 字段自身的值如果有名称，则拼接一个字段名称
                            data = data + ":" + column.data;
                        }
                        // Both fields are emptied and only the leftover goes back into data, so
                        // from the second pass on the caption is empty and the text is data alone.
                        // The size test uses recalWidth - 1, while the cut itself uses recalWidth.
                        column.caption = "";
                        column.data = "";
                        // 如果长度大于总宽度（需要考虑汉字占用2个字节的情况）
                        if (ByteUtils.getDataSize(data, tempHeaders.doubleHW ? 2 : 1,
                                charactMultiper)
                                > recalWidth - 1) {
                            // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                            String[] strs = ByteUtils.getString(data,
                                    recalWidth, tempHeaders.doubleHW,charactMultiper);
                            // 采用强制切割的方案，那么后续行不再需要处理
                            if (!tempHeaders.cutOff) {
                                // 把剩下的存进data
                                column.data = strs[1];
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure the column stays emptied and the loop moves on to
                        // the next column.
                        e.printStackTrace();
                    }
                }
            }
            // 计算行高
            if (tempHeaders.useGrid
                    && rowCount < oldHeaderList.size() - 1) {
                // 增加表头底部的格
                tempLineCount ++;
            }
            // The bottom grid line just above is added unless rowCount, the number of counted rows
            // before this one, has reached size() - 1. That comparison uses the full list size, so
            // remark and empty rows shift it.
            float perLineHeight = tempHeaders.useGrid
                    ? getGridHeight()
                    : getSplitLineHeight();
            // Example: a grid row with a leading line, one pass and a bottom line is 3 lines, or 3
            // × 3.8 = 11.4 with a grid height of 3.8; a plain one-pass row adds 1 × 4.23.
            totalDataHeight += tempLineCount * perLineHeight;
            rowCount++;
        }
        // One closing grid line is added for the whole list whenever any grid row was present,
        // wherever that row sits.
        if (useGrid) {
            // 包含了表格，增加底部表格高度
            totalDataHeight += getGridHeight();
        }
        return totalDataHeight;
    }

    /**
     * 获取备注行的行数
     * @param rowData 备注行
     * @param column 备注字段
     */
    private float getRemarksLines(RowData rowData, Column column) {
        // Measures a remark or image row. Types 5 and 6 add the scaled image height plus one
        // normal line when the image can be loaded, and only lineType 2 adds text lines, which are
        // taken from column.field rather than column.data. A null column measures 0.
        if (column == null) {
            return 0f;
        }
        float totalHeight = 0f;
        if (column.type == 5
                || column.type == 6) {
            // An image type without graphicBean measures 0 and also skips the text lines.
            if (column.graphicBean == null) {
                return 0f;
            }
            // 根据页宽缩放图片后计算高度
            Bitmap bitmap = ImageTools.getBitmap(BitmapCacheUtils.PRINT_IMAGE_PATH_HOST, column.field);
            if (bitmap != null) {
                // Scales the image so its width matches the page width PrinterFactory reports for
                // the current byte width, keeping the aspect ratio; the scaled bitmap's height
                // then feeds getImageLines. Example: a 200-wide image on a 400-wide page is scaled
                // by 2.
                float tempWidth = PrinterFactory.getPageWidth(lineByteSize);
                // 接下来获取缩放宽高
                float scale = tempWidth / (bitmap.getWidth() * 1.0f);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // 生成新缩放比的图像
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                totalHeight += getImageLines(newBitmap);
                totalHeight += getSplitLineHeight();
            }
        }
        // Any lineType other than 2 stops here with only the image height, which is 0 for types 0
        // and 4.
        if (column.lineType != 2) {
            return totalHeight;
        }
        // Each newline-separated piece starts on a new line and is cut into slices of lineByteSize
        // - 2 bytes; every counted slice adds one line, or two for doubleHW.
        String[] data = column.field.split("\n");
        int tempHeight = rowData.doubleHW ? 2 : 1;
        // 增加高度
        int totalLines = rowData.useGrid ? 1 : 0;
        for (String d : data) {
            String[] strs = ByteUtils.getString(d,
                    lineByteSize - 2, charactMultiper);
            // 第一段为空时不计行，直接处理剩余部分
            boolean cutFinish = TextUtils.isEmpty(strs[0]);
            // cutFinish true means the current slice is already counted, or was empty at the
            // start, so the next step cuts the remainder strs[1]; the loop ends when no remainder
            // is left. Only the very first slice of a piece can be skipped for being empty,
            // because re-cut slices are always counted.
            while (true) {
                if (cutFinish) {
                    if (!TextUtils.isEmpty(strs[1])) {
                        // 继续切割剩余部分
                        strs = ByteUtils.getString(strs[1],
                                lineByteSize - 2, charactMultiper);
                        cutFinish = false;
                        continue;
                    }
                    break;
                } else {
                    cutFinish = true;
                    totalLines += tempHeight;
                }
            }
        }
        // Example: field A\nB with two short pieces, no grid and no doubleHW gives 2 lines, so 2 ×
        // 4.23 = 8.46 is added to any image height.
        float tempLineHeight = rowData.useGrid ? getGridHeight() : getSplitLineHeight();
        totalHeight += tempLineHeight * totalLines;
        return totalHeight;
    }

    /**
     * 获取表格的数据高度（分页数据使用）
     * @param oldBodys
     * @param oldBodyDataList
     * @return
     */
    private float getBodyHeightWithGrid(Bodys oldBodys, List<HashMap<String, String>> oldBodyDataList) {
        // Total grid-mode height of all body rows, cached in bodyHeight. Each cut pass adds one
        // grid line, and each row adds one more grid line after its passes. The rows are rewritten
        // in place while cutting, and the only caller passes this instance's own body list.
        // Example: two rows needing one pass each, with grid 3.8, give 4 × 3.8 = 15.2.
        if (bodyHeight != -1f) {
            return bodyHeight;
        }
        if (oldBodyDataList == null
                || oldBodys == null) {
            return 0f;
        }
        List<Column> oldcolumns = oldBodys.columns;
        if (oldcolumns == null) {
            return 0f;
        }
        float tempTotalWeight = 0.0f;
        // 获取所有列表权重和
        for (Column column : oldcolumns) {
            tempTotalWeight += column.weight;
        }
        // Uses the same getWidthMap split as getColumnsHeightWithGrid, and cells are cut to their
        // width minus 2 here as well.
        HashMap<String, Integer> specialWidthMap = getWidthMap(oldcolumns, tempTotalWeight);
        float totalHeight = 0;

        for (HashMap<String, String> row : oldBodyDataList) {
            // 将列表的数据字节重新切割
            while (ByteUtils.shouldCutBody(row, oldcolumns)) {
                totalHeight += getGridHeight();
                for (int i = 0; i < oldcolumns.size(); i++) {
                    try {
                        Column column = oldcolumns.get(i);
                        int recalWidth = getIntegerMapValue(specialWidthMap, column.field);
                        // 赋值
                        String data = row.get(column.field);
                        if (data == null) {
                            data = "";
                        }
                        // 先清空当前数据
                        row.put(column.field, "");
                        // 如果长度大于总宽度
                        if (ByteUtils.getDataSize(data, 1, charactMultiper) > recalWidth - 2) {
                            // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                            String[] strs = ByteUtils.getString(data,
                                    recalWidth - 2, charactMultiper);
                            // 采用强制切割的方案，那么后续行不再需要处理
                            if (!oldBodys.cutOff) {
                                // 把剩下的存进data
                                row.put(column.field, strs[1]);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Closing grid line of the row, added even when shouldCutBody asks for no pass.
            totalHeight += getGridHeight();
        }
        this.bodyHeight = totalHeight;
        return bodyHeight;
    }

    /**
     * 计算表格的高度 头部打印和数据打印分开来 按页打印使用
     * @param oldBodys 表格头信息
     * @param oldBodyDataList 数据
     * @return 表格的数据高度
     */
    private float getBodyHeight(Bodys oldBodys, List<HashMap<String, String>> oldBodyDataList) {
        // Plain-mode body height, sharing the bodyHeight cache with the grid version. It adds one
        // normal line per cut pass across all rows plus a single closing separator line, with no
        // per-row line. Example: three rows of one pass each give 3 × 4.23 + 4.23 = 16.92.
        if (bodyHeight != -1f) {
            return bodyHeight;
        }
        if (oldBodyDataList == null
                || oldBodys == null) {
            return 0f;
        }
        List<Column> oldcolumns = oldBodys.columns;
        if (oldcolumns == null) {
            return 0f;
        }
        float tempTotalWeight = 0.0f;
        // 获取所有列表权重和
        for (Column column : oldcolumns) {
            tempTotalWeight += column.weight;
        }
        float totalHeight = 0;

        for (HashMap<String, String> row : oldBodyDataList) {
            // 将列表的数据字节重新切割
            while (ByteUtils.shouldCutBody(row, oldcolumns)) {
                totalHeight += getSplitLineHeight();
                // perAccount carries the fractional parts of the exact shares from column to
                // column and resets on each pass; when the carry reaches 1, the current column
                // gets one extra byte, so the widths add up to about lineByteSize. Example:
                // lineByteSize 105 with two weight-1 columns gives 52.5 each, so the first gets 52
                // with carry 0.5 and the second gets 53.
                float perAccount = 0f;
                for (Column column : oldcolumns) {
                    try {
                        // 计算新的宽度，小数部分累计进位
                        float exactWidth = lineByteSize * column.weight / tempTotalWeight;
                        int recalWidth = (int) Math.floor(exactWidth);
                        perAccount += exactWidth - recalWidth;
                        if (perAccount >= 1) {
                            recalWidth++;
                            perAccount -= 1;
                        }
                        // 赋值
                        String data = row.get(column.field);
                        // A missing field counts as empty. Unlike the grid version, text here is
                        // cut at the full width, with no 2-byte margin.
                        if (data == null) {
                            data = "";
                        }
                        // 先清空当前数据
                        row.put(column.field, "");
                        // 如果长度大于总宽度
                        if (ByteUtils.getDataSize(data, 1, charactMultiper)
                                > recalWidth) {
                            // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                            String[] strs = ByteUtils.getString(data,
                                    recalWidth, charactMultiper);
                            // 采用强制切割的方案，那么后续行不再需要处理
                            if (!oldBodys.cutOff) {
                                // 把剩下的存进data
                                row.put(column.field, strs[1]);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 底部分割线
        this.bodyHeight = totalHeight + getSplitLineHeight();
        return bodyHeight;
    }

    /**
     * 计算表格列表的高度
     * @param oldBodys 表格信息
     * @return 列表的高度
     */
    private float getColumnsHeight(Bodys oldBodys) {
        // Plain-mode column-title height, cached in columnHeight. It adds one normal line per cut
        // pass, using the same fractional-carry widths as getBodyHeight, with no starting or
        // closing line, so if shouldCutColumns asks for no pass the band measures 0. The captions
        // of oldBodys.columns are rewritten while cutting.
        if (columnHeight != -1f) {
            return columnHeight;
        }
        if (oldBodys == null) {
            return 0f;
        }
        List<Column> oldcolumns = oldBodys.columns;
        if (oldcolumns == null) {
            return 0f;
        }
        float totalHeight = 0f;
        float tempTotalWeight = 0.0f;
        // 获取所有列表权重和
        for (Column column : oldcolumns) {
            tempTotalWeight += column.weight;
        }

        // 将列表的数据字节重新切割
        while (ByteUtils.shouldCutColumns(oldcolumns)) {
            totalHeight += getSplitLineHeight();
            float perAccount = 0f;
            for (Column column : oldcolumns) {
                try {
                    // 计算新的宽度，小数部分累计进位
                    float exactWidth = lineByteSize * column.weight / tempTotalWeight;
                    int recalWidth = (int) Math.floor(exactWidth);
                    perAccount += exactWidth - recalWidth;
                    if (perAccount >= 1) {
                        recalWidth += 1;
                        perAccount -= 1;
                    }
                    // 赋值
                    String data = column.caption;
                    // Cleared so that the next pass only sees what remains.
                    column.caption = "";
                    // 如果长度大于总宽度
                    if (ByteUtils.getDataSize(data, 1, charactMultiper)
                            > recalWidth) {
                        // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                        String[] strs = ByteUtils.getString(data,
                                recalWidth, charactMultiper);
                        // 采用强制切割的方案，那么后续行不再需要处理
                        if (!oldBodys.cutOff) {
                            // 把剩下的存进data
                            column.caption = strs[1];
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        columnHeight = totalHeight;
        return totalHeight;
    }

    /**
     * 查找指定高度内能放下的页脚，放入返回结果并从原列表中移除
     * @param oldFooterList 原页脚内容
     * @param maxHeight 规定高度
     * @return
     */
    public PrintByPageUtil.FooterBean getPageFooterList(List<Headers> oldFooterList, float maxHeight) {
        // Fills one page's footer area by walking the footers in order and adding each one's
        // height. It stops at the first footer whose running total reaches maxHeight, and that
        // footer stays in oldFooterList. Every footer that fits is removed from oldFooterList and
        // its Gson copy goes into the result, with footerBean.height holding the running total of
        // the placed footers. Example: with maxHeight 10 and three plain one-line footers, 4.23
        // and 8.46 fit but 12.69 does not, so two are placed and height is 8.46.
        PrintByPageUtil.FooterBean footerBean = new PrintByPageUtil.FooterBean();
        // Less room than one normal line returns the bean without setting headers and without
        // removing anything.
        if (maxHeight < getSplitLineHeight()) {
            return footerBean;
        }
        List<Headers> headers = new ArrayList<>();
        if (oldFooterList == null) {
            footerBean.headers = headers;
            return footerBean;
        }
        // Iterates over a snapshot, so removing entries from oldFooterList inside the loop does
        // not disturb the index walk.
        List<Headers> newFooterList = new ArrayList<>(oldFooterList);
        float totalDataHeight = 0f;
        // 已放入的页脚数量
        int addedCount = 0;
        // 遍历表头
        for (int i = 0; i < newFooterList.size(); i++) {
            Headers tempHeaders = newFooterList.get(i);
            // newTempHeaders is built from tempHeaders, and the loop below cuts a copy of its
            // columns. It is what goes into the returned list.
            Headers newTempHeaders = new Gson().fromJson(new Gson().toJson(tempHeaders), Headers.class);
            // Cutting works on columns taken from tempHeaders, never on newTempHeaders, so the
            // footer handed back still carries its full text.
            List<Column> columns = tempHeaders.copyList();
            // 表示没数据
            if (columns.size() <= 0) {
                // An empty footer is skipped before the height check, so it is neither placed nor
                // removed and stays in oldFooterList.
                continue;
            }
            // 备注行单独处理
            if (columns.get(0).type == 4
                    || columns.get(0).type == 0
                    || columns.get(0).type == 5
                    || columns.get(0).type == 6) {
                // 表示备注行，单独处理
                totalDataHeight += getRemarksLines(tempHeaders, columns.get(0));
            } else {
                // 切割表头每一行的数据 计算该行数据的总字节数
                float tempTotalWeight = 0f;
                // Non-remark footers are measured as in getHeaderHeight in footer mode, with
                // addedCount in the role of rowCount. addedCount counts every footer placed so
                // far, remark rows included, and unlike getHeaderHeight no closing grid line is
                // added for the list.
                for (Column column : columns) {
                    tempTotalWeight += column.weight;
                }
                // 计算该行所占的行数
                int tempLineCount = 0;
                // 增加前置格的计算
                if (tempHeaders.useGrid) {
                    if (addedCount == 0) {
                        if (printData.bodys == null
                                || !printData.bodys.useGrid) {
                            tempLineCount ++;
                        }
                    } else {
                        // The neighbour is the snapshot entry at i - 1, whether or not that entry
                        // was placed or measured.
                        if (!newFooterList.get(i - 1).useGrid) {
                            tempLineCount ++;
                        } else if (newFooterList.get(i - 1).linkBody
                                && !tempHeaders.linkBody) {
                            tempLineCount ++;
                        }
                    }
                }
                // 将列表的数据字节重新切割
                while (ByteUtils.shouldCutHeader(columns)) {
                    // 换行了需要增加一行
                    tempLineCount += tempHeaders.doubleHW ? 2 : 1;
                    for (Column column : columns) {
                        try {
                            // 计算新的宽度
                            int recalWidth = (int) Math.floor((lineByteSize) * column.weight
                                    / tempTotalWeight);
                            // 赋值
                            String data = column.caption;
                            if (TextUtils.isEmpty(data)) {
                                // 没有名称时直接使用字段的值
                                data = column.data;
                            } else {
                                // 字段自身的值如果有名称，则拼接一个字段名称
                                data = data + ":" + column.data;
                            }
                            column.caption = "";
                            column.data = "";
                            // 如果长度大于总宽度（需要考虑汉字占用2个字节的情况）
                            if (ByteUtils.getDataSize(data, tempHeaders.doubleHW ? 2 : 1,
                                    charactMultiper)
                                    > recalWidth - 1) {
                                // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                                String[] strs = ByteUtils.getString(data,
                                        recalWidth, tempHeaders.doubleHW,charactMultiper);
                                // 采用强制切割的方案，那么后续行不再需要处理
                                if (!tempHeaders.cutOff) {
                                    // 把剩下的存进data
                                    column.data = strs[1];
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 计算行高
                if (tempHeaders.useGrid
                        && addedCount < newFooterList.size() - 1) {
                    // 增加表头底部的格
                    tempLineCount ++;
                }
                float perLineHeight = tempHeaders.useGrid
                        ? getGridHeight()
                        : getSplitLineHeight();
                totalDataHeight += tempLineCount * perLineHeight;
            }

            // A footer whose cumulative height reaches maxHeight, even exactly, is not placed.
            // Because the loop stops here, shorter footers after it are not tried.
            if (totalDataHeight >= maxHeight) {
                // 超出指定高度
                break;
            } else {
                footerBean.height = totalDataHeight;
            }
            // 没超出则从表头中移除对象
            headers.add(newTempHeaders);
            // Removes the first entry equal to tempHeaders from the caller's list, so that list
            // shrinks page by page.
            oldFooterList.remove(tempHeaders);
            addedCount++;
        }

        // Only the snapshot is cleared; the placed copies are kept in headers.
        newFooterList.clear();
        footerBean.headers = headers;
        return footerBean;
    }

    /**
     * 获取表格的数据高度（分页数据使用）,可用于绘制数据的分割，跳转下一页
     * @param oldSource 数据
     * @param maxHeight 规定高度
     * @return 分页后的数据
     */
    public PageHeightBean getPageBodyList(OrderPrintData oldSource, float maxHeight) {
        // Takes as many leading body rows as fit in maxHeight from oldSource.bodyList, removing
        // each placed row from that list and returning its untouched copy in dataList. height is
        // the total used, and dxHeight is the overshoot of the first row that did not fit. Calling
        // it again on the same source yields the next page. Early returns for missing bodys or
        // columns leave dataList unset and the list untouched.
        PageHeightBean pageHeight = new PageHeightBean();
        // 这个list是返回指定页的数据
        List<HashMap<String, String>> specialDataList = new ArrayList<>();

        Bodys oldBodys = oldSource.bodys;
        if (oldBodys == null) {
            return pageHeight;
        }
        List<Column> oldcolumns = oldBodys.columns;
        if (oldcolumns == null) {
            return pageHeight;
        }

        float tempTotalWeight = 0.0f;
        float currHeight = 0f;

        // 将列表的数据字节重新切割
        if (oldBodys.useGrid) {
            float totalHeight = 0;
            // 获取所有列表权重和
            for (Column column : oldcolumns) {
                tempTotalWeight += column.weight;
            }
            HashMap<String, Integer> specialWidthMap = getWidthMap(oldcolumns, tempTotalWeight);

            // Grid mode: each row costs one grid line per cut pass plus one closing grid line, cut
            // to getWidthMap widths minus 2, matching getBodyHeightWithGrid.
            Iterator<HashMap<String, String>> iterator = oldSource.bodyList.iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> row = iterator.next();
                // 复制一份原始数据
                HashMap<String, String> originData = new HashMap<>(row);
                while (ByteUtils.shouldCutBody(row, oldcolumns)) {
                    totalHeight += getGridHeight();
                    for (int i = 0; i < oldcolumns.size(); i++) {
                        try {
                            Column column = oldcolumns.get(i);
                            int recalWidth = getIntegerMapValue(specialWidthMap, column.field);
                            // 赋值
                            String data = row.get(column.field);
                            if (data == null) {
                                data = "";
                            }
                            // 先清空当前数据
                            row.put(column.field, "");
                            // 如果长度大于总宽度
                            if (ByteUtils.getDataSize(data, 1, charactMultiper) > recalWidth - 2) {
                                // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                                String[] strs = ByteUtils.getString(data,
                                        recalWidth - 2, charactMultiper);
                                // 采用强制切割的方案，那么后续行不再需要处理
                                if (!oldBodys.cutOff) {
                                    // 把剩下的存进data
                                    row.put(column.field, strs[1]);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                totalHeight += getGridHeight();

                // 看看是否超出了指定高度;超过了，则不继续处理后续的行;
                if (totalHeight > maxHeight) {
                    // Rows are accepted while the total stays at or below maxHeight. The first row
                    // that pushes it over is restored from its snapshot, left in the list, and
                    // ends the loop. Example with grid 3.8, maxHeight 20 and one-pass rows: 7.6
                    // and 15.2 fit, and 22.8 exceeds the limit by 2.8.
                    pageHeight.dxHeight = totalHeight - maxHeight;
                    // 剩余的重置回去
                    row.putAll(originData);
                    break;
                }
                // height is updated only for accepted rows, so it never includes the rejected one.
                currHeight = totalHeight;
                pageHeight.height = currHeight;
                // Removing through the iterator is what lets the same list be walked again for the
                // next page.
                iterator.remove();
                // 添加到返回的数据中
                specialDataList.add(originData);
            }
        } else {
            // 获取所有列表权重和
            for (Column column : oldcolumns) {
                tempTotalWeight += column.weight;
            }
            float totalHeight = 0;

            // Plain mode: one normal line per cut pass, with fractional-carry widths and no
            // per-row closing line, matching getBodyHeight apart from its final separator.
            Iterator<HashMap<String, String>> iterator = oldSource.bodyList.iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> row = iterator.next();
                // 复制一份原始数据
                HashMap<String, String> originData = new HashMap<>(row);
                // 将列表的数据字节重新切割
                while (ByteUtils.shouldCutBody(row, oldcolumns)) {
                    totalHeight += getSplitLineHeight();
                    float perAccount = 0f;
                    for (Column column : oldcolumns) {
                        try {
                            // 计算新的宽度，小数部分累计进位
                            float exactWidth = lineByteSize * column.weight / tempTotalWeight;
                            int recalWidth = (int) Math.floor(exactWidth);
                            perAccount += exactWidth - recalWidth;
                            if (perAccount >= 1) {
                                recalWidth++;
                                perAccount -= 1;
                            }
                            // 赋值
                            String data = row.get(column.field);
                            if (data == null) {
                                data = "";
                            }
                            // 先清空当前数据
                            row.put(column.field, "");
                            // 如果长度大于总宽度
                            if (ByteUtils.getDataSize(data, 1, charactMultiper)
                                    > recalWidth) {
                                // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                                String[] strs = ByteUtils.getString(data,
                                        recalWidth, charactMultiper);
                                // 采用强制切割的方案，那么后续行不再需要处理
                                if (!oldBodys.cutOff) {
                                    // 把剩下的存进data
                                    row.put(column.field, strs[1]);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 看看是否超出了指定高度;超过了，则不继续处理后续的行;
                if (totalHeight > maxHeight) {
                    // Example: with maxHeight 10 and one-pass rows, 4.23 and 8.46 fit while 12.69
                    // overshoots, so dxHeight is 2.69 and two rows are returned.
                    pageHeight.dxHeight = totalHeight - maxHeight;
                    // 剩余的重置回去
                    row.putAll(originData);
                    break;
                }
                currHeight = totalHeight;
                pageHeight.height = currHeight;
                // 添加到返回的数据中
                specialDataList.add(originData);
                iterator.remove();
            }
        }
        // If the very first row is too tall, dataList comes back empty and nothing is removed,
        // which ends the page loop in getTotalPage.
        pageHeight.dataList = specialDataList;
        // 返回的数据集中包含了指定高度的数据集
        // 原始数据也提前删除了这些数据
        return pageHeight;
    }


    /**
     * 获取总页数
     * @return
     */
    public int getTotalPage(final OrderPrintData printData) {
        // Counts pages by calling getPageBodyList on a copy until a call places no rows; the count
        // is the number of calls that placed rows. Example: for rows needing two pages, the first
        // two calls place rows and the third places none, giving 2. With no rows the first call is
        // empty and the result is 0. Page, header and footer heights come from this instance's
        // data, not from the argument.
        int totalPage = 0;
        // getPageBodyList removes every row it places from oldSource.bodyList, so the count runs
        // on oldSource, built through Gson, rather than on the argument.
        OrderPrintData oldSource = new Gson().fromJson(new Gson().toJson(printData), OrderPrintData.class);
        // 表格数据为空，返回0
        if (oldSource != null && oldSource.bodys != null
                && oldSource.bodyList != null) {
            // With the main header repeated, the first page gives up the header, the column titles
            // and the footer minus its linked part. Later pages get that same data height, plus
            // the title height back when titles are not repeated, plus the linked header height.
            if (printConfig.addHeaderPerPage) {
                // 每页重复打印主表头
                    float pageHeight = getPageHeight();
                    // 项目明细表头高度
                    float headHeight = getBodyTitleHeight();
                    // 第一页的数据区高度
                    float dataHeight = pageHeight - getHeaderHeight()
                            - headHeight - (getFooterHeight() - getLinkedBodyFooterHeight());
                    PageHeightBean bodyList = getPageBodyList(oldSource, dataHeight);
                    // Each turn of the loop measures the next page and counts the one before it,
                    // so the final empty call is not counted.
                    while (bodyList.dataList.size() > 0) {
                        bodyList = getPageBodyList(oldSource, (printConfig.addBodyTitlePerPage
                                ? dataHeight : dataHeight + headHeight) + getLinkedBodyHeaderHeight());
                        totalPage++;
                    }
            } else if (printConfig.addBodyTitlePerPage) {
                // 每页重复打印（项目明细表头）
                    // 项目明细表头高度
                    float headHeight = getBodyTitleHeight();
                    // With only the column titles repeated, each page gives up the title height.
                    // The first page also gives up headerDeltaHeight, the part of the main header
                    // that falls on its last page (header height modulo page height). Example:
                    // page height 295 and header height 300 leave 5 to subtract on the first body
                    // page.
                    float pageHeight = getPageHeight() - headHeight;
                    float headerDeltaHeight = getHeaderHeight() % getPageHeight();
                    // A page number costs two normal lines under a plain body and one under a grid
                    // body, on every page.
                    if (!this.printData.bodys.useGrid
                            && printConfig.pageNumberStyle > 0) {
                        pageHeight -= 2 * getSplitLineHeight();
                    } else if (printConfig.pageNumberStyle > 0) {
                        pageHeight -= getSplitLineHeight();
                    }
                    // 剩余高度足够时，第一页预留出表头的高度
                    if (pageHeight < getGridHeight() + headerDeltaHeight) {
                        // When a page is too short to hold a grid line plus that header remainder,
                        // the first page is not reduced at all.
                        headerDeltaHeight = 0;
                    }
                    PageHeightBean bodyList = getPageBodyList(oldSource, pageHeight - headerDeltaHeight);
                    while (bodyList.dataList.size() > 0) {
                        bodyList = getPageBodyList(oldSource, pageHeight);
                        totalPage++;
                    }
            } else {
                // With neither repeat option set, the whole bill counts as a single page whatever
                // the row count.
                totalPage = 1;
            }
        }
        return totalPage;
    }

    /**
     * 检查主表头、页脚和项目明细表头能否放在一页内
     * @param withFooter 是否计算页脚
     */
    public boolean canNormalPrint(boolean withFooter) {
        // True when the main header, the column titles and, if requested, the footer together
        // leave more than 14 of page height free. Example: page 295, header 100, titles 8 and
        // footer 50 sum to 158, which is below 281, so the result is true.
        float pageHeight = getPageHeight();
        return getHeaderHeight() + (withFooter ? getFooterHeight() : 0f) + getBodyTitleHeight()
                < pageHeight - 14f;
    }

    /**
     * 获取主表头的总高度（按页打印）
     */
    public float getHeaderHeight() {
        // Main header height, cached. It is the header rows measured in header mode, plus 4 normal
        // lines for a titled bill or 2 without a title, plus one separator line when the body is
        // plain and the last header row is not a grid. Example: header rows of 20 with a title
        // give 20 + 4 × 4.23 = 36.92.
        if (headerHeight != -1f) {
            return headerHeight;
        }

        // 标题占用的行数
        int splitCount = TextUtils.isEmpty(printData.title) ? 2 : 4;
        float totalHeight = getHeaderHeight(printData.headerList, false)
                + splitCount * NORMAL_LINE_HEIGHT;
        // The separator is left out when there is no body, the body is a grid, or there are no
        // header rows.
        if (printData.bodys != null
                && !printData.bodys.useGrid
                && printData.headerList != null
                && printData.headerList.size() > 0
                && !printData.headerList.get(printData.headerList.size() - 1).useGrid
        ) {
            totalHeight += getSplitLineHeight();
        }

        headerHeight = totalHeight;
        return headerHeight;
    }

    /**
     * @return 固定分页时需要补充的空白行数
     */
    public int getFixedEmptyBodys() {
        // Number of blank rows to pad the body with, always returned as one less than the computed
        // count, so the result can be -1. fixedBodyRows 2 returns emptyBodyRows unchanged with no
        // subtraction. Any other positive value works out the free space, and 0 or less skips
        // everything and returns -1.
        int length = 0;

        if (printConfig.fixedBodyRows > 0) {

            if (printConfig.fixedBodyRows == 2) {
                return printConfig.emptyBodyRows;
            } else {

                float tempHoleHeight = 0;
                // Free space is worked out only when the header or the column titles repeat per
                // page; otherwise tempHoleHeight stays 0 and the result is -1.
                if (printConfig.addHeaderPerPage
                        || printConfig.addBodyTitlePerPage) {
                    float headerHeight = getHeaderHeight();
                    float footerHeight = getFooterHeight();
                    float bodyHeaderHeight = getBodyTitleHeight();
                    // Full body height in the current mode; this call rewrites the rows of this
                    // instance's body list while cutting and caches the result.
                    float bodyHeight = printData.bodys == null ? 0f
                            : printData.bodys.useGrid
                            ? getBodyHeightWithGrid(printData.bodys, printData.bodyList)
                            : getBodyHeight(printData.bodys, printData.bodyList);
                    float totalHeight = getPageHeight();
                    float totalHeights = headerHeight + bodyHeaderHeight
                            + footerHeight + bodyHeight;

                    // When everything fits on one page, the free space is the page height minus
                    // the four parts.
                    if (totalHeights < totalHeight) {
                        // 剩余的高度为空闲高度
                        tempHoleHeight = totalHeight - totalHeights;
                    } else {
                        // Room reserved for the technical-support line and the page number, each
                        // one normal line when shown.
                        float supportHeight = printConfig.showTechnicalSupport
                                ? getSplitLineHeight() : 0f;
                        float pageNumber = printConfig.pageNumberStyle > 0
                                ? getSplitLineHeight()
                                : 0f;
                        // Header and titles both repeated: gapHeight is the room for body rows on
                        // the first two pages together, each page giving up header, titles and
                        // footer, with the linked footer added back on the first page and the
                        // linked header on the second. If the body fits, the free space is what
                        // remains less one line. Otherwise Df is the overflow modulo one later
                        // page's capacity, and the free space is that capacity minus Df.
                        if (printConfig.addHeaderPerPage
                                && printConfig.addBodyTitlePerPage) {
                            // 重复打印主表头 和 重复打印项目明细表头
                            float gapHeight = totalHeight - bodyHeaderHeight - headerHeight
                                    - footerHeight
                                    + getLinkedBodyFooterHeight()
                                    + (totalHeight - footerHeight - bodyHeaderHeight - headerHeight
                                    + getLinkedBodyHeaderHeight())
                                    - supportHeight;
                            if (gapHeight > bodyHeight) {
                                tempHoleHeight = gapHeight - bodyHeight
                                        - getSplitLineHeight();
                            } else {
                                // Example: a later-page capacity of 200 and an overflow of 450
                                // leave Df at 50, so 150 of the last page is free.
                                float Df = (bodyHeight - gapHeight) % (
                                        totalHeight - headerHeight - footerHeight
                                                - bodyHeaderHeight + getLinkedBodyHeaderHeight()
                                                + getLinkedBodyFooterHeight() - (
                                                getLinkedBodyFooterHeight()
                                                        + getSplitLineHeight()));

                                tempHoleHeight = totalHeight - headerHeight - footerHeight
                                        - bodyHeaderHeight + getLinkedBodyHeaderHeight()
                                        + getLinkedBodyFooterHeight() - (
                                        getLinkedBodyFooterHeight() + getSplitLineHeight()) - Df;
                            }
                        } else if (!printConfig.addHeaderPerPage
                                && printConfig.addBodyTitlePerPage) {
                            // Only titles repeated: delta1 and bottomFooter are the parts of the
                            // header and footer that fall on a partial page (each taken modulo the
                            // page height), and the first page holds them plus the titles and the
                            // support line.
                            float delta1 = headerHeight % totalHeight;
                            float bottomFooter = footerHeight % totalHeight;
                            float firstPageHeight = bodyHeaderHeight + delta1
                                    + bottomFooter
                                    + supportHeight;
                            if (firstPageHeight + bodyHeight < totalHeight) {
                                tempHoleHeight = totalHeight - firstPageHeight
                                        - bodyHeight - getSplitLineHeight();
                            } else {
                                // Two pages' room: the first page loses the titles, header
                                // remainder and page number, and the second loses the titles,
                                // footer remainder and support line. Past that, each page holds
                                // the page height minus titles, page number and one line, and Df
                                // is the overflow modulo that amount.
                                float gapHeight = totalHeight - bodyHeaderHeight
                                        - delta1 - pageNumber
                                        + (totalHeight - bottomFooter - bodyHeaderHeight
                                        - supportHeight);
                                if (gapHeight > bodyHeight) {
                                    tempHoleHeight = gapHeight - bodyHeight
                                            - getSplitLineHeight();
                                } else {
                                    float Df = (bodyHeight - gapHeight) % (
                                            totalHeight - bodyHeaderHeight - pageNumber
                                                    - getSplitLineHeight());
                                    tempHoleHeight = totalHeight - bodyHeaderHeight
                                            - pageNumber - getSplitLineHeight() - Df;
                                }
                            }
                        } else {
                            // Header repeated without titles: same as the first branch, except the
                            // titles are subtracted only once, on the first page, and not from the
                            // capacity of later pages.
                            float gapHeight = totalHeight - bodyHeaderHeight
                                    - headerHeight - footerHeight
                                    + getLinkedBodyFooterHeight()
                                    + (totalHeight - footerHeight - headerHeight
                                    + getLinkedBodyHeaderHeight())
                                    - supportHeight;
                            if (gapHeight > bodyHeight) {
                                tempHoleHeight = gapHeight - bodyHeight
                                        - getSplitLineHeight();
                            } else {
                                float Df = (bodyHeight - gapHeight) % (
                                        totalHeight - headerHeight - footerHeight
                                                + getLinkedBodyHeaderHeight()
                                                + getLinkedBodyFooterHeight() - (
                                                getLinkedBodyFooterHeight()
                                                        + getSplitLineHeight()));

                                tempHoleHeight = totalHeight - headerHeight - footerHeight
                                        + getLinkedBodyHeaderHeight()
                                        + getLinkedBodyFooterHeight() - (
                                        getLinkedBodyFooterHeight() + getSplitLineHeight()) - Df;
                            }
                        }
                    }
                }

                // Free space of one normal line or less gives no padding rows.
                if (tempHoleHeight > getSplitLineHeight()) {
                    // For a plain body each padding row is one normal line, so free space 20 gives
                    // (int)(20 / 4.23) = 4, returned as 3.
                    if (printData.bodys != null && printData.bodys.useGrid) {
                        // A grid body counts two grid heights per padding row and needs more than
                        // that to add any. Example: free space 20 with grid 3.8 gives (int)(20 /
                        // 7.6) = 2, returned as 1.
                        if (tempHoleHeight > 2 * getGridHeight()) {
                            // 表格每行按两个格高计算空缺的行数
                            length = (int) (tempHoleHeight * 1.0f / (2 * getGridHeight()));
                        }
                    } else {
                        // 根据数据区域空缺的高度，计算空缺的行数
                        length = (int) (tempHoleHeight * 1.0f / (getSplitLineHeight()));
                    }
                }
            }
        }

        // 结果减去一行
        length -=1;
        return length;
    }

    /**
     * @return 页脚是否需要补充分割线
     */
    public boolean addFooterSplit() {
        // True only when print time, technical support or a page number is shown and the row above
        // that output is not a grid: the last footer when footers exist, otherwise the body.
        List<Headers> oldFooterList = printData.footerList;
        if (printConfig.showPrintTime
                || printConfig.showTechnicalSupport
                || printConfig.pageNumberStyle != 0) {
            // 打印了时间、技术支持或页码时，需要和表格区分开
            if (oldFooterList != null && oldFooterList.size() != 0) {
                // 最后一行页脚不是表格时补线
                return !oldFooterList.get(oldFooterList.size() - 1).useGrid;
            }
            // 没有页脚时，表格数据不使用表格才补线
            return printData.bodys == null
                    || !printData.bodys.useGrid;
        }
        return false;
    }

    /**
     * @return 页脚高度
     */
    public float getFooterHeight() {
        // Footer height, cached. It sums the footer rows in footer mode, a separator between a
        // plain non-empty body and a non-grid first footer, the extra line from addFooterSplit,
        // one line for print time or page number, and a closing grid height. Example: no footers,
        // a grid body, none of those flags and grid 3.8 give 3.8.
        if (footerHeight != -1f) {
            return footerHeight;
        }
        float totalHeight = 0f;

        List<Headers> oldFooterList = printData.footerList;
        totalHeight += getHeaderHeight(oldFooterList, true);
        // 表格数据与页脚之间的分割线
        if (printData.bodys != null
                && !printData.bodys.useGrid
                && printData.bodyList != null
                && printData.bodyList.size() > 0
                && oldFooterList != null
                && oldFooterList.size() > 0
                && !oldFooterList.get(0).useGrid) {
            totalHeight += getSplitLineHeight();
        }
        // 标记是否需要补充得分割线
        if (addFooterSplit()) {
            totalHeight += getSplitLineHeight();
        }

        // 打印时间或页码占用一行
        if (printConfig.showPrintTime
                || printConfig.pageNumberStyle != 0) {
            // Technical support alone does not add this line; it only affects addFooterSplit.
            totalHeight += getSplitLineHeight();
        }

        // 底部预留一个格高
        totalHeight += getGridHeight();

        // The final grid line is always included, so the footer height is never below
        // the grid height.
        footerHeight = totalHeight;
        return footerHeight;
    }

    /**
     * @return 与表格相连的页脚高度
     */
    public float getLinkedBodyFooterHeight() {
        // Height of only the footers flagged linkBody, cached. Each linked grid row gets a leading
        // line when it is the first linked row or when the full-list entry before it is not a
        // grid, and it always gets a closing line. There is no remark-type branch, so every linked
        // row goes through the caption:data cutting.
        if (linkedBodyFooterHeight != -1f) {
            return linkedBodyFooterHeight;
        }
        float totalHeight = 0f;
        List<Headers> oldFooterList = printData.footerList;
        if (oldFooterList != null) {
            // 已处理的相连页脚数量
            int linkedCount = 0;
            for (int index = 0; index < oldFooterList.size(); index ++) {
                Headers tempHeaders = oldFooterList.get(index);
                if (tempHeaders.linkBody) {
                    List<Column> columns = tempHeaders.copyList();
                    // 表示没数据
                    if (columns.size() <= 0) {
                        continue;
                    }
                    // 切割表头每一行的数据 计算该行数据的总字节数
                    float tempTotalWeight = 0f;
                    for (Column column : columns) {
                        tempTotalWeight += column.weight;
                    }
                    // 计算该行所占的行数
                    int tempLineCount = 0;
                    // 增加前置格的计算
                    if (tempHeaders.useGrid) {
                        if (linkedCount == 0) {
                            tempLineCount ++;
                        } else {
                            // The previous row is read at index - 1 in the full list.
                            if (!oldFooterList.get(index - 1).useGrid) {
                                tempLineCount ++;
                            }
                        }
                    }
                    // Counted after the leading-line check, and empty rows never reach it, so only
                    // the first non-empty linked row takes the first-row rule.
                    linkedCount++;
                    // 将列表的数据字节重新切割
                    while (ByteUtils.shouldCutHeader(columns)) {
                        // 换行了需要增加一行
                        tempLineCount += tempHeaders.doubleHW ? 2 : 1;
                        for (Column column : columns) {
                            try {
                                // 计算新的宽度
                                int recalWidth = (int) Math.floor((lineByteSize) * column.weight
                                        / tempTotalWeight);
                                // 赋值
                                String data = column.caption;
                                if (TextUtils.isEmpty(data)) {
                                    // 没有名称时直接使用字段的值
                                    data = column.data;
                                } else {
                                    // 字段自身的值如果有名称，则拼接一个字段名称
                                    data = data + ":" + column.data;
                                }
                                column.caption = "";
                                column.data = "";
                                // 如果长度大于总宽度（需要考虑汉字占用2个字节的情况）
                                if (ByteUtils.getDataSize(data, tempHeaders.doubleHW ? 2 : 1,
                                        charactMultiper)
                                        > recalWidth - 1) {
                                    // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                                    String[] strs = ByteUtils.getString(data,
                                            recalWidth, tempHeaders.doubleHW,charactMultiper);
                                    // 采用强制切割的方案，那么后续行不再需要处理
                                    if (!tempHeaders.cutOff) {
                                        // 把剩下的存进data
                                        column.data = strs[1];
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 计算行高
                    float perLineHeight = 0f;
                    // Unlike getHeaderHeight, every linked grid row gets its own closing line, and
                    // no shared one is added afterwards. Example: one linked grid row of one pass
                    // with grid 3.8 has leading, text and closing lines, 3 × 3.8 = 11.4.
                    if (tempHeaders.useGrid) {
                        // 增加底线的计算
                        tempLineCount ++;
                        perLineHeight = getGridHeight();
                    } else {
                        perLineHeight = getSplitLineHeight();
                    }
                    totalHeight += tempLineCount * perLineHeight;
                }
            }
        }
        linkedBodyFooterHeight = totalHeight;
        return linkedBodyFooterHeight;
    }

    /**
     * @return 与表格相连的表头高度
     */
    public float getLinkedBodyHeaderHeight() {
        // Same measurement as getLinkedBodyFooterHeight, applied to the linkBody rows of the
        // header list and cached separately.
        if (linkedBodyHeaderHeight != -1f) {
            return linkedBodyHeaderHeight;
        }
        float totalHeight = 0f;
        List<Headers> oldHeaderList = printData.headerList;
        if (oldHeaderList != null) {
            // 已处理的相连表头数量
            int linkedCount = 0;
            for (int index = 0; index < oldHeaderList.size(); index ++) {
                Headers tempHeaders = oldHeaderList.get(index);
                if (tempHeaders.linkBody) {
                    List<Column> columns = tempHeaders.copyList();
                    // 表示没数据
                    if (columns.size() <= 0) {
                        continue;
                    }
                    // 切割表头每一行的数据 计算该行数据的总字节数
                    float tempTotalWeight = 0f;
                    for (Column column : columns) {
                        tempTotalWeight += column.weight;
                    }
                    // 计算该行所占的行数
                    int tempLineCount = 0;
                    // 增加前置格的计算
                    if (tempHeaders.useGrid) {
                        if (linkedCount == 0) {
                            tempLineCount ++;
                        } else {
                            // The position is checked the same way as for linked footers:
                            // index - 1 in the full header list.
                            if (!oldHeaderList.get(index - 1).useGrid) {
                                tempLineCount ++;
                            }
                        }
                    }
                    linkedCount++;
                    // 将列表的数据字节重新切割
                    while (ByteUtils.shouldCutHeader(columns)) {
                        // 换行了需要增加一行
                        tempLineCount += tempHeaders.doubleHW ? 2 : 1;
                        for (Column column : columns) {
                            try {
                                // 计算新的宽度
                                int recalWidth = (int) Math.floor((lineByteSize) * column.weight
                                        / tempTotalWeight);
                                // 赋值
                                String data = column.caption;
                                if (TextUtils.isEmpty(data)) {
                                    // 没有名称时直接使用字段的值
                                    data = column.data;
                                } else {
                                    // 字段自身的值如果有名称，则拼接一个字段名称
                                    data = data + ":" + column.data;
                                }
                                column.caption = "";
                                column.data = "";
                                // 如果长度大于总宽度（需要考虑汉字占用2个字节的情况）
                                if (ByteUtils.getDataSize(data, tempHeaders.doubleHW ? 2 : 1,
                                        charactMultiper)
                                        > recalWidth - 1) {
                                    // 需要处理两个缓存区，一个用于当行处理，一个用于下次循环的处理
                                    String[] strs = ByteUtils.getString(data,
                                            recalWidth, tempHeaders.doubleHW,charactMultiper);
                                    // 采用强制切割的方案，那么后续行不再需要处理
                                    if (!tempHeaders.cutOff) {
                                        // 把剩下的存进data
                                        column.data = strs[1];
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 计算行高
                    float perLineHeight = 0f;
                    if (tempHeaders.useGrid) {
                        // 增加底线的计算
                        tempLineCount ++;
                        perLineHeight = getGridHeight();
                    } else {
                        perLineHeight = getSplitLineHeight();
                    }
                    totalHeight += tempLineCount * perLineHeight;
                }
            }
        }
        linkedBodyHeaderHeight = totalHeight;
        return linkedBodyHeaderHeight;
    }

    /**
     * Printer page height for the configured type, width and page size, less 2; it is queried from
     * PrinterFactory on every call rather than cached.
     */
    public float getPageHeight() {
        return PrinterFactory.getPageHeight(printConfig.type,printConfig.width
                ,printConfig.pageSize) - 2f;
    }

    /**
     * Looks up a column width, giving 0 for a null map or key, a missing key, or a null value.
     */
    private int getIntegerMapValue(HashMap<String, Integer> map, String key) {
        if (map == null || key == null) {
            return 0;
        }
        if (map.containsKey(key)) {
            Integer value = map.get(key);
            return value == null ? 0 : value;
        } else {
            return 0;
        }
    }

    /**
     * Every non-grid line uses the fixed 4.23 normal line height.
     */
    private float getSplitLineHeight() {
        return NORMAL_LINE_HEIGHT;
    }

    /**
     * 设置打印配置
     * @param config 打印配置
     */
    public void setPrintConfig(PrintConfig config) {
        // A null config is ignored and keeps the previous settings.
        if (config == null)return;
        this.printConfig = config;
        // The width is written into printOrder before it is read back, so lineByteSize is whatever
        // byte width printOrder derives from the configured width.
        printOrder.setWidth(config.width);
        lineByteSize = printOrder.getWidth();
        charactMultiper = printOrder.getCharacterMultiple();
        // GRID_LINE_HEIGHT is static and shared, so this instance measures with its own copy.
        // config.gridHeight must be 0, 1 or 2, or the array lookup throws.
        GRID_LINE_HEIGHT = GRID_LINE_HEIGHT_ARRAY[config.gridHeight];
        gridLineHeight = GRID_LINE_HEIGHT;
    }

    /**
     * Grid height of this instance, set from the config when it was applied.
     */
    public float getGridHeight() {
        return gridLineHeight;
    }

    /**
     * Converts a bitmap's pixel height into millimetres after rounding it up to a multiple of 24.
     * Example: 50 px becomes 72 px, and with a millimetre-to-pixel rate of 8 that gives 9.
     */
    private float getImageLines(Bitmap image) {
        float result = 0f;
        int mHeight = image.getHeight();

        // 高度补齐为24的倍数
        if ((mHeight % 24) != 0) {
            mHeight = (mHeight / 24 + 1) * 24;
        }

        int mWidth = image.getWidth();
        // The width is rescaled to the rounded height but is used only in the size check below; a
        // zero or negative size yields 0.
        mWidth = mHeight * mWidth / image.getHeight();

        // 宽或高不大于0时返回0
        if ((mWidth <= 0) || (mHeight <= 0)) {
        } else {
            // 按毫米换算高度
            result = mHeight / printOrder.getMm2pxRate();
        }
        return result;
    }
}
