/*
 * Lays out receipt text as fixed-width lines measured in half-width units: centered titles,
 * columns sized by weight, and optional box-drawing borders. Plain layouts size columns with a
 * running fractional carry. Bordered layouts take every cell, border row and header boundary from
 * getWidthMap, so they share the same even widths. Text that overflows a cell is printed in part,
 * and the remainder is written back into the Column or row map unless cutOff is set, so calling
 * the same method again yields the next wrapped line. setBodys must be called before any body or
 * body-title method, since they read bodys.
 */
package com.quanoro.mobile.print.printer.order.bill;

import android.text.TextUtils;
import android.util.Pair;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;
import com.quanoro.mobile.print.bill.bean.Headers;
import com.quanoro.mobile.print.bill.bean.TextAlign;
import com.quanoro.mobile.print.utils.BluetoothPrintCharacter;
import com.quanoro.mobile.print.utils.ByteUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成排版后的打印字符串，排版包括表格纵列对齐，单列分割等
 */
public class BillOrderCreatorFactory {

    /**
     * Key that addEmptyBody adds with value "1" to mark padding rows; no layout method here reads
     * it.
     */
    public static final String BODY_EMPTY_FLAG = "empty_flag";
    /**
     * Passed to every ByteUtils.getDataSize and getString call, so it changes how wide each
     * character is counted.
     */
    private final float charactMultiper;
    /**
     * Line width in half-width units; every width, padding and border computation here is derived
     * from it.
     */
    private final int lineByteSize;
    /**
     * Supplies cutOff and textAlign for body rows and body titles; until setBodys is called it is
     * null, and those methods then throw a NullPointerException that their catch blocks don't
     * handle.
     */
    private Bodys bodys;

    public BillOrderCreatorFactory(int lineByteSize, float charactMultiper) {
        this.lineByteSize = lineByteSize;
        this.charactMultiper = charactMultiper;
    }

    /**
     * 添加指定数量的空数据行，各列为空并带空行标志
     *
     * @param bodyList   数据行列表
     * @param columnList 列定义
     * @param count      空行数量
     */
    public static void addEmptyBody(List<HashMap<String, String>> bodyList, ArrayList<Column> columnList, int count) {
        // Nothing is added when count is zero or negative or the column list is null; duplicate
        // fields collapse into one key.
        if (count > 0 && columnList != null) {
            HashMap<String, String> emptyRow = new HashMap<>();
            for (Column column : columnList) {
                emptyRow.put(column.field, "");
            }
            emptyRow.put(BODY_EMPTY_FLAG, "1");
            // Each copy must be a separate map because addBody and addBodyWithGrid write leftover
            // text back into the row they are given.
            for (int i = 0; i < count; i++) {
                // 通过序列化复制，每行为独立的实例
                bodyList.add(new Gson().fromJson(new Gson().toJson(emptyRow),
                        new TypeToken<HashMap<String, String>>() {}.getType()));
            }
        }
    }

