/*
 * Expands a map keyed by slash-joined option codes so that every proper, non-empty subset of each
 * key's codes also maps to a SKU model. expandCombinations splits each key, generateCombinations
 * builds the subsets through bitmasksOfSize, and putSku merges each subset into one shared result
 * map. Subset codes keep their order from the full key, so lookups must join codes in that same
 * order.
 */
package cn.lorleto.core.store.ordermeals.sku;

import android.text.TextUtils;

import cn.lorleto.core.data.MealSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkuCombinationUtil {
    /**
     * This value both joins codes into keys and is the split pattern. split reads it as a regex,
     * where a slash has no special meaning.
     */
    public final static String SEPARATOR = "/";

    /**
     * An existing entry is overwritten field by field, unless it is active while the new values are
     * not, so a sub-key shared by several full keys stays selectable if any of them is active. New
     * entries are copies.
     */
    private static void putSku(HashMap<String, MealSkuModel> map, ArrayList<String> combination, MealSkuModel skuModel) {
        String key = TextUtils.join(SEPARATOR, combination);

        if (map.keySet().contains(key)) {
            if (map.get(key).isActive() && !skuModel.isActive()) {
                return;
            }
            map.get(key).setSkuCode(skuModel.getSkuCode());
            map.get(key).setPrice(skuModel.getPrice());
            map.get(key).setStock(skuModel.getStock());
            map.get(key).setActive(skuModel.isActive());
        } else {
            map.put(key, new MealSkuModel(skuModel.getSkuCode(), skuModel.getPrice(), skuModel.getStock(), skuModel.isActive()));
        }
    }

    /**
     * Returns every subset of sizes 1 to length-1, each keeping the input order: for {a,b,c} the
     * result is [a],[b],[c],[a,b],[a,c],[b,c]. A single value gives an empty list, and null or
     * empty input gives null.
     */
    private static ArrayList<ArrayList<String>>
    generateCombinations(String[] values) {

        if (values == null || values.length <= 0) {
            return null;
        }

        int num = values.length;
        ArrayList<ArrayList<String>> combinations = new ArrayList<ArrayList<String>>();
        for (int i = 1; i < num; i++) {
            ArrayList<Integer[]> bitmasks = bitmasksOfSize(num, i);
            for (int b = 0; b < bitmasks.size(); b++) {
                Integer[] boolmask = bitmasks.get(b);
                ArrayList<String> combination = new ArrayList<String>();
                for (int j = 0; j < boolmask.length; j++) {
                    if (boolmask[j] == 1) {
                        combination.add(values[j]);
                    }
                }
                combinations.add(combination);
            }
        }
        return combinations;
    }

    /**
     * Lists every mask of length size with exactly num ones, starting with the ones packed at the
     * front. Each step finds the first 1 followed by a 0, moves that 1 right, and repacks the ones
     * before it at the front. For size 3 and num 2 this yields 110, 101, 011. The loop ends only
     * on a step that finds such a pair, so num must be below size, which generateCombinations
     * ensures.
     */
    private static ArrayList<Integer[]> bitmasksOfSize(int size, int num) {
        if (num <= 0) {
            return new ArrayList<Integer[]>();
        }

        ArrayList<Integer[]> bitmasks = new ArrayList<Integer[]>();
        boolean done = false;
        Integer[] bitmask = new Integer[size];
        for (int i = 0; i < size; i++) {
            bitmask[i] = i < num ? 1 : 0;
        }
        // Each stored mask is a clone, because the same array is changed in place on every step.
        bitmasks.add(bitmask.clone());

        while (!done) {
            int n = bitmask.length;
            int numberofOnes = 0;
            for (int i = 0; i < n - 1; i++) {
                if (bitmask[i] == 1 && bitmask[i + 1] == 0) {
                    for (int j = 0; j < i; j++) {
                        bitmask[j] = j < numberofOnes ? 1 : 0;
                    }
                    bitmask[i] = 0;
                    bitmask[i + 1] = 1;
                    bitmasks.add(bitmask.clone());
                    // The work is done once the last num positions are all ones.
                    if (TextUtils.join("", bitmask).substring(n - num).contains("0")) {
                        done = false;
                    } else {
                        done = true;
                    }
                    break;
                } else {
                    if (bitmask[i] == 1) {
                        numberofOnes++;
                    }
                }
            }
        }
        return bitmasks;
    }

    /**
     * 对服务的skuMap进行扩展
     * 例如：服务器返回的map如下：
     * 101/105/110->1,200,100
     * 102/105/110->2,200,100
     * 扩展之后的map如下：
     * 101/105/110->1,200,100
     * 102/105/110->2,200,100
     * 101->1,200,100
     * 102->2,200,100
     * 101/105->1,200,100
     * 101/110->1,200,100
     * 102/105->2,200,100
     * 102/110->2,200,100
     * 105/110->...
     * .....
     *
     * @param skuMap 服务器返回的map
     * @return 扩展成的新的map
     */
    public static Map<String, MealSkuModel> expandCombinations(Map<String, MealSkuModel> skuMap) {
        HashMap<String, MealSkuModel> expandedSkuMap = new HashMap<String, MealSkuModel>();

        for (String skus : skuMap.keySet()) {
            MealSkuModel skuInfo = skuMap.get(skus);
            String[] combinations = skus.split(SEPARATOR);
            ArrayList<ArrayList<String>> result = generateCombinations(combinations);

            for (int j = 0; j < result.size(); j++) {
                // When several full keys share a subset, HashMap iteration order decides which
                // active entry writes last.
                putSku(expandedSkuMap, result.get(j), skuInfo);
            }
            // The full key maps to the server's own object rather than a copy, and replaces any
            // entry that a subset of another key left there.
            expandedSkuMap.put(TextUtils.join(SEPARATOR, combinations), skuInfo);
        }
        return expandedSkuMap;
    }

}
