/*
 * Sets process-wide defaults for SmartRefreshLayout. init registers static creators, so layouts
 * that set no header or footer of their own get a MaterialHeader and a MaterialFooter.
 */
package cn.lorleto.core.common.util

import android.content.Context
import com.app.uicomponent.refresh.MaterialFooter
import com.app.uicomponent.refresh.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

object RefreshLayoutConfig {

    private fun createMaterialHeader(context: Context, refreshLayout : RefreshLayout) : RefreshHeader {
        return MaterialHeader(context)
    }

    private fun createMaterialFooter(context: Context, refreshLayout : RefreshLayout) : RefreshFooter {
        return MaterialFooter(context)
    }

    /**
     * Call this once before any SmartRefreshLayout is built, since the creators and the
     * ClassicsHeader text are static and only layouts made afterwards use them.
     */
    fun init() {
        // Blank out one of the ClassicsHeader default texts
        ClassicsHeader.R = ""
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            createMaterialHeader(context, layout)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            createMaterialFooter(context, layout)
        }
    }
}