    /**
     * 打印单线
     *
     * @param symbol 线条符号
     */
    public String addSplitLine(String symbol) {
        StringBuilder stringBuilder = new StringBuilder();
        // The symbol is repeated lineByteSize times whatever its own printed width, so a symbol
        // wider than one unit gives a line longer than lineByteSize.
        for (int i = 0; i < lineByteSize; i++) {
            stringBuilder.append(symbol);
        }
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /**
     * 打印空行
     *
     * @param needMute 是否在每行前添加空格
     * @param feeds    空行数量
     */
    public String addBlankLine(boolean needMute, int feeds) {
        StringBuilder textBuilder = new StringBuilder();
        // Zero or negative feeds give an empty string; otherwise each line is a newline, preceded
        // by ten spaces when needMute is set.
        for (int i = 0; i < feeds; i++) {
            if (needMute) {
                textBuilder.append("          ");
            }
            textBuilder.append("\n");
        }
        return textBuilder.toString();
    }

    /**
     * 打印直接在正中打印的文本
     *
     * @param msg 文本
     */
    public String addTitle(String msg, int size) {
        StringBuilder titleBuilder = new StringBuilder();
        try {
            // size multiplies the measured width, and the space loop below steps by size, so each
            // space counts as size units.
            int msgByteSize = ByteUtils.getDataSize(msg, size, charactMultiper);
            int prefixSpaceCount = (lineByteSize - msgByteSize) / 2;
            if (prefixSpaceCount % 2 != 0) {
                prefixSpaceCount -= 1; // 偏差纠正
            }
            for (int i = 0; i < prefixSpaceCount; i += size) {
                titleBuilder.append(" ");
            }
            titleBuilder.append(msg);
            titleBuilder.append("\n");
        } catch (UnsupportedEncodingException e) {
            // getDataSize is the only call here that can throw, and it runs before anything is
            // appended, so an encoding failure returns an empty string.
            e.printStackTrace();
        }

        return titleBuilder.toString();
    }

    /**
     * 打印主体的各列标题
     */
    public String addBodyTitle(List<Column> columnList, float allWeight) {
        StringBuilder titleBuilder = new StringBuilder();
        float offset = 0;
        for (Column column : columnList) {
            try {
                // 去掉小数部分，如有小数，则加到下一次打印的偏移上
                float spaceCountFloat = lineByteSize * column.weight / allWeight;
                int spaceCountInt = (int) Math.floor(spaceCountFloat);
                offset += spaceCountFloat - spaceCountInt;
                if (offset >= 1) {
                    spaceCountInt += 1;
                    offset -= 1;
                }

                String caption = column.caption;
                // The caption is consumed here. It gets back only the text that did not fit,
                // unless bodys.cutOff is set, so the next call prints the next piece of a long
                // caption and blank cells for captions already finished.
                column.caption = "";

                int captionByteSize = ByteUtils.getDataSize(caption, 1, charactMultiper);
                if (captionByteSize > spaceCountInt) {
                    // Index 0 is the part that fits spaceCountInt and is printed now; index 1 is
                    // the rest. The loop pads the cell when the fitted part is shorter than the
                    // cell.
                    String[] captionAndData = ByteUtils.getString(caption, spaceCountInt, charactMultiper);
                    titleBuilder.append(captionAndData[0]);
                    int byteSize = ByteUtils.getDataSize(captionAndData[0], 1, charactMultiper);
                    for (int i = byteSize; i < spaceCountInt; i++) {
                        titleBuilder.append(" ");
                    }
                    if (!bodys.cutOff) {
                        column.caption = captionAndData[1];
                    }
                } else {
                    // Fitting text is aligned by bodys.textAlign with no room reserved for
                    // borders.
                    addContentWithSpace(titleBuilder, caption, spaceCountInt, captionByteSize, bodys.textAlign, false, false);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        titleBuilder.append("\n");
        return titleBuilder.toString();
    }

    /**
     * 打印主体的各列标题
     */
    public String addBodyTitleWithGrid(List<Column> columnList, float allWeight) {
        StringBuilder titleBuilder = new StringBuilder();
        int columnSize = columnList.size();
        // Widths come from getWidthMap, the same map addGrid uses for its border rows.
        HashMap<String, Integer> columnLengthMap = getWidthMap(columnList, allWeight);

        for (int i = 0; i < columnSize; i++) {
            Column column = columnList.get(i);
            try {
                // A vertical line opens each cell, and a final one after the loop closes the row.
                titleBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);

                int spaceCountInt = getIntegerMapValue(columnLengthMap, column.field);
                String caption = column.caption;
                column.caption = "";
                int captionByteSize = ByteUtils.getDataSize(caption, 1, charactMultiper);
                // Two units of each cell are reserved for its border, so the text is cut to width
                // minus 2, e.g. 14 units in a 16-unit cell. The fitting branch reserves the same
                // two units through paintLine in getSpaceCount.
                int number = spaceCountInt - 2;
                if (captionByteSize > number) {
                    String[] captionAndData = ByteUtils.getString(caption, number, charactMultiper);
                    String fitedStr = captionAndData[0];
                    titleBuilder.append(fitedStr);
                    int byteSize = ByteUtils.getDataSize(fitedStr, 1, charactMultiper);
                    for (int j = byteSize; j < number; j++) {
                        titleBuilder.append(" ");
                    }
                    if (!bodys.cutOff) {
                        column.caption = captionAndData[1];
                    }
                } else {
                    addContentWithSpace(titleBuilder, caption, spaceCountInt, captionByteSize, bodys.textAlign, false, true);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        titleBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
        titleBuilder.append("\n");
        return titleBuilder.toString();
    }


    /**
     * 打印表头
     */
    public String addHeader(List<Column> columnList, Headers headers, float allWeight) {
        StringBuilder headerBuilder = new StringBuilder();
        for (Column column : columnList) {
            try {
                // Header cells use a plain floor of the weight share with no fractional carry, so
                // the row can end a few units short of the line.
                int spaceCount = (int) Math.floor(lineByteSize * column.weight / allWeight);
                // A blank caption prints the data alone, otherwise "caption:data"; caption must
                // not be null, since trim is called on it.
                String outputStr = TextUtils.isEmpty(column.caption.trim()) ? column.data : column.caption + ":" + column.data;
                // Both fields are cleared, and a wrap puts the remainder into data only, so
                // continuation lines print without the caption label.
                column.caption = "";
                column.data = "";

                // With doubleHW the text is measured at double width, and each padding space below
                // counts as two units.
                int outputStrByteSize = ByteUtils.getDataSize(outputStr, headers.doubleHW ? 2 : 1, charactMultiper);
                int printSymbolSize = headers.doubleHW ? 2 : 1;
                // Overflow is tested against one unit less than the cell, so text exactly as wide
                // as the cell still goes through the split branch.
                if (outputStrByteSize > (spaceCount - 1)) {
                    String[] captionAndData = ByteUtils.getString(outputStr, spaceCount, headers.doubleHW, charactMultiper);
                    headerBuilder.append(captionAndData[0]);
                    int byteSize = ByteUtils.getDataSize(captionAndData[0], headers.doubleHW ? 2 : 1, charactMultiper);
                    for (int i = byteSize; i < spaceCount; i += printSymbolSize) {
                        headerBuilder.append(" ");
                    }
                    if (!headers.cutOff) {
                        column.data = captionAndData[1];
                    }
                } else {
                    addContentWithSpace(headerBuilder, outputStr, spaceCount, outputStrByteSize, headers.textAlign, headers.doubleHW, false);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        headerBuilder.append("\n");
        return headerBuilder.toString();
    }

    /**
     * 将字节列表转换为字符串
     */
    String bytesToString(List<Byte> bytes){
        // Turns the border byte lists passed to addHeaderWidthGrid into text so they can be
        // appended to the header string.
        return ByteUtils.bytesToString(bytes);
    }

    /**
     * 打印主体
     *
     * @param columnDataMap 数据
     */
    public String addBody(List<Column> columnList, HashMap<String, String> columnDataMap, float allWeight) {
        StringBuilder stringBuilder = new StringBuilder();
        float offset = 0;

        for (Column column : columnList) {
            try {
                // 去掉小数部分，如有小数，则加到下一次打印的偏移上
                float spaceCountFloat = lineByteSize * column.weight / allWeight;
                // Same fractional carry as addBodyTitle, so body cells line up with the column
                // titles.
                int spaceCountInt = (int) Math.floor(spaceCountFloat);
                offset += spaceCountFloat - spaceCountInt;
                if (offset >= 1) {
                    spaceCountInt += 1;
                    offset -= 1;
                }

                // A field missing from the map prints as an empty cell.
                String outputStr = columnDataMap.get(column.field);
                if (outputStr == null) {
                    outputStr = "";
                }
                // The entry is cleared and, unless bodys.cutOff is set, refilled with the text
                // that did not fit. Calling again with the same map prints the wrapped
                // continuation, and once every column field is empty another call prints a blank
                // row.
                columnDataMap.put(column.field, "");

                int outputStrByteSize = ByteUtils.getDataSize(outputStr, 1, charactMultiper);
                if (outputStrByteSize > spaceCountInt) {
                    String[] captionAndData = ByteUtils.getString(outputStr, spaceCountInt, charactMultiper);
                    stringBuilder.append(captionAndData[0]);
                    int byteSize = ByteUtils.getDataSize(captionAndData[0], 1, charactMultiper);
                    for (int i = byteSize; i < spaceCountInt; i++) {
                        stringBuilder.append(" ");
                    }
                    if (!bodys.cutOff) {
                        columnDataMap.put(column.field, captionAndData[1]);
                    }
                } else {
                    addContentWithSpace(stringBuilder, outputStr, spaceCountInt, outputStrByteSize, bodys.textAlign, false, false);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /**
     * 打印主体
     *
     * @param columnDataMap 数据
     */
    public String addBodyWithGrid(List<Column> columnList, HashMap<String, String> columnDataMap, float allWeight) {
        StringBuilder stringBuilder = new StringBuilder();

        HashMap<String, Integer> columnLengthMap = getWidthMap(columnList, allWeight);
        for (int i = 0; i < columnList.size(); i++) {
            try {
                Column column = columnList.get(i);
                stringBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);

                // Bordered row built like addBodyTitleWithGrid: getWidthMap widths and a vertical
                // line before each cell.
                int spaceCountInt = getIntegerMapValue(columnLengthMap, column.field);
                String outputStr = columnDataMap.get(column.field);
                if (outputStr == null) {
                    outputStr = "";
                }
                columnDataMap.put(column.field, "");

                int outputStrByteSize = ByteUtils.getDataSize(outputStr, 1, charactMultiper);
                // Same two-unit border reservation as the bordered title row.
                int number = spaceCountInt - 2;
                if (outputStrByteSize > number) {
                    String[] captionAndData = ByteUtils.getString(outputStr, number, charactMultiper);
                    String fitedStr = captionAndData[0];
                    stringBuilder.append(fitedStr);
                    int byteSize = ByteUtils.getDataSize(fitedStr, 1, charactMultiper);
                    for (int j = byteSize; j < number; j++) {
                        stringBuilder.append(" ");
                    }
                    if (!bodys.cutOff) {
                        columnDataMap.put(column.field, captionAndData[1]);
                    }
                } else {
                    addContentWithSpace(stringBuilder, outputStr, spaceCountInt, outputStrByteSize, bodys.textAlign, false, true);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        stringBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /**
     * 按权重计算各列宽度（取偶数），剩余宽度再分配给各列
     */
    private HashMap<String, Integer> getWidthMap(List<Column> columnList, float allWeight) {
        HashMap<String, Integer> columnLengthMap = new HashMap<>();
        int accumulate = 0;
        for (Column column : columnList) {
            // Each width is the floor of the weight share, made even by dropping one unit.
            int currLength = (int) Math.floor(lineByteSize * column.weight / allWeight);
            if (currLength % 2 == 1) {
                currLength -= 1;
            }
            accumulate += currLength;
            if (accumulate >= lineByteSize - 1) {
                columnLengthMap.put(column.field, currLength - 2);
                accumulate -= 2;
                break;
            }
            columnLengthMap.put(column.field, currLength);
        }

        int surplus = lineByteSize - accumulate - 2;
        if (surplus >= 2) {
            for (Map.Entry<String, Integer> entry : columnLengthMap.entrySet()) {
                entry.setValue(entry.getValue() + 2);
                surplus -= 2;
                if (surplus < 2) {
                    break;
                }
            }
        }
        // Spare is left here only when every entry has already received 2; it is rounded down to
        // even and given to the first column.
        if (surplus >= 2 && columnList.size() > 0) {
            int tempSurplus = surplus;
            if (surplus % 2 == 1) {
                tempSurplus = surplus - 1;
            }
            columnLengthMap.put(columnList.get(0).field, getIntegerMapValue(columnLengthMap, columnList.get(0).field) + tempSurplus);
        }
        return columnLengthMap;
    }

    /**
     * 获得Map<String,Integer>对应的value
     */
    private int getIntegerMapValue(HashMap<String, Integer> columnLengthMap, String field) {
        // A null map, a null field, a missing key or a null value all give 0.
        int result = 0;
        if (columnLengthMap != null && field != null) {
            if (columnLengthMap.containsKey(field)) {
                Integer tempInt = columnLengthMap.get(field);
                result = tempInt == null ? 0 : tempInt;
            }
        }
        return result;
    }

    /**
     * 打印表格边框
     *
     * @param flag       行位置标志 0起始行 1中间行，2终止行
     */
    public String addGrid(List<Column> columnList, int flag) {
        StringBuilder stringBuilder = new StringBuilder();
        String startFlag, splitFlag, endFlag;
        // flag 0 selects the top corners and junctions, 1 the middle ones, and any other value the
        // bottom ones.
        if (flag == 0) {
            startFlag = BluetoothPrintCharacter.START_LEFT_SYMBOL;
            splitFlag = BluetoothPrintCharacter.TOP_SYMBOL;
            endFlag = BluetoothPrintCharacter.START_RIGHT_SYMBOL;
        } else if (flag == 1) {
            startFlag = BluetoothPrintCharacter.MIDDLE_LEFT_SYMBOL;
            splitFlag = BluetoothPrintCharacter.CROSS_SYMBOL;
            endFlag = BluetoothPrintCharacter.MIDDLE_RIGHT_SYMBOL;
        } else {
            startFlag = BluetoothPrintCharacter.END_LEFT_SYMBOL;
            splitFlag = BluetoothPrintCharacter.BOTTOM_SYMBOL;
            endFlag = BluetoothPrintCharacter.END_RIGHT_SYMBOL;
        }
        stringBuilder.append(startFlag);
        int size = columnList.size();
        // The total weight is summed from the list itself, so the border matches rows laid out
        // with the same total.
        float allWeight = 0;
        for (Column column : columnList) {
            allWeight += column.weight;
        }
        HashMap<String, Integer> columnLengthMap = getWidthMap(columnList, allWeight);

        for (int i = 0; i < size; i++) {
            int spaceCount = getIntegerMapValue(columnLengthMap, columnList.get(i).field);
            // Width 16 gives j = 1, 3, …, 13, which is seven horizontal symbols, followed by a
            // junction unless this is the last column.
            for (int j = 1; j < spaceCount - 1; j += 2) {
                stringBuilder.append(BluetoothPrintCharacter.HORIZONTALLY_LINE_SYMBOL);
            }
            if (i < size - 1) {
                stringBuilder.append(splitFlag);
            }
        }
        stringBuilder.append(endFlag);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    /**
     * 打印表格边框（表头下方边框）
     */
    public String addGrid(List<Column> columnList, ArrayList<Column> headerColumnList) {
        // Either list being null yields an empty string.
        if (columnList == null || headerColumnList == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(BluetoothPrintCharacter.MIDDLE_LEFT_SYMBOL);
        int size = columnList.size();
        float allWeight = 0;
        for (Column column : columnList) {
            allWeight += column.weight;
        }
        int columnLength = 0;
        // headerWidth holds the positions of the header column boundaries, and columnLength tracks
        // the position along this border, advancing two units per symbol.
        ArrayList<Integer> headerWidth = getHeaderWidth(headerColumnList);
        HashMap<String, Integer> columnLengthMap = getWidthMap(columnList, allWeight);
        for (int i = 0; i < size; i++) {
            int spaceCount = getIntegerMapValue(columnLengthMap, columnList.get(i).field);
            for (int j = 1; j < spaceCount - 1; j += 2) {
                columnLength += 2;
                // Inside a body column, a position that matches a header boundary gets the top
                // junction instead of a plain line.
                if (headerWidth.contains(columnLength)) {
                    stringBuilder.append(BluetoothPrintCharacter.TOP_SYMBOL);
                } else {
                    stringBuilder.append(BluetoothPrintCharacter.HORIZONTALLY_LINE_SYMBOL);
                }
            }
            if (i < size - 1) {
                // At a body column boundary the cross is used when a header boundary falls there,
                // otherwise the bottom junction. Example: header widths 16, 16, 14 give boundaries
                // 16 and 32. A first body column of 16 emits seven lines up to position 14, and
                // its boundary at 16 becomes a cross.
                columnLength += 2;
                if (headerWidth.contains(columnLength)) {
                    stringBuilder.append(BluetoothPrintCharacter.CROSS_SYMBOL);
                } else {
                    stringBuilder.append(BluetoothPrintCharacter.BOTTOM_SYMBOL);
                }
            }
        }
        stringBuilder.append(BluetoothPrintCharacter.MIDDLE_RIGHT_SYMBOL);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }


    /**
     * 打印行的形式的表头（单线）
     */
    public String addHeaderWidthGrid(List<Column> columnList, Headers headers, float allWeight, ArrayList<Byte> verticalLineList, ArrayList<Byte> singleLineList) {
        StringBuilder headerBuilder = new StringBuilder();
        // Bordered form of addHeader, with the same consume-and-wrap handling of caption and data.
        HashMap<String, Integer> columnLengthMap = getWidthMap(columnList, allWeight);
        for (int i = 0; i < columnList.size(); i++) {
            Column column = columnList.get(i);
            try {
                headerBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
                int spaceCount = getIntegerMapValue(columnLengthMap, column.field);
                String outputStr = TextUtils.isEmpty(column.caption.trim()) ? column.data : column.caption + ":" + column.data;
                column.caption = "";
                column.data = "";

                int outputStrByteSize = ByteUtils.getDataSize(outputStr, headers.doubleHW ? 2 : 1, charactMultiper);
                int printSymbolSize = headers.doubleHW ? 2 : 1;
                // Text is cut to the cell width minus 2. In the fitting branch, getSpaceCount
                // reserves 3 units instead when doubleHW is set.
                int number = spaceCount - 2;
                // With doubleHW the verticalLineList bytes follow the cell's vertical line; the
                // singleLineList bytes follow every cell in either mode.
                if (headers.doubleHW){
                    headerBuilder.append(bytesToString(verticalLineList));
                }
                if (outputStrByteSize > number) {
                    String[] captionAndData = ByteUtils.getString(outputStr, number, headers.doubleHW, charactMultiper);
                    headerBuilder.append(captionAndData[0]);
                    int byteSize = ByteUtils.getDataSize(captionAndData[0], headers.doubleHW ? 2 : 1, charactMultiper);
                    for (int j = byteSize; j < number; j += printSymbolSize) {
                        headerBuilder.append(" ");
                    }
                    if (!headers.cutOff) {
                        column.data = captionAndData[1];
                    }
                } else {
                    addContentWithSpace(headerBuilder, outputStr, spaceCount, outputStrByteSize, headers.textAlign, headers.doubleHW, true);
                }
                headerBuilder.append(bytesToString(singleLineList));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        headerBuilder.append(BluetoothPrintCharacter.VERTICAL_LINE_SYMBOL);
        headerBuilder.append("\n");
        return headerBuilder.toString();
    }

    private ArrayList<Integer> getHeaderWidth(List<Column> headersList) {
        ArrayList<Integer> headerLength = new ArrayList<Integer>();
        if (headersList == null) {
            return headerLength;
        }
        // Running totals of the header columns' getWidthMap widths, leaving out the final total;
        // widths 16, 16, 14 give [16, 32]. A null list gives an empty list.
        float allWeight = 0;
        for (Column column : headersList) {
            allWeight += column.weight;
        }
        int headerSize = headersList.size();
        int accumulate = 0;
        HashMap<String, Integer> columnLengthMap = getWidthMap(headersList, allWeight);
        for (int i = 0; i < headerSize; i++) {
            Column column = headersList.get(i);
            if (column == null) {
                continue;
            }
            accumulate += getIntegerMapValue(columnLengthMap, column.field);
            if (i < headerSize - 1) {
                headerLength.add(accumulate);
            }
        }
        return headerLength;
    }

    /**
     * 添加带空格的字符串
     *
     * @param content
     *            字符串内容
     * @param spaceCount
     *            占位空间
     * @param byteSize
     *            字符串字节大小
     * @param textAlign
     *            字符串对齐属性，取TextAlign中的值
     */
    private void addContentWithSpace(StringBuilder stringBuilder, String content, int spaceCount, int byteSize, int textAlign, boolean doubleHW, boolean paintLine) {
        // Counts are in half-width units; with doubleHW each space stands for two, so 5 units give
        // spaces at i = 0, 2, 4, which is three spaces. Negative counts add no spaces.
        Pair<Integer, Integer> spaceCountPair = getSpaceCount(spaceCount, byteSize, textAlign, doubleHW, paintLine);
        int printSymbolSize = 1;
        if (doubleHW) {
            printSymbolSize = 2;
        }
        for (int i = 0; i < spaceCountPair.first; i += printSymbolSize) {
            stringBuilder.append(" ");
        }
        stringBuilder.append(content);
        for (int i = 0; i < spaceCountPair.second; i += printSymbolSize) {
            stringBuilder.append(" ");
        }
    }

    /**
     * 获得应输出的前置与末尾空格数量
     *
     * @param spaceCount 所占空格数量（半角）
     * @param byteSize   字符串总字节量
     * @param textAlign  字符串的对齐属性
     * @return [前置空格数量，末尾空格数量]
     */
    public Pair<Integer, Integer> getSpaceCount(int spaceCount, int byteSize, int textAlign) {
        // Form for plain single-width cells with no border reservation.
        return getSpaceCount(spaceCount, byteSize, textAlign, false, false);
    }

    public Pair<Integer, Integer> getSpaceCount(int spaceCount, int byteSize, int textAlign, boolean doubleHW, boolean paintLine) {
        Integer prefixSpaceCount = 0;
        Integer postfixSpaceCount;
        // paintLine reserves 2 units for the border, or 3 with doubleHW. Center puts the odd unit
        // after the text: width 10 and text 5 give 2 before and 3 after. Right puts all the
        // surplus before the text, and any other textAlign, including left, puts it after. The
        // surplus is negative when the text is wider than the cell.
        int surplus = spaceCount - byteSize - (paintLine ? (doubleHW ? 3 : 2) : 0);
        if (textAlign == TextAlign.TEXT_ALIGN_CENTER) {
            prefixSpaceCount = surplus / 2;
            postfixSpaceCount = surplus - prefixSpaceCount;
        } else if (textAlign == TextAlign.TEXT_ALIGN_RIGHT) {
            prefixSpaceCount = surplus;
            postfixSpaceCount = 0;
        } else {
            postfixSpaceCount = surplus;
        }
        return new Pair<>(prefixSpaceCount, postfixSpaceCount);
    }

    public void setBodys(Bodys bodys) {
        this.bodys = bodys;
    }

    /**
     * 打印时间
     *
     * @param printTime         打印时间
     * @param currentPageNumber 当前页码，为0时不打印页码
     * @param allPageNumber     总页数，为0时只打印当前页码
     */
    public String addPrintTime(String printTime, int currentPageNumber, int allPageNumber) {
        StringBuilder headerBuilder = new StringBuilder();
        // A null or empty printTime is left out of the line.
        if (!TextUtils.isEmpty(printTime)) {
            headerBuilder.append(printTime);
        }
        String pageNumber = "";
        // The page label is omitted when currentPageNumber is 0, and it shows only the current
        // page when allPageNumber is 0.
        if (currentPageNumber != 0) {
            if (allPageNumber == 0) {
                pageNumber = "第" + currentPageNumber + "页";
            } else {
                pageNumber = "第" + currentPageNumber + "/" + allPageNumber + "页";
            }
        }
        if (!TextUtils.isEmpty(pageNumber)) {
            try {
                int printTimeByteSize = ByteUtils.getDataSize(printTime, 1, charactMultiper);
                int msgByteSize = ByteUtils.getDataSize(pageNumber, 1, charactMultiper);
                // The label is pushed right with spaces, keeping three units clear at the line
                // end. If the two texts together are too wide, the count is negative and the label
                // follows directly.
                int prefixSpaceCount = lineByteSize - msgByteSize - printTimeByteSize - 3;
                for (int i = 0; i < prefixSpaceCount; i++) {
                    headerBuilder.append(" ");
                }
                headerBuilder.append(pageNumber);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        headerBuilder.append("\n");
        return headerBuilder.toString();
    }

    public String addLineText(String text){
        return text + "\n";
    }
}
