package com.app.uicomponent.recycleview

/** The list adapter under its other name. */
typealias BaseQuickAdapter<T, K> = BaseRecyclerAdapter2<T, K>
