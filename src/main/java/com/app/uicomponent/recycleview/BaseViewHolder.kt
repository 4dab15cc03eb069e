/*
 * A row holder for BaseRecyclerAdapter2. Views are looked up by id through getView and kept in a
 * cache, and every setter returns the holder so calls chain. The adapter stores itself in adapter
 * when it binds a row. addOnClickListener uses that to route taps on child views back to the
 * adapter.
 */
package com.app.uicomponent.recycleview

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A row's holder that finds its views by id once and sets them in one call.
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The cache maps view ids to views already found in this row.
     */
    private val views = SparseArray<View>()

    /** The adapter whose item-child click listener hears the views added with addOnClickListener. */
    var adapter: BaseRecyclerAdapter2<*, *>? = null

    val context: Context
        get() = itemView.context

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        // The cast is unchecked, so a wrong type T fails where the caller uses the view, not here.
        return view as T
    }

    fun setText(@IdRes viewId: Int, text: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    /**
     * The string is resolved with the row's own context.
     */
    fun setText(@IdRes viewId: Int, @StringRes textId: Int): BaseViewHolder = setText(viewId, context.getString(textId))

    fun setTextColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder {
        getView<TextView>(viewId).setTextColor(color)
        return this
    }

    /** Shown, or GONE. */
    fun setVisible(@IdRes viewId: Int, visible: Boolean): BaseViewHolder {
        // GONE also gives up the view's space, unlike INVISIBLE.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setBackgroundRes(@IdRes viewId: Int, @DrawableRes resId: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundResource(resId)
        return this
    }

    fun setBackgroundColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundColor(color)
        return this
    }

    fun setProgress(@IdRes viewId: Int, progress: Int, max: Int): BaseViewHolder {
        // max is set first because ProgressBar clamps progress to the current max. With an old max
        // of 100, a progress of 300 out of 500 would otherwise become 100.
        getView<ProgressBar>(viewId).max = max
        getView<ProgressBar>(viewId).progress = progress
        return this
    }

    /** A tap on this view goes to the adapter's item-child click listener with the row's position. */
    fun addOnClickListener(@IdRes viewId: Int): BaseViewHolder {
        // adapterPosition is read at tap time, so moved rows report their current place. The
        // adapter subtracts the header count, and nothing happens before the adapter is set.
        getView<View>(viewId).setOnClickListener { adapter?.onItemChildClick(it, adapterPosition) }
        return this
    }
}
