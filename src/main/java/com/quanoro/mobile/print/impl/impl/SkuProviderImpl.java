/*
 * Supplies SKU data for printing by querying the printing plugin. The constructor derives from the
 * printer type whether SKUs are usable and shown, then requests the SKU set list. Two loaders fill
 * caches: initGoodsSkuData fetches the rows of each distinct goods id, and initGrpIdData fetches a
 * group id for each distinct SKU id. Each loader clears the other's cache, and the last loaded
 * skuKey decides whether a repeated call may reuse the held data. Both count replies in a counter
 * that a background thread polls before reporting completion on the main thread.
 */
package com.quanoro.mobile.print.impl.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoro.mobile.print.provider.DataCallback;
import com.quanoro.mobile.print.provider.DataGetCallback;
import com.quanoro.mobile.print.provider.SkuProvider;
import com.quanoro.mobile.print.provider.SkuSet;
import com.quanoro.mobile.print.utils.DataFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.box.plugin.printing.PrintingPlugin;

/**
 * 描述： sku对接
 */
public class SkuProviderImpl extends SkuProvider {
    /**
     * Bound to the main looper, so completion callbacks run on the main thread.
     */
    private final Handler handler;
    /**
     * SKU set definitions, appended by parseSkuSets and searched by key in getSkuCaption.
     */
    private final ArrayList<SkuSet> skuSets;
    /**
     * SKU rows keyed by goods id, filled by initGoodsSkuData.
     */
    private final SparseArray<List<HashMap<String, String>>> goodsSkus;
    /**
     * Group id keyed by SKU id, filled by initGrpIdData.
     */
    private final SparseIntArray grpIdArray;

    /**
     * Key of the most recent load, compared with the requested key to decide on reuse.
     */
    private String skuKey;

    /**
     * Worked flag values: printerType 12 gives skuAvailable true (12 < 14) and skuDisplayAvailable
     * false; 19 gives both true; 15 gives both false. The SKU set request is sent only after both
     * flags are set.
     */
    public SkuProviderImpl(int printerType) {
        handler = new Handler(Looper.getMainLooper());
        skuSets = new ArrayList<>();
        grpIdArray = new SparseIntArray();
        goodsSkus = new SparseArray<>();

        // sku 是否可用
        skuAvailable = printerType < 14 || printerType == 19;

        // 显示sku sku可用
        skuDisplayAvailable = printerType != 12 && skuAvailable;

        PrintingPlugin.getInstance().callMethod("getSkuSet", "", new SkuDataCallback(this));
    }

    /**
     * 解析sku
     */
    public void parseSkuSets(String jsonData){
        // Empty or null text leaves the list as it is. Decoded entries are appended, so a second
        // call adds to the entries already held.
        if(!TextUtils.isEmpty(jsonData)){
            ArrayList<SkuSet> list = new Gson().fromJson(jsonData, new TypeToken<ArrayList<SkuSet>>(){}.getType());
            skuSets.addAll(list);
        }
    }

    @Override
    public List<HashMap<String, String>> getGoodsSkus(String skuKey, String goodsId) {
        // The goods id string is parsed to an int key. An unknown id yields a new empty list
        // rather than null, while a known id returns the stored list itself.
        List<HashMap<String, String>> mSkus = goodsSkus.get(DataFormatUtil.parseInt(goodsId));
        return mSkus == null ? new ArrayList<>(): mSkus;
    }

    @Override
    public int getGrpId(String skuKey, int skuId) {
        // SparseIntArray returns 0 for an SKU id that was never stored.
        return grpIdArray.get(skuId);
    }

    @Override
    public void getmUnitData(HashMap<String, String> goodsData) {

    }

    @Override
    public String getSkuCaption(String skukey) {
        // The first set whose key matches wins; with no match, an empty string is returned.
        for (SkuSet skuSet: skuSets) {
            if(TextUtils.equals(skukey, skuSet.getSkukey()))
                return skuSet.getCaption();
        }
        return "";
    }

    @Override
    public List<SkuSet> getSkuSet() {
        // Builds a new list of new SkuSet objects made from each stored entry, so callers never
        // hold the internal list.
        ArrayList<SkuSet> list = new ArrayList<>(skuSets.size());
        for (SkuSet skuSet : skuSets)
            list.add(new SkuSet(skuSet));
        return list;
    }

