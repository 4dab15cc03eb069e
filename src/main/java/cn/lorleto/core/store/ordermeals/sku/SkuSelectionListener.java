/*
 * Handles a click on an option in one group's adapter. It first sets that group's selection, then
 * rebuilds the shared selected list from the selected option of every adapter. After that it
 * recomputes every option's state in every group. An option stays selectable only when its code,
 * combined with the current selections and replacing the selection in its own group, forms a key
 * marked active in the expanded SKU map.
 */
package cn.lorleto.core.store.ordermeals.sku;

import cn.lorleto.core.data.MealSkuModel;
import cn.lorleto.core.store.ordermeals.sku.adapter.SkuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中属性之后控制其它属性的可选状态，点击之后改变SkuAdapter的selectedSku并更新数据
 */
public class SkuSelectionListener implements SkuAdapter.SkuCheckListener {

    SkuDialogState dialogState;

    SkuAdapter adapter;

    public SkuSelectionListener(SkuDialogState dialogState, SkuAdapter adapter) {
        this.dialogState = dialogState;
        this.adapter = adapter;

    }

    @Override
    public void onCheckChanged(int position, boolean isChecked) {
        // Clicks on disabled options (state 2) change nothing.
        if (adapter.getItems().get(position).getState() == 2) {
            return;
        }
        for (SkuOption option : adapter.getItems()) {
            if (option.equals(adapter.getItems().get(position))) {
                if (isChecked) {
                    option.setState(1);
                    adapter.setSelectedSku(option);
                } else {
                    option.setState(0);
                    adapter.setSelectedSku(null);
                }
            } else {
                // This keeps a single selection per group: other options lose state 1, while
                // disabled ones stay disabled.
                option.setState(option.getState() == 2 ? 2 : 0);
            }

        }
        // The list is rebuilt from scratch, so a deselected option drops out.
        dialogState.getSelectedOptions().clear();
        for (int i = 0; i < dialogState.getAdapters().size(); i++) {
            if (dialogState.getAdapters().get(i).getSelectedSku() != null) {
                dialogState.getSelectedOptions().add(dialogState.getAdapters().get(i).getSelectedSku());
            }
        }

        for (int i = 0; i < dialogState.getAdapters().size(); i++) {
            for (SkuOption option : dialogState.getAdapters().get(i).getItems()) {

                // This single-code check chiefly decides which option shows as selected. The
                // combined-key check below sets the final state.
                if (dialogState.getSkuMap().get(option.getCode()) != null && dialogState.getSkuMap().get(option.getCode()).isActive()) {
                    if (option.equals(dialogState.getAdapters().get(i).getSelectedSku())) {
                        option.setState(1);
                    } else {
                        option.setState(0);
                    }
                } else {
                    //没有相应的key,选中状态为2
                    option.setState(2);
                }
                List<SkuOption> optionList = new ArrayList<>();
                optionList.add(option);
                optionList.addAll(dialogState.getSelectedOptions());
                // This is a stable bubble sort by group id. The option, added first, stays ahead
                // of the selection from its own group.
                for (int m = 0; m < optionList.size() - 1; m++) {
                    for (int n = 0; n < optionList.size() - 1 - m; n++) {
                        if (optionList.get(n).getGroupId() > optionList.get(n + 1).getGroupId()) {
                            SkuOption temp = optionList.get(n);
                            optionList.set(n, optionList.get(n + 1));
                            optionList.set(n + 1, temp);
                        }
                    }
                }
                // Each group id holds at most two entries here: the option and its group's
                // selection. Removing the later one lets the option replace that selection. With
                // option B2 in group 2 and selections A1 in group 1 and B1 in group 2, the list
                // [B2,A1,B1] sorts to [A1,B2,B1] and becomes A1/B2.
                for (int m = 0; m < optionList.size() - 1; m++) {
                    for (int n = 0; n < optionList.size() - 1 - m; n++) {
                        if (optionList.get(n).getGroupId() == optionList.get(n + 1).getGroupId()) {
                            optionList.remove(n + 1);
                        }
                    }
                }
                // The list always holds at least the option itself, so trimming the trailing
                // separator is always possible.
                StringBuffer stringBuffer = new StringBuffer();
                for (SkuOption skuOption : optionList) {
                    stringBuffer.append(skuOption.getCode() + "/");
                }
                if (dialogState.getSkuMap().get(stringBuffer.substring(0, stringBuffer.length() - 1)) != null && dialogState.getSkuMap().get(stringBuffer.substring(0, stringBuffer.length() - 1)).isActive()) {
                    // An active combination keeps a selected option selected and makes any other
                    // option selectable, even one the single-code check disabled.
                    option.setState(option.getState() == 1 ? 1 : 0);
                } else {
                    option.setState(2);
                }
            }

            dialogState.getAdapters().get(i).notifyDataSetChanged();
        }
    }
}
