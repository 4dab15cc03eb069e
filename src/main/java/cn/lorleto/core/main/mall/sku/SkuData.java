/*
 * Pairs the ordered groups of selectable sku values with a map from value-name keys to their sku
 * models. The constructor starts both as empty mutable collections, and the setters replace them
 * outright.
 */
package cn.lorleto.core.main.mall.sku;

import cn.lorleto.core.data.BaseSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuData {
    //数据节点分组
    private List<SkuGroup> groups;
    //所有的数值集合，方便数据获取
    private Map<String,BaseSkuModel> skuMap;
    public SkuData(){
        this.skuMap = new HashMap<>();
        this.groups = new ArrayList<>();
    }

    public List<SkuGroup> getGroups() {
        return groups;
    }

    public Map<String, BaseSkuModel> getSkuMap() {
        return skuMap;
    }

    public void setGroups(List<SkuGroup> groups) {
        this.groups = groups;
    }

    public void setSkuMap(Map<String, BaseSkuModel> skuMap) {
        this.skuMap = skuMap;
    }

}