    public void initGoodsSkuData(String skuKey, List<HashMap<String, String>> data, DataCallback dataCallback) {
        // The group id cache is cleared unconditionally, even when the goods data is reused below.
        grpIdArray.clear();
        // 已存在经销数据
        if(TextUtils.equals(skuKey, this.skuKey) && goodsSkus.size() > 0){
            // Reached only when the same skuKey is already loaded with at least one goods entry.
            // Completion is then reported at once, on the caller's thread.
            if (dataCallback != null)
                dataCallback.onFinish();
            return;
        }

        // A one-element array lets the anonymous callbacks increment a shared count, because
        // captured locals must be effectively final.
        final int[] initGoodsSkuCount = {0};
        this.skuKey = skuKey;
        goodsSkus.clear();
        // 获取经销商品ID
        List<Integer> goodsIds = new ArrayList<>();
        // Each distinct goods id is requested once, and rows without goodsid are skipped. For
        // example, ids 5, 5, 8 lead to requests for 5 and 8.
        for (HashMap<String, String> goodsData : data) {
            if (goodsData != null && goodsData.containsKey("goodsid")) {
                int goodsId = DataFormatUtil.parseInt(goodsData.get("goodsid"));
                if (!goodsIds.contains(goodsId))
                    goodsIds.add(goodsId);
            }
        }
        // 初始化它商品的经销
        HashMap<String, Object> reqData = new HashMap<>();
        reqData.put("skuKey", skuKey);
        for (Integer goodsId : goodsIds) {
            // The map is reused, but it is serialized at each call, so each request carries its
            // own goodsId.
            reqData.put("goodsId", goodsId);
            PrintingPlugin.getInstance().callMethod("getGoodsSku",
                    new Gson().toJson(reqData),
                    new DataGetCallback() {
                @Override
                public void onDataGetted(String data) {
                    List<HashMap<String, String>> mSkus = new Gson()
                            .fromJson(data, new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
                    goodsSkus.put(goodsId, mSkus);
                    initGoodsSkuCount[0]++;
                }

                @Override
                public void onError(String errMsg) {
                    // Failures are counted too, so the wait ends once every request has answered.
                    // A failed goods id is left without an entry.
                    initGoodsSkuCount[0]++;
                }
            });
        }

        // 数据加载检测
        new Thread(() -> {
            // Polls until the number of replies equals the number of distinct goods ids; with none
            // requested, it exits at once.
            while (initGoodsSkuCount[0] < goodsIds.size()){
                System.out.println("==========数据收集中===============");
            }
            handler.post(() -> {
                if(dataCallback != null)
                    dataCallback.onFinish();
            });
        }).start();
    }

    public void initGrpIdData(String skuKey, List<HashMap<String, String>> data, DataCallback dataCallback) {
        // Clearing here means that after either loader runs, the other loader's cache starts
        // empty.
        goodsSkus.clear();
        if(TextUtils.equals(skuKey, this.skuKey) && grpIdArray.size() > 0){
            if (dataCallback != null)
                dataCallback.onFinish();
            return;
        }
        // Shared reply count for the callbacks below, held in an array for the same reason as in
        // initGoodsSkuData.
        final int[] initGoodsSkuCount = {0};
        this.skuKey = skuKey;
        grpIdArray.clear();
        // 获取商品skuId
        final String queryKey = skuKey + "Id";
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("skuKey", skuKey);
        List<Integer> skuIds = new ArrayList<>();
        // Rows are read under the column named skuKey plus Id, so the key size reads sizeId. Each
        // distinct id is kept once, and rows lacking the column are skipped.
        for (HashMap<String, String> skuData: data) {
            if(skuData != null && skuData.containsKey(queryKey)){
                int skuId = DataFormatUtil.parseInt(skuData.get(queryKey));
                if(skuIds.contains(skuId)) continue;
                skuIds.add(skuId);
            }
        }
        // 初始化它商品的skuId
        for (int skuId : skuIds) {
            // Ids of zero or below are stored with group 0 and counted at once, without a plugin
            // request.
            if(skuId > 0){
                // The shared map is serialized at each call, so each request carries only its own
                // skuId.
                reqData.put("skuId", String.valueOf(skuId));
                PrintingPlugin.getInstance().callMethod(
                        "getGrpId",
                        new Gson().toJson(reqData),
                        new DataGetCallback() {
                            @Override
                            public void onDataGetted(String data) {
                                // The reply text is parsed as the integer group id of this SKU id.
                                int mGrpId = DataFormatUtil.parseInt(data);
                                grpIdArray.put(skuId, mGrpId);
                                initGoodsSkuCount[0]++;
                            }

                            @Override
                            public void onError(String errMsg) {
                                // Failures are counted so that the wait can end; that SKU id keeps
                                // no entry, and getGrpId then gives 0.
                                initGoodsSkuCount[0]++;
                            }
                        });
            }else{
                grpIdArray.put(skuId, 0);
                initGoodsSkuCount[0]++;
            }
        }
        // 数据加载检测
        new Thread(() -> {
            // Polls until replies and locally stored entries together match the number of distinct
            // SKU ids, then posts onFinish to the main thread.
            while (initGoodsSkuCount[0] < skuIds.size()){
                System.out.println("==========数据收集中===============");
            }
            handler.post(() -> {
                if(dataCallback != null)
                    dataCallback.onFinish();
            });
        }).start();
    }
}
