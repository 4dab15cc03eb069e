/*
 * Binds Store rows in the recommended-store list: name, address, favourite icon, distance and a
 * closing-tip flag. The detail view is registered for click handling.
 */
package cn.lorleto.core.store.recommendstore

import cn.lorleto.core.R
import cn.lorleto.core.data.Store
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

class StoreAdapter(data: List<Store>?, private val isBookSeat:Boolean, private val canLocation:Boolean) :
    BaseRecyclerAdapter2<Store, BaseViewHolder>(R.layout.item_recommed_store, data) {
    override fun convert(holder: BaseViewHolder, item: Store) {
        if (item.isCollected) {
            holder.setVisible(R.id.iv_favorite, true)
        } else {
            holder.setVisible(R.id.iv_favorite, false)
        }
        holder.setText(R.id.txv_store_name, item.storeName)
        holder.setText(R.id.txv_store_address, item.address)
        // When canLocation is false the distance is set to an empty string instead of being
        // hidden, so a recycled row never keeps an old distance.
        if(canLocation)
        holder.setText(R.id.txv_distance, item.distanceText)
        else
            holder.setText(R.id.txv_distance, "")
        // The flag appears only in seat-booking mode for a store without reservation support. For
        // example, isBookSeat true with isSupportReservation false shows closeTipText, and every
        // other combination hides it.
        if (isBookSeat) {
            if (item.isSupportReservation) {
                holder.setVisible(R.id.txv_flag_1, false)
            } else {
                holder.setVisible(R.id.txv_flag_1, true)
                    holder.setText(R.id.txv_flag_1,item.closeTipText)
            }
        } else {
            holder.setVisible(R.id.txv_flag_1, false)
        }
        holder.addOnClickListener(R.id.txv_detail)
    }
}
