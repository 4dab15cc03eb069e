/*
 * Supplies text-only tabs for a vertical tab layout from a list of titles held as given; no
 * background, icon or badge is set.
 */
package cn.lorleto.core.store.ordermeals.adapter

import android.graphics.Typeface
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceUtils
import com.app.uicomponent.verticaltablayout.widget.TabView
import adapter.TabAdapter

class TabTitleAdapter(titles: ArrayList<String>?) : TabAdapter {
    private var titles: ArrayList<String> ?= null

    init {
        setTitles(titles)
    }

    private fun setTitles(titles: ArrayList<String>?) {
        this.titles = titles
    }


    override fun getCount(): Int {
        // A null list and an empty list both count as zero tabs.
        return if (titles.isNullOrEmpty()) 0 else titles!!.size
    }

    /**
     * Text colours and typefaces come in pairs: colorText goes with bold, colorGray with regular.
     * An empty title is used only when the list is null or empty.
     */
    override fun getTitle(position: Int): TabView.TabTitle {
        val title = if (titles.isNullOrEmpty()) "" else titles!![position]
        return TabView.TabTitle.Builder()
            .setTextColor(ResourceUtils.getColor(R.color.colorText), ResourceUtils.getColor(R.color.colorGray))
            .setTextTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT)
            .setContent(title)
            .build()
    }

    override fun getBackground(position: Int): Int {
        return 0
    }

    override fun getIcon(position: Int): TabView.TabIcon? {
        return null
    }

    override fun getBadge(position: Int): TabView.TabBadge? {
        return null
    }
}
