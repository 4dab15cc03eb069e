package app.refresh;

import androidx.annotation.g0_2;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Callback for the pull-to-refresh gesture of a SmartRefresh RefreshLayout.
 */
public interface OnRefreshListener {
    void onRefresh(@g0_2 RefreshLayout refreshLayout);
}
