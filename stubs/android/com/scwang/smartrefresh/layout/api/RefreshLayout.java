// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the registries;
// the served 2.0.5 kernel is built against the old support library): the members the app calls,
// written for this project.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
