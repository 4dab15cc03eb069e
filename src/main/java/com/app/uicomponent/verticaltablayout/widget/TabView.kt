package com.app.uicomponent.verticaltablayout.widget

import android.graphics.Typeface
import android.view.View

/** One tab of a VerticalTabLayout: its view, title, icon, badge and background. */
interface TabView {
    fun getTabView(): View

    fun getTitle(): TabTitle?

    fun getIcon(): TabIcon?

    fun getBadge(): TabBadge?

    fun setTitle(title: TabTitle?): TabView

    fun setIcon(icon: TabIcon?): TabView

    fun setBadge(badge: TabBadge?): TabView

    /** resid: a drawable or colour resource, 0 for none. */
    fun setBackground(resid: Int): TabView

    /** A tab's icon. */
    class TabIcon

    /** A tab's badge. */
    class TabBadge

    /** A tab's text: its colours, size (sp) and typefaces when selected and not. */
    class TabTitle private constructor(builder: Builder) {
        val colorSelected = builder.colorSelected
        val colorNormal = builder.colorNormal
        val textSize = builder.textSize
        val typefaceSelected = builder.typefaceSelected
        val typefaceNormal = builder.typefaceNormal
        val content = builder.content

        class Builder {
            internal var colorSelected = 0xFF333333.toInt()
            internal var colorNormal = 0xFF999999.toInt()
            internal var textSize = 16
            internal var typefaceSelected: Typeface = Typeface.DEFAULT
            internal var typefaceNormal: Typeface = Typeface.DEFAULT
            internal var content = ""

            fun setTextColor(selected: Int, normal: Int) = apply {
                colorSelected = selected
                colorNormal = normal
            }

            fun setTextSize(sp: Int) = apply { textSize = sp }

            fun setTextTypeface(selected: Typeface, normal: Typeface) = apply {
                typefaceSelected = selected
                typefaceNormal = normal
            }

            fun setContent(content: String) = apply { this.content = content }

            fun build() = TabTitle(this)
        }
    }
}
