/*
 * Holds the option groups of a meal item together with the map from slash-joined option codes to
 * SKU models. Both fields start empty.
 */
package cn.lorleto.core.store.ordermeals.sku;

import cn.lorleto.core.data.MealSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuData {

    private List<SkuGroup> groups;
    /**
     * Getters return the live collections, so callers share and change them directly.
     */
    private Map<String, MealSkuModel> skuMap;

    public SkuData() {
        skuMap = new HashMap<>();
        groups  = new ArrayList<>();
    }

    public List<SkuGroup> getGroups() {
        return groups;
    }

    public Map<String, MealSkuModel> getSkuMap() {
        return skuMap;
    }

    public void setGroups(List<SkuGroup> groups) {
        this.groups = groups;
    }

    public void setSkuMap(Map<String, MealSkuModel> skuMap) {
        this.skuMap = skuMap;
    }
}
