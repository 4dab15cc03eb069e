package com.app.uicomponent.recycleview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in which one row at the most is selected. Subclasses call super.convert first; while a row is
 * bound, isItemSelected() (and its other names) tells whether it is the selected row.
 */
public abstract class SingleSelectAdapter2<T, K extends BaseViewHolder> extends BaseRecyclerAdapter2<T, K> {

    private int selectedPosition = RecyclerView.NO_POSITION;
    private int bindingPosition = RecyclerView.NO_POSITION;

    public SingleSelectAdapter2(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        bindingPosition = position - getHeaderLayoutCount();
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void convert(K helper, T item) {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the row at position; NO_POSITION (-1) selects none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The selected item, or none. */
    public List<T> getSelectedItems() {
        List<T> items = new ArrayList<>();
        if (selectedPosition >= 0 && selectedPosition < getData().size()) items.add(getData().get(selectedPosition));
        return items;
    }

    /** Whether the row being bound is the selected one. */
    protected boolean isItemSelected() {
        return bindingPosition != RecyclerView.NO_POSITION && bindingPosition == selectedPosition;
    }

    protected boolean isItemChecked() {
        return isItemSelected();
    }

    protected boolean isSelected() {
        return isItemSelected();
    }

    protected boolean isSelectedPosition() {
        return isItemSelected();
    }
}
