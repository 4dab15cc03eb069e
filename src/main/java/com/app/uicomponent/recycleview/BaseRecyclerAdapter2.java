package com.app.uicomponent.recycleview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of rows of one layout, bound by convert. A tap on a row goes to the item click listener, a tap on
 * a view the row registered with addOnClickListener to the item-child click listener (with the row's
 * position in the data). A header view comes first, footer views follow the rows; the empty view stands
 * alone while there are no rows (with the header and footers around it when setHeaderAndEmpty).
 */
public abstract class BaseRecyclerAdapter2<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_EMPTY = -0x1000;
    private static final int TYPE_FOOTER = -0x2000;
    private static final int TYPE_HEADER = -0x3000;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter2<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter2<?, ?> adapter, View view, int position);
    }

    private final int layoutResId;
    private final List<T> data = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private int emptyLayoutResId;
    private View emptyView;
    private View header;
    private boolean headerAndEmpty;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseRecyclerAdapter2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        if (data != null) this.data.addAll(data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> newData) {
        data.clear();
        if (newData != null) data.addAll(newData);
        notifyDataSetChanged();
    }

    public void addData(Collection<T> more) {
        data.addAll(more);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Takes the row out of the data. */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) recyclerView.setAdapter(this);
    }

    public void setEmptyView(int layoutResId) {
        emptyLayoutResId = layoutResId;
        emptyView = null;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    /** The header and the footers stay while the empty view shows. */
    public void setHeaderAndEmpty(boolean headerAndEmpty) {
        this.headerAndEmpty = headerAndEmpty;
        notifyDataSetChanged();
    }

    /** The rows load more through the refresh layout around the list: the adapter has no load-more row of its own. */
    public void setEnableLoadMore(boolean enable) {
    }

    public void setHeaderView(View view) {
        header = view;
        notifyDataSetChanged();
    }

    /** 1 with a header shown, else 0: the rows' positions in the list come after it. */
    public int getHeaderLayoutCount() {
        return header != null && (!showsEmpty() || headerAndEmpty) ? 1 : 0;
    }

    /** The view with viewId in the row shown at this position of the list (header included), or null. */
    public View getViewByPosition(int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    /** This footer alone follows the rows. */
    public void setFooterView(View footer) {
        footers.clear();
        addFooterView(footer);
    }

    public void removeAllFooterView() {
        footers.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    // Other names the lists use.
    public void attachTo(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }

    public void setData(List<T> newData) {
        setNewData(newData);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setEmptyLayout(int layoutResId) {
        setEmptyView(layoutResId);
    }

    public void setOnChildClickListener(OnItemChildClickListener listener) {
        setOnItemChildClickListener(listener);
    }

    /** A row's check box registered with addOnClickListener. */
    public void setOnItemCheckListener(OnItemChildClickListener listener) {
        setOnItemChildClickListener(listener);
    }

    public void loadMoreComplete() {
    }

    private boolean showsEmpty() {
        return data.isEmpty() && (emptyLayoutResId != 0 || emptyView != null);
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) return getHeaderLayoutCount() + 1 + (headerAndEmpty ? footers.size() : 0);
        return getHeaderLayoutCount() + data.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) return TYPE_HEADER;
        position -= getHeaderLayoutCount();
        if (showsEmpty()) return position == 0 ? TYPE_EMPTY : TYPE_FOOTER - (position - 1);
        return position < data.size() ? 0 : TYPE_FOOTER - (position - data.size());
    }

    /** A view of the adapter's own in a holder of its own; it may have been shown in another before. */
    private static View framed(ViewGroup parent, View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == TYPE_HEADER) {
            view = framed(parent, header);
        } else if (viewType == TYPE_EMPTY) {
            view = emptyView != null ? framed(parent, emptyView) : inflater.inflate(emptyLayoutResId, parent, false);
        } else if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - footers.size()) {
            view = framed(parent, footers.get(TYPE_FOOTER - viewType));
        } else {
            view = inflater.inflate(layoutResId, parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        position -= getHeaderLayoutCount();
        if (position < 0 || showsEmpty() || position >= data.size()) return;
        holder.setAdapter(this);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(this, v, at - getHeaderLayoutCount());
        });
        convert(holder, data.get(position));
    }

    void onItemChildClick(View view, int position) {
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position - getHeaderLayoutCount());
        }
    }
}
