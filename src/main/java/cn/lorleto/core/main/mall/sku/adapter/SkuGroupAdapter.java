/*
 * Shows one sku group's values as checkable text chips and reports taps. Each bound row takes its
 * colour, checked and enabled state from the item's status, so the display follows the statuses
 * the selection listener sets. A click toggles the chip and passes the position and new checked
 * state to OnSkuCheckedListener. It then fires the plain click listener and the analytics click
 * tracker. selectedSku only changes from outside, through setSelectedSku.
 */
package cn.lorleto.core.main.mall.sku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorleto.core.R;
import cn.lorleto.core.main.mall.sku.SkuItem;

import com.app.uicomponent.util.ResourceHelper2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SkuGroupAdapter extends RecyclerView.Adapter<SkuGroupAdapter.SkuViewHolder> {

    /**
     * Held by reference, so status changes the listener makes on these items appear once
     * notifyDataSetChanged rebinds the rows.
     */
    private List<SkuItem> skus;
    /**
     * This group's current selection, or null. SkuSelectionHandler sets it and reads it from every
     * adapter to build its lookup keys.
     */
    private SkuItem selectedSku;

    OnSkuCheckedListener listener;

    SkuClickListener clickListener;

    @Override
    public int getItemCount() {
        return skus.size();
    }

    public SkuGroupAdapter(List<SkuItem> skus){
            this.skus = skus;
    }

    public List<SkuItem> getSkus(){

        return skus;
    }

    public SkuItem getSelectedSku(){
            return selectedSku;
    }

    public OnSkuCheckedListener getListener(){
        return listener;
    }

    /**
     * Both steps run on every bind, so a recycled holder gets fresh text and state and a new click
     * listener tied to this position.
     */
    @Override
    public void onBindViewHolder(@NonNull SkuViewHolder holder, int position) {
        holder.bind(skus.get(position));
        holder.bindClickListener(position);
    }

    @NonNull
    @Override
    public SkuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_layout, parent, false);
        return new SkuViewHolder(view);
    }

    public void setSelectedSku(SkuItem selectedSku) {
        this.selectedSku = selectedSku;
    }

    public void setListener(OnSkuCheckedListener listener) {
        this.listener = listener;
    }

    public void setClickListener(SkuClickListener clickListener) {
        this.clickListener = clickListener;
    }


    class SkuViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView checkedText;

        public SkuViewHolder(@NonNull View itemView) {
            super(itemView);
            checkedText = itemView.findViewById(R.id.sku_view);
        }

        /**
         * The chip is toggled before the listener runs, so the listener receives the state after
         * the tap. The captured position stays valid only until the list is rebound.
         */
        public void bindClickListener(int position) {
            checkedText.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (checkedText.isChecked()) {
                        checkedText.setChecked(false);
                    } else {
                        checkedText.setChecked(true);
                    }
                    if (listener != null) {
                        listener.onCheckedChanged(position, checkedText.isChecked());
                    }
                    if(clickListener != null){
                        clickListener.onClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        /**
         * Status 0 shows unchecked and enabled in normal text colour, 1 shows checked in blue, and
         * 2 shows unchecked, disabled and grey. Any other value leaves a recycled view's previous
         * state.
         */
        public void bind(SkuItem item) {
            checkedText.setText(item.getName());
            switch (item.getStatus()) {
                case 0: {
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.colorText));
                    checkedText.setChecked(false);
                    checkedText.setEnabled(true);
                    break;
                }
                case 1: {
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.blueText));
                    checkedText.setChecked(true);
                    checkedText.setEnabled(true);
                    break;
                }
                case 2: {
                    checkedText.setTextColor(ResourceHelper2.INSTANCE.getColor(R.color.colorTextGray));
                    checkedText.setChecked(false);
                    checkedText.setEnabled(false);
                    break;
                }
            }
        }
    }

    /**
     * Receives the tapped position and the chip's checked state after toggling.
     */
    public interface OnSkuCheckedListener {
        void onCheckedChanged(int position, boolean isChecked);
    }

    /**
     * Called after each tap, after the checked listener, with no arguments.
     */
    public interface SkuClickListener{

        void onClick();
    }
}
