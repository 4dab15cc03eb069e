/*
 * Shows a list of SKU options as checkable text cells in a RecyclerView and reports taps to two
 * optional listeners. Each bind sets the cell's text, colour, checked and enabled flags from the
 * option's state and attaches a click handler tied to that position. A tap flips only the view's
 * checked flag, then calls the check listener with the position and new flag, and then the click
 * listener. The selected option is only stored and returned here; taps never set it.
 */
package cn.lorleto.core.store.ordermeals.sku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lorleto.core.R;
import cn.lorleto.core.store.ordermeals.sku.SkuOption;

import com.app.uicomponent.util.ResourceHelper2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuViewHolder> {
    /**
     * Held by reference as passed in; getItemCount and onBindViewHolder read it directly.
     */
    private List<SkuOption> items;
    private SkuOption selectedSku;
    /**
     * May be null; toCheck and toUncheck test it before each call.
     */
    SkuCheckListener checkListener;
    SkuClickListener clickListener;

    public SkuAdapter(List<SkuOption> items) {
        this.items = items;
    }
    public List<SkuOption> getItems() {
        return items;
    }

    public SkuOption getSelectedSku() {
        return selectedSku;
    }

    public SkuCheckListener getCheckListener() {
        return checkListener;
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches item views itself.
        View returnView = inflater.inflate(R.layout.item_meal_sku_layout, parent, false);
        return new SkuViewHolder(returnView);
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        holder.bindSku(items.get(position));
        // The click listener is replaced on every bind, so a recycled holder reports the position
        // it was last bound to.
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SkuViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView checkedText;
        public SkuViewHolder(View itemView) {
            super(itemView);
            checkedText = (CheckedTextView) itemView.findViewById(R.id.sku_view);
        }

        public void bindPosition(int position) {
            checkedText.setOnClickListener(view -> onItemClicked(position, view));
        }

        @SensorsDataInstrumented
        private void onItemClicked(int position, View view) {
            updateUI(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Toggles from the view's own checked flag, not from the SkuOption state, so a cell bound
         * in state 1 becomes unchecked on its first tap.
         */
        private void updateUI(int position) {
            if (checkedText.isChecked()) {
                toUncheck(position);
            } else {
                toCheck(position);
            }
        }

        /**
         * The flag is set before notifying, so the check listener always receives true here and
         * false in toUncheck; the click listener runs after it.
         */
        private void toCheck(int position) {
            checkedText.setChecked(true);
           if (checkListener != null) {
               checkListener.onCheckChanged(position, checkedText.isChecked());
           }
            if(clickListener!=null){
                clickListener.onClick();
            }
        }

        private void toUncheck(int position) {
            checkedText.setChecked(false);
            if (checkListener != null) {
                checkListener.onCheckChanged(position, checkedText.isChecked());
            }
            if(clickListener!=null){
                clickListener.onClick();
            }
        }

        public void bindSku(SkuOption sku) {
            checkedText.setText(sku.getCode());
            // state 0: selectable, 1: selected, 2: disabled
            switch (sku.getState()){
                // State 2 calls setEnabled(false), so the click handler from bindPosition does not
                // fire for that cell. A state other than 0, 1 or 2 matches no case and leaves the
                // colour and flags as the recycled view last had them.
                case 2:
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.blueMealBtnDisable));
                    checkedText.setChecked(false);
                    checkedText.setEnabled(false);
                    break;
                case 0:
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.blueText));
                    checkedText.setChecked(false);
                    checkedText.setEnabled(true);
                    break;
                case 1:
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.white));
                    checkedText.setChecked(true);
                    checkedText.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Only stores the value for getSelectedSku; no cell's checked state changes.
     */
    public void setSelectedSku(SkuOption selectedSku){
        this.selectedSku = selectedSku;
    }
    public void setCheckListener(SkuCheckListener checkListener){
        this.checkListener = checkListener;
    }
    public void setClickListener(SkuClickListener clickListener) {this.clickListener = clickListener;}

    public interface SkuClickListener{
        void onClick();
    }
    public interface SkuCheckListener{
        void onCheckChanged(int position, boolean isChecked);
    }
}
