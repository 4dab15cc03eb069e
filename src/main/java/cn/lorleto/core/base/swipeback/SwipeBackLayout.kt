package cn.lorleto.core.base.swipeback

import android.content.Context
import android.widget.FrameLayout

/**
 * The frame of a screen that is closed by swiping it away from an edge.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    /** Hears the edge a swipe starts from, how far it has gone, and that it closed the screen. */
    interface SwipeListener {
        fun onEdgeSelected(edgeFlag: Int)

        fun onSwipeScroll(state: Int, scrollPercent: Float)

        fun onSwipeFinish()
    }
}
