/*
 * Expands a sku map keyed by full value-name combinations into one that also holds every proper
 * sub-combination, so a partial selection can be looked up directly. expandSkuMap splits each key,
 * combinations lists the proper subsets using masks from combinationMasks, and mergeSku folds each
 * subset into the new map.
 */
package cn.lorleto.core.main.mall.sku;

import android.text.TextUtils;

import cn.lorleto.core.data.BaseSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkuUtils {

    /**
     * Joins value names into map keys, and SkuSelectionHandler builds its lookup keys with it too,
     * so a name containing it would split wrongly.
     */
    public static final String SEPARATOR = ":";

    /**
     * An existing entry is updated in place: stock accumulates while the other fields take the
     * latest model's values. A new entry gets a fresh model, so later sums leave the source
     * untouched. For example, "Red:S" with stock 3 and "Red:M" with stock 5 give "Red" with stock
     * 8.
     */
    private static void mergeSku(HashMap<String, BaseSkuModel> skuMap, ArrayList<String> key, BaseSkuModel skuModel) {
        String skuKey = TextUtils.join(SEPARATOR, key);
        if ((skuMap.keySet()).contains(skuKey)) {
            skuMap.get(skuKey).setSkuId(skuModel.getSkuId());
            skuMap.get(skuKey).setPic(skuModel.getPic());
            skuMap.get(skuKey).setPrice(skuModel.getPrice());
            skuMap.get(skuKey).setOriginPrice(skuModel.getOriginPrice());
            skuMap.get(skuKey).setScore(skuModel.getScore());
            skuMap.get(skuKey).setStock(skuMap.get(skuKey).getStock() + skuModel.getStock());
            skuMap.get(skuKey).setSale(skuModel.getSale());
        }else {
            skuMap.put(skuKey, new BaseSkuModel(
                    skuModel.getSkuId(),
                    skuModel.getPic(),
                    skuModel.getPrice(),
                    skuModel.getOriginPrice(),
                    skuModel.getScore(),
                    skuModel.getStock(),
                    skuModel.getSale()));
        }
    }

    /**
     * Returns the subsets of sizes 1 to N-1 in original key order, so ["Red","S","Cotton"] gives
     * Red, S, Cotton, Red+S, Red+Cotton, S+Cotton. The full key is added by the caller. Null or
     * empty input returns null.
     */
    private static ArrayList<ArrayList<String>> combinations(String[] arr) {
        if (arr!=null&&arr.length>0) {
            int N = arr.length;
            ArrayList<ArrayList<String>> ssl = new ArrayList<>();
            for (int M = 1; M < N; M++) {
                // 生成组合mask
                ArrayList<Integer[]> masks = combinationMasks(N, M);
                for (int i = 0; i < masks.size(); i++) {
                    Integer[] mask = masks.get(i);
                    ArrayList<String> ss = new ArrayList<>();
                    for (int k = 0; k < mask.length; k++) {
                        if (mask[k] == 1) {
                            ss.add(arr[k]);
                        }
                    }
                    ssl.add(ss);
                }
            }
            return ssl;
        }
        return null;
    }


    /**
     * Builds every n-length mask with k ones, starting with the ones packed to the left. Each step
     * finds the first "10" pair, turns it into "01" and packs the ones seen before it back to the
     * front. It stops once the last k positions are all 1, so n=3, k=2 gives 110, 101, 011.
     * combinations only calls it with 1 ≤ k < n, and it returns empty for k ≤ 0.
     */
    private static ArrayList<Integer[]> combinationMasks(int n, int k) {
        if (k <= 0) {
            return new ArrayList<>();
        }
        // mask list
        ArrayList<Integer[]> masks = new ArrayList<>();
        // 初始化第一个mask
        // 前面填充 K 个1
        // 后面填充 N-K 个0
        Integer[] mask = new Integer[n];
        for (int i = 0; i < n; i++) {
            mask[i] = i < k ? 1 : 0;
        }
        // 添加
        masks.add(mask.clone());


        boolean hasNext = true;
        while (hasNext) {
            int cnt = 0;
            for (int i = 0; i < n - 1; i++) {
                if (mask[i] == 1 && mask[i + 1] == 0) {
                    for (int j = 0; j < i; j++) {
                        mask[j] = j < cnt ? 1 : 0;
                    }
                    mask[i] = 0;
                    mask[i + 1] = 1;
                    Integer[] tempMask = mask.clone();
                    masks.add(tempMask);
                    String maskStr = TextUtils.join("", tempMask);
                    if (!(maskStr.substring(n - k)).contains("0")) {
                        hasNext = false;
                    }
                    break;
                }
                if (mask[i] == 1) cnt++;
            }
        }

        return masks;
    }

    /**
     * A single-name key yields no subsets. The full key is put last with the source model itself,
     * replacing any merged entry under the same key.
     */
    public static Map<String, BaseSkuModel> expandSkuMap(Map<String, BaseSkuModel> skuMap) {
        HashMap<String, BaseSkuModel>  tempSkuMap = new HashMap<>();
        for (String key : skuMap.keySet()) {
            BaseSkuModel model = skuMap.get(key);
            String[] chars = key.split(SEPARATOR);
            // 排列组合
            ArrayList<ArrayList<String>> list = combinations(chars);
            for (int i = 0; i < list.size(); i++) {
                mergeSku(tempSkuMap, list.get(i), model);
            }
            tempSkuMap.put(TextUtils.join(SEPARATOR, chars), model);
        }
        return tempSkuMap;
    }
}
