package adapter

import com.app.uicomponent.verticaltablayout.widget.TabView

/** The tabs of a VerticalTabLayout: how many, and each one's title, icon, badge and background (0: none). */
interface TabAdapter {
    fun getCount(): Int

    fun getBadge(position: Int): TabView.TabBadge?

    fun getIcon(position: Int): TabView.TabIcon?

    fun getTitle(position: Int): TabView.TabTitle

    fun getBackground(position: Int): Int
}
