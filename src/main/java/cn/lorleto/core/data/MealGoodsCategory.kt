/*
 * Parcelable menu category that carries an id, an optional name and an optional goods list, and
 * also declares the vertical tab layout's TabView interface, so the same object can be handed to
 * that layout as a tab.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import android.view.View
import com.app.uicomponent.verticaltablayout.widget.TabView
import kotlinx.parcelize.Parcelize

@Parcelize
data class MealGoodsCategory(
    val id: Int,
    val categoryName: String?,
    val goodsList: List<MealSpuInfo>?
) : Parcelable, TabView {

    var index: Int = 0

    override fun getBadge(): TabView.TabBadge {
        TODO("not implemented")
    }

    override fun getIcon(): TabView.TabIcon {
        TODO("not implemented")
    }

    override fun getTabView(): View {
        TODO("not implemented")
    }

    override fun getTitle(): TabView.TabTitle {
        TODO("not implemented")
    }

    override fun setBackground(resid: Int): TabView {
        TODO("not implemented")
    }

    override fun setBadge(badge: TabView.TabBadge?): TabView {
        TODO("not implemented")
    }

    override fun setIcon(icon: TabView.TabIcon?): TabView {
        TODO("not implemented")
    }

    override fun setTitle(title: TabView.TabTitle?): TabView {
        TODO("not implemented")
    }
}
