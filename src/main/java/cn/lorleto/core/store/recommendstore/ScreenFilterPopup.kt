/*
 * Popup that shows filter groups in a vertical RecyclerView through ScreenAdapter and lets the
 * user reset or confirm them. setData must run first: it builds the adapter, shows or hides the
 * title, divider and buttons by whether the list has entries, and wires the click handlers. Reset
 * and selectFirstItems both change the shared ScreenEntity objects in place. They mark the first
 * option of each type 2 (ScreenInfo) or type 3 (ScreenItemSection) group Selected and the rest
 * Idle, and leave other item types alone. Reset redraws and reports true, confirm dismisses and
 * reports false, and tapping the empty area only dismisses.
 */
package cn.lorleto.core.store.recommendstore

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BasePopup
import cn.lorleto.core.data.ScreenState

class ScreenFilterPopup(context: Context, width: Int, height: Int) : BasePopup(context, width, height) {
    /**
     * Null until setData runs, and replaced by a new adapter on each setData call.
     */
    private var screenAdapter:ScreenAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_screen_store
    }

    fun setData(list:List<ScreenEntity>?, listener: ScreenListener, resetListener: ResetListener) {
        var layout_empty = findView<FrameLayout>(R.id.layout_empty)
        var txv_title_screen=findView<TextView>(R.id.txv_title_screen)
        var rv_screen = findView<RecyclerView>(R.id.rv_screen)
        var btn_screen_reset = findView<Button>(R.id.btn_screen_reset)
        var btn_screen_ok = findView<Button>(R.id.btn_screen_ok)
        val ivDividerLine = findView<ImageView>(R.id.iv_divider_line)
        screenAdapter = ScreenAdapter( list,listener)
        rv_screen.setAdapter(screenAdapter)
        screenAdapter?.bindToRecyclerView(rv_screen)
        screenAdapter?.setHeaderAndEmpty(true)
        rv_screen.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        // Null and empty lists are handled alike: the empty view stands in for the content, and
        // with nothing to reset or confirm both buttons are hidden.
        if (list==null||list.isEmpty()){
            txv_title_screen.setVisibility(View.GONE)
            screenAdapter?.setEmptyView(R.layout.layout_empty_common)
            ivDividerLine.setVisibility(View.GONE)
            btn_screen_ok.setVisibility(View.GONE)
            btn_screen_reset.setVisibility(View.GONE)
        } else {
            txv_title_screen.setVisibility(View.VISIBLE)
            ivDividerLine.setVisibility(View.VISIBLE)
            btn_screen_ok.setVisibility(View.VISIBLE)
            btn_screen_reset.setVisibility(View.VISIBLE)
        }
        layout_empty.setOnClickListener {
            dismiss()
        }
        btn_screen_reset.setOnClickListener {
            // Reset every group to its first option
            list!!.forEach {
                when(it.getItemType()){
                    2->{
                        val screenInfo=it as ScreenInfo
                        // n is the position inside the group, so only index 0 becomes Selected;
                        // options [A, B, C] end up Selected, Idle, Idle, and an empty group is
                        // left unchanged.
                        var n=0
                        screenInfo.items.forEach {
                            if(n==0)
                                it.screenState= ScreenState.Selected.state
                            else
                                it.screenState= ScreenState.Idle.state
                            n++
                        }
                    }
                    3->{
                        val screenInfo=it as ScreenItemSection
                        var n=0
                        screenInfo.items.forEach {
                            if(n==0)
                                it.screenState= ScreenState.Selected.state
                            else
                                it.screenState= ScreenState.Idle.state
                            n++
                        }
                    }
                }
            }
            // The entities were edited in place, so a full refresh is needed to redraw them before
            // the listener is told.
            screenAdapter?.notifyDataSetChanged()
            resetListener.onReset(true)
        }
        btn_screen_ok.setOnClickListener {
            // Dismiss comes first, then false is reported so the caller can tell confirm apart
            // from reset.
            dismiss()
            resetListener.onReset(false)
        }
    }

    /**
     * Applies the same first-option rule as reset, but it neither notifies screenAdapter nor calls
     * a listener. A null or empty list does nothing. Types 2 and 3 are handled in the other order
     * here, which changes nothing because each entity is handled on its own.
     */
    fun selectFirstItems(list: List<ScreenEntity>?) {
        list?.let {
            if(it.isNotEmpty()){
                it.forEach {
                    when (it.getItemType()){
                        3->{
                            val screenInfo=it as ScreenItemSection
                            var n=0
                            screenInfo.items.forEach {
                                if(n==0)
                                    it.screenState= ScreenState.Selected.state
                                else
                                    it.screenState= ScreenState.Idle.state
                                n++
                            }
                        }
                        2->{
                            val screenInfo=it as ScreenInfo
                            var n=0
                            screenInfo.items.forEach {
                                if(n==0)
                                    it.screenState= ScreenState.Selected.state
                                else
                                    it.screenState= ScreenState.Idle.state
                                n++
                            }
                        }

                    }
                }
            }
        }
    }

    // Intentionally does nothing
    fun setOnClickedListener(onClickedListener: View.OnClickListener) {

    }
}
