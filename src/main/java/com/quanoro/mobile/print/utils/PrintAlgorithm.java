/*
 * Computes column weights for a printed table so each column's widest text fits a line of the
 * given width. resetPrintBodyWeight measures each column's widest value, shrinks all columns by a
 * common divisor when their sum exceeds the width, hands the spare units back, and rebalances
 * neighbours. sortList orders columns by size for those passes, and handleLast then moves surplus
 * from wide columns to narrow ones. The weight map is the shared state every helper reads and
 * writes.
 */
package com.quanoro.mobile.print.utils;

import android.text.TextUtils;

import com.quanoro.mobile.print.bill.bean.Bodys;
import com.quanoro.mobile.print.bill.bean.Column;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrintAlgorithm {


    /**
     * Selection sort giving keys in ascending order of their value's size; strict < keeps the
     * earlier entry on ties, and the empty starting key makes the first entry the initial pick.
     */
    private static ArrayList<String> sortList(HashMap<String, String> maxDatas) throws UnsupportedEncodingException {

        HashMap<String,String> copy = new HashMap<>(maxDatas);
        ArrayList<String> result = new ArrayList<>();
        while (result.size() < maxDatas.size()) {
            int max = 0;
            String key = "";
            for (Map.Entry<String, String> stringStringEntry : copy.entrySet()) {

                Map.Entry entry = stringStringEntry;

                int v = ByteUtils.getDataSize((String)entry.getValue(), 1, 2);
                if (TextUtils.isEmpty(key) || v< max ) {
                    max = v;
                    key = (String) entry.getKey();
                }
            }
            copy.remove(key);
            result.add(key);
        }

        return result;

    }


    /**
     * For each column, keyed by field, keeps the longest text among its caption and every row's
     * value; null values are skipped, and a repeated field keeps the last column's result.
     */
    private static HashMap<String, String> getMaxDatas(ArrayList<HashMap<String, String>> data, ArrayList<Column> columns) throws UnsupportedEncodingException {

        HashMap<String, String> max = new HashMap<>();

        for (Column column : columns) {
            String key = column.caption;
            int maxLength = ByteUtils.getDataSize(key, 1, 2);
            String maxValue = key;
            for (int i=0; i<data.size(); i++) {
                String v = data.get(i).get(column.field);
                if (v == null) continue;
                int len = ByteUtils.getDataSize(v, 1, 2);
                if (len > maxLength) {
                    maxLength = len;
                    maxValue = v;
                }
            }
            max.put(column.field, maxValue);
        }
        return max;
    }


    private static float getTotal(HashMap<String, Integer> map){
        float total = 0;
        for (Map.Entry<String, Integer> stringIntegerEntry : map.entrySet()) {
            Map.Entry entry = stringIntegerEntry;
            total += (int) entry.getValue();
        }
        return total;
    }


    /**
     * A missing map or key counts as weight 1, the same default applied to columns at the end.
     */
    private static int getMapValue(HashMap<String,Integer> map,String key){

        if (map == null)return 1;
        Integer integer = map.get(key);
        if (integer != null)
            return integer;
        return 1;
    }


    /**
     * Walks two indexes: left from the largest column down, right from the smallest up. A left
     * column's surplus is its weight minus the share it needs at the divisor total; that surplus
     * pays for growing right columns whose text overflows. Left columns are cut to their need only
     * if some right column grew.
     */
    private static void handleLast(HashMap<String, String> maxDatas,HashMap<String, Integer> map,ArrayList<String> list,float total,boolean fill,String last,int width) throws UnsupportedEncodingException {

        boolean move = false;
        if (list.size()<2)return;
        int f = 0;
        if (fill){
            f = 2;
        }
        HashMap<String,Integer> temp = new HashMap<>();
        int left = list.size() -1;
        int right = 0;
        int ws = 0;
        int spaceLeft = 0;
        while (left>right){

            String leftKey = list.get(left);
            String rightKey = list.get(right);
            String leftJson = maxDatas.get(leftKey);
            String rightJson = maxDatas.get(rightKey);
            int leftWeight = getMapValue(map, leftKey);
            int rightWeight = getMapValue(map, rightKey);
            int leftSize = ByteUtils.getDataSize(leftJson, 1, 2);
            // The last table column is treated as 2 narrower here, in local values only.
            if (TextUtils.equals(last,leftKey)){
                leftWeight -= 2;
            }else if (TextUtils.equals(last,rightKey)){
                rightWeight -= 2;
            }
            // Example: size 20 and divisor 3 give 6.67, ceil 7, made even 8, plus 2 when fill is
            // set, so 10.
            int leftWs = (int) Math.ceil(leftSize /total);

            if (leftWs%2!=0){
                leftWs++;
            }
            leftWs += f;

            if (leftWeight - leftWs <= 0){
                left--;
                continue;
            }

            int rightSize = ByteUtils.getDataSize(rightJson, 1, 2);
            int rightLeft = rightWeight - f;

            if (rightSize > rightLeft ){
                if (rightLeft == 0) rightLeft =1;
                // Only the part that does not fit is kept, as the remainder over the usable
                // weight; rightLeft is forced to 1 to avoid dividing by zero.
                rightSize = rightSize%rightLeft;
            }else{
                rightSize = 0;
            }

            int rightWs = (int) Math.ceil(rightSize /(total - 1));

            if (rightWs%2!=0){
                rightWs++;
            }
            int rightNewWeight = rightWs + rightWeight;
            temp.put(leftKey,leftWs);



            if (rightWs<=0){
                right++;
                continue;
            }

            // A left column's surplus is added once, even when it pays for several right columns.
            if (ws!=left){
                ws = left;
                spaceLeft+=leftWeight - leftWs;
            }

            if (spaceLeft>=rightWs) {
                move = true;
                map.put(rightKey, rightNewWeight);
                spaceLeft -=rightWs;
                right++;
            }else{
                left--;
            }


        }

        if (move){
            for (Map.Entry<String, Integer> stringIntegerEntry : temp.entrySet()) {
                Map.Entry entry = stringIntegerEntry;
                map.put((String) entry.getKey(), (int) entry.getValue());
            }

            if (spaceLeft<=0 ||width<=getTotal(map)){
                return;
            }

            // Remaining surplus is spread over the columns from right onward, in steps of 2 only
            // when fill is set, more than 1 is left and the weight is even.
            while(spaceLeft>0){

                for (int i=right;i<list.size();i++){

                    int t = getMapValue(map, list.get(i));
                    int add;

                    if (!fill || spaceLeft<=1 || t%2 != 0){
                        add = 1;
                    }else{
                        add = 2;
                    }
                    map.put(list.get(i),t+add);
                    spaceLeft-=add;
                }
            }
        }

    }


    /**
     * Column weights are always written back in the finally block, so a failure partway through
     * still applies whatever the map holds; without rows every column gets weight 1.
     */
    public static void resetPrintBodyWeight(Bodys bodys,ArrayList<HashMap<String, String>> data,int width,boolean withMarginAndPadding){

        if (bodys == null || !bodys.autoWeight) return;

        ArrayList<Column> columns = bodys.columns;
        if (columns == null || columns.size() == 0)return;


        if (data != null && data.size() != 0)
        {

            HashMap<String,Integer> weightMap = new HashMap<>();

            try {
            HashMap<String, String> maxDatas = getMaxDatas(data, bodys.columns);

            int total = 0;
            int ms = 0;

            if (withMarginAndPadding){
                ms = 2;
            }

                for (Map.Entry<String, String> stringStringEntry : maxDatas.entrySet()) {
                    Map.Entry entry = stringStringEntry;

                    // Natural width is text size plus 2 for margin and padding, rounded up to
                    // even.
                    int w = ByteUtils.getDataSize((String) entry.getValue(), 1, 2) + ms;

                    if (w % 2 != 0) {
                        w++;
                    }
                    weightMap.put((String) entry.getKey(),w);
                    total += w;
                }

            int left = width - total;
            int weight;
            int remainder=0;

            // Example: width 32, sizes 30 and 10, ms 2 give 32 and 12, total 44; weight is 2, so
            // columns become 15 made 16 plus 2 = 18 and 5 made 6 plus 2 = 8, leaving 6.
            if(total>width) {
                remainder = total % width;
                weight = total/width + (remainder==0?0:1);
                total = 0;
                for (Map.Entry<String, Integer> stringIntegerEntry : weightMap.entrySet()) {
                    Map.Entry entry = stringIntegerEntry;
                    int v = (int) entry.getValue();
                    remainder = (v-ms)%weight;
                    v = (v-ms)/weight+(remainder==0?0:1);
                    if (v%2!=0){
                        v++;
                    }

                    v+=ms ;
                    entry.setValue(v);
                    total += v;
                }
                left = width - total;
            }else{
                weight = 1;
            }

            ArrayList<String> list = sortList(maxDatas);

            if (weight > 1) {

                // Hands spare units, smallest column first, only to columns still below their
                // natural width; continuing the example, 8 grows to 10 and then 12 and 18 grows to
                // 20, using all 6. A pass that adds nothing ends the loop.
                while (left > 0) {
                    int needLeft = left;
                    for (String s : list) {

                        int v = getMapValue(weightMap, s);

                        int add;

                        if (!withMarginAndPadding || needLeft <= 1 || v % 2 != 0){
                            add = 1;
                        }else{
                            add = 2;
                        }

                        if (v < (ByteUtils.getDataSize(maxDatas.get(s), 1, 2) + ms)) {
                            weightMap.put(s, v + add);
                            needLeft -= add;
                        }

                        if (needLeft < 1) {
                            break;
                        }
                    }

                    if (needLeft == left) {
                        left = needLeft;
                        break;
                    }
                    left = needLeft;
                }
            }


            // Any remaining units go one at a time round the list; the rowno column is skipped
            // unless it is the only column.
            while (left > 0) {
                for (String s : list) {
                    if (TextUtils.equals(s, "rowno")) {
                        if (list.size() >1){
                            continue;
                        }
                    }

                    weightMap.put(s, getMapValue(weightMap, s) + 1);
                    left--;
                    if (left < 1) {
                        break;
                    }
                }
            }

            if (weight>1) {

                list = sortList(maxDatas);

                String totalMap = bodys.columns.get(bodys.columns.size() - 1).field;
                int o = 0;
                // For each pair of size-adjacent columns, both rounded down to even, 2 units move
                // from the larger to the smaller when the smaller is short of its natural width
                // and the larger is not; o becomes 2 once the last table column has been reached
                // and stays 2.
                for (int i = 0; i < list.size() - 1; i++) {

                    int l = getMapValue(weightMap, list.get(i));
                    int r = getMapValue(weightMap, list.get(i + 1));
                    if (l % 2 != 0) {
                        l -= 1;
                    }
                    if (r % 2 != 0) {
                        r -= 1;
                    }
                    if (TextUtils.equals(list.get(i), totalMap)) {
                        o = 2;
                    }

                    int ll = ByteUtils.getDataSize(maxDatas.get(list.get(i)), 1, 2) + ms;
                    int rr = ByteUtils.getDataSize(maxDatas.get(list.get(i + 1)), 1, 2) + ms;

                    if (l - o < ll && r >= rr) {
                        weightMap.put(list.get(i), l + 2);
                        weightMap.put(list.get(i + 1), r - 2);
                    }

                }

                // The divisor is passed as handleLast's total, and the last table column as last.
                handleLast(maxDatas, weightMap, list, weight, withMarginAndPadding, totalMap, width);
            }
        }catch (Exception e){
                e.printStackTrace();
        }finally {
            for (Column column : bodys.columns) {
                Integer v = weightMap.get(column.field);

                column.weight = v == null?1:v;
            }
        }
        } else {
            for (Column column : bodys.columns) {
                column.weight = 1;

            }
        }
    }
}
