// Stand-in for RecyclerViewPager (not served by the registries), written for this project: a list that
// turns a page at a time and tells its listeners the page it left and the page it came to.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {
    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int position;

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** On: a fling turns one page and the list comes to rest on a page. */
    public void setSinglePageFling(boolean singlePageFling) {
        snapHelper.attachToRecyclerView(singlePageFling ? this : null);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        turnTo(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View page = state == SCROLL_STATE_IDLE && getLayoutManager() != null ? snapHelper.findSnapView(getLayoutManager()) : null;
        if (page != null) turnTo(getChildAdapterPosition(page));
    }

    private void turnTo(int newPosition) {
        int oldPosition = position;
        position = newPosition;
        if (oldPosition != newPosition) {
            for (OnPageChangedListener listener : new ArrayList<>(listeners)) listener.OnPageChanged(oldPosition, newPosition);
        }
    }
}
