package com.app.uicomponent.flycotablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.flyco.tablayout.SlidingTabLayout

/** A sliding tab strip whose tabs' titles can be rewritten; the selected one is bold. */
class TitleSlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SlidingTabLayout(context, attrs) {

    fun updateTabTitle(position: Int, title: String, selected: Boolean) {
        val view = getTitleView(position) ?: return
        view.text = title
        view.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
}
