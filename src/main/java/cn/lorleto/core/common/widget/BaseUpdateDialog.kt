package cn.lorleto.core.common.widget

import android.app.Dialog
import android.content.Context

/** A dialog of the given theme showing the given layout (the update notices). */
class BaseUpdateDialog(context: Context, themeResId: Int, layoutResId: Int) : Dialog(context, themeResId) {
    init {
        setContentView(layoutResId)
    }
}
