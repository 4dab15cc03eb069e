package app.refresh;

import androidx.annotation.g0_2;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Callback for the load-more gesture of a SmartRefresh RefreshLayout.
 */
public interface OnLoadMoreListener {
    void onLoadMore(@g0_2 RefreshLayout refreshLayout);
}
