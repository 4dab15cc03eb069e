/*
 * Rows of mixed types. Each item's getItemType selects the binder registered for it with
 * addItemProvider. That binder gives the layout to inflate and binds the item. Binders must be
 * registered before the list shows a type.
 */
package com.app.uicomponent.recycleview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import com.app.uicomponent.recycleview.entity.ItemEntity

/**
 * A list whose rows differ by item type: each type has its binder (layout and binding).
 */
open class MultiItemAdapter<T : ItemEntity, VH : BaseViewHolder>(data: List<T>?) : RecyclerView.Adapter<VH>() {

    /**
     * A copy, so later changes to the list passed in do not reach the adapter.
     */
    private val items = ArrayList<T>(data ?: emptyList())
    private val binders = HashMap<Int, ItemBinder<T>>()

    val data: List<T>
        get() = items

    fun addItemProvider(itemType: Int, binder: ItemBinder<T>) {
        // A second binder for the same type replaces the first.
        binders[itemType] = binder
    }

    fun setNewData(data: List<T>?) {
        items.clear()
        if (data != null) items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = items[position].getItemType()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // An item type with no binder fails as soon as its row is created.
        val binder = binders[viewType] ?: throw IllegalStateException("no binder for item type $viewType")
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(binder.layoutId, parent, false)) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The binder gets the position as well as the item.
        binders[getItemViewType(position)]!!.bindItem(holder, items[position], position)
    }

    override fun getItemCount(): Int = items.size
}
