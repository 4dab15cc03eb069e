/*
 * Gives every MultiPurposeListener callback an empty body, so a caller can extend it and override
 * only the hooks it needs, such as onRefresh, while the other events are silently ignored.
 */
package app.refresh;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The class is concrete, so it can also be instantiated directly where a listener is required but
 * no reaction is wanted.
 */
public class SimpleMultiPurposeListener implements MultiPurposeListener {

    @Override
    public void onFooterMoving(y2.g_2 footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderMoving(y2.f_2 header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(y2.g_2 footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderFinish(y2.f_2 header, boolean success) {

    }

    @Override
    public void onHeaderReleased(y2.f_2 header, int headerHeight, int extendHeight) {

    }

    /**
     * Because these bodies are empty, a subclass that overrides neither onRefresh nor onLoadMore
     * starts no loading work.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    @Override
    public void onFooterFinish(y2.g_2 footer, boolean success) {

    }

    @Override
    public void onHeaderStartAnimator(y2.f_2 header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onFooterStartAnimator(y2.g_2 footer, int footerHeight, int extendHeight) {

    }
}
