/*
 * Holds the state shared by every group's SkuSelectionListener in one SKU dialog. This state is
 * the per-group adapters, the expanded SKU map and the currently selected options.
 */
package cn.lorleto.core.store.ordermeals.sku;

import android.app.Dialog;

import cn.lorleto.core.data.MealSkuModel;
import cn.lorleto.core.store.ordermeals.sku.adapter.SkuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 记录dialog相关数据
 */
public class SkuDialogState {

    /**
     * This field is null until setSkuMap is called. The listener reads it on every click, so it
     * must be set before the dialog takes input.
     */
    Map<String, MealSkuModel> skuMap;
    /**
     * The index order of this list is the order in which selections are collected.
     */
    List<SkuAdapter> adapters;
    /**
     * The listener clears and refills this list from the adapters' selected options on every
     * click.
     */
    List<SkuOption> selectedOptions;
    Dialog dialog;

    public SkuDialogState(){
        adapters = new ArrayList<>();
        selectedOptions = new ArrayList<>();
    }

    public List<SkuAdapter> getAdapters() {
        return adapters;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Map<String, MealSkuModel> getSkuMap() {
        return skuMap;
    }

    public List<SkuOption> getSelectedOptions() {
        return selectedOptions;
    }

    public void setAdapters(List<SkuAdapter> adapters) {
        this.adapters = adapters;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setSkuMap(Map<String, MealSkuModel> skuMap) {
        this.skuMap = skuMap;
    }

    public void setSelectedOptions(List<SkuOption> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }
}
