/*
 * Supplies titles for a vertical tab layout from a list of strings and gives no badges, icons or
 * background resources.
 */
package cn.lorleto.core.main.mall

import android.graphics.Typeface

import adapter.TabAdapter

import cn.lorleto.core.R

import com.app.uicomponent.util.ResourceHelper2
import com.app.uicomponent.verticaltablayout.widget.TabView

class MallTabAdapter(private val titles: kotlin.collections.ArrayList<String>?) : TabAdapter {
    override fun getBadge(position: Int): TabView.TabBadge? {
        return null
    }

    override fun getIcon(position: Int): TabView.TabIcon? {
        return null
    }

    override fun getBackground(position: Int): Int {
        return 0
    }


    override fun getTitle(position: Int): TabView.TabTitle {
        // A null or empty list gives an empty title. Otherwise position must lie inside the list
        // or the index throws.
        val title = if (titles.isNullOrEmpty()) "" else titles!![position]
        // Colours and typefaces are each passed as a pair, with bold and default faces, at text
        // size 12.
        return TabView.TabTitle.Builder()
            .setTextColor(ResourceHelper2.getColor(R.color.colorText), ResourceHelper2.getColor(R.color.colorGray))
            .setTextSize(12)
            .setTextTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT)
            .setContent(title)
            .build()
    }

    override fun getCount(): Int {
        // A null list counts as zero tabs.
        return titles?.size ?: 0
    }
}
