/*
 * Reacts to a tap on one group's value by updating that group's selection, then recomputing the
 * status of every value in every group of the dialog. A value's final status comes from the key
 * built from it plus the other groups' current selections: present with stock leaves it
 * selectable, and a selected one stays 1, otherwise it becomes 2. The sku map must already hold
 * keys for partial combinations, as SkuUtils.expandSkuMap produces. Every adapter is notified
 * afterwards so its rows rebind.
 */
package cn.lorleto.core.main.mall.sku;

import cn.lorleto.core.main.mall.sku.adapter.SkuGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkuSelectionHandler implements SkuGroupAdapter.OnSkuCheckedListener {

    SkuDialogHolder holder;
    SkuGroupAdapter adapter;
    public SkuSelectionHandler(SkuDialogHolder holder,SkuGroupAdapter adapter){
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        // A tap on an unavailable value is ignored and leaves all statuses unchanged.
        if (adapter.getSkus().get(position).getStatus() == 2) {
            return;
        }
        // Only one value per group can be selected: the tapped one becomes 1 or 0 per isChecked,
        // and the others drop to 0 unless already 2.
        for (SkuItem skuItem : adapter.getSkus()) {
            if (skuItem.equals(adapter.getSkus().get(position))) {
                if (isChecked) {
                    skuItem.setStatus(1);
                    adapter.setSelectedSku(skuItem);
                } else {
                    skuItem.setStatus(0);
                    adapter.setSelectedSku(null);
                }
            } else {
                skuItem.setStatus(skuItem.getStatus() == 2 ? 2 : 0);
            }
        }
        // Rebuilds the selection from each adapter in adapter order, skipping groups with nothing
        // selected.
        holder.getSelectedSkus().clear();
        for (int i = 0; i < holder.getAdapters().size(); i++) {
            if (holder.getAdapters().get(i).getSelectedSku() != null) {
                holder.getSelectedSkus().add(holder.getAdapters().get(i).getSelectedSku());
            }
        }

        //设置其他节点的可选状态
        for (int i = 0; i < holder.getAdapters().size(); i++) {
            for (SkuItem item : holder.getAdapters().get(i).getSkus()) {
                // The first pass marks this group's selected value 1 and the others 0 when the
                // name alone has stock, else 2. The combined-key check below can still turn a 2
                // into 0.
                if (holder.getSkuMap().get(item.getName()) != null && holder.getSkuMap().get(item.getName()).getStock() > 0) {
                    if (item.equals(holder.getAdapters().get(i).getSelectedSku())) {
                        item.setStatus(1);
                    } else {
                        item.setStatus(0);
                    }
                } else {
                    item.setStatus(2);
                }
                // Joins this item with the selection of the other groups, sorted by ascending valueId. skuMap
                // keys must list names in the same order to match.
                List<SkuItem> itemList = new ArrayList<>();
                itemList.add(item);
                for (SkuItem selected : holder.getSelectedSkus()) {
                    // Leaves out this group's own selection, so the key joins the candidate only
                    // with choices made in other groups; with no such choices the key is the name
                    // alone.
                    if (!selected.equals(holder.getAdapters().get(i).getSelectedSku())) {
                        itemList.add(selected);
                    }
                }
                // Bubble sort by valueId, so a candidate with valueId 7 and selections 3 and 12 is
                // joined in the order 3, 7, 12.
                for (int j = 0; j < itemList.size() - 1; j++) {
                    for (int k = 0; k < itemList.size() - 1 - j; k++) {
                        if (itemList.get(k).getValueId() > itemList.get(k + 1).getValueId()) {
                            SkuItem temp = itemList.get(k);
                            itemList.set(k, itemList.get(k + 1));
                            itemList.set(k + 1, temp);
                        }
                    }
                }
                //去除重复
                for (int j = 0; j < itemList.size() - 1; j++) {
                    for (int k = 0; k < itemList.size() - 1 - j; k++) {
                        if (itemList.get(k).getValueId() == itemList.get(k + 1).getValueId()) {
                            itemList.remove(k + 1);
                        }
                    }
                }
                //拼接字符串
                StringBuffer sb = new StringBuffer();
                for (SkuItem temp : itemList) {
                    sb.append(temp.getName() + SkuUtils.SEPARATOR);
                }
                // The trailing separator is cut off, so "Red:XL:" is looked up as "Red:XL".
                if (holder.getSkuMap().get(sb.substring(0, sb.length() - 1)) != null && holder.getSkuMap().get(sb.substring(0, sb
                        .length() - 1)).getStock() > 0) {
                    item.setStatus(item.getStatus() == 1 ? 1 : 0);
                } else {
                    item.setStatus(2);
                }
            }
            holder.getAdapters().get(i).notifyDataSetChanged();
        }
    }
}
