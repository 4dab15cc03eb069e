/*
 * Shared state for one sku selection dialog: the bottom sheet, one adapter per value group, the
 * sku map that availability is checked against, and the current selection. SkuSelectionHandler
 * reads every adapter's selected item into selectedSkus and looks keys up in skuMap, so the
 * adapters list and skuMap must be set before any value is tapped.
 */
package cn.lorleto.core.main.mall.sku;

import cn.lorleto.core.data.BaseSkuModel;
import cn.lorleto.core.main.mall.sku.adapter.SkuGroupAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkuDialogHolder {
    List<SkuGroupAdapter> adapters = new ArrayList<>();
    BottomSheetDialog dialog;
    Map<String,BaseSkuModel> skuMap;
    List<SkuItem> selectedSkus = new ArrayList<>();

    public List<SkuGroupAdapter> getAdapters() {
        return adapters;
    }

    public BottomSheetDialog getDialog() {
        return dialog;
    }

    public Map<String, BaseSkuModel> getSkuMap() {
        return skuMap;
    }

    public List<SkuItem> getSelectedSkus() {
        return selectedSkus;
    }

    public void setAdapters(List<SkuGroupAdapter> adapters) {
        this.adapters = adapters;
    }

    public void setDialog(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public void setSkuMap(Map<String, BaseSkuModel> skuMap) {
        this.skuMap = skuMap;
    }

    public void setSelectedSkus(List<SkuItem> selectedSkus) {
        this.selectedSkus = selectedSkus;
    }

}
