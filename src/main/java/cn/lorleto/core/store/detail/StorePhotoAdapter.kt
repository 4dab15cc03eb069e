/*
 * Binds each StorePhoto to an item_album_photo row by loading its photoImageUrl into the row's
 * single ImageView.
 */
package cn.lorleto.core.store.detail

import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.data.StorePhoto
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil

class StorePhotoAdapter(list: List<StorePhoto>?) : BaseRecyclerAdapter2<StorePhoto, BaseViewHolder>(R.layout.item_album_photo, list) {
    override fun convert(helper: BaseViewHolder, item: StorePhoto) {
        val photoImageView = helper.getView<ImageView>(R.id.iv_album_photo)
        // The 4 dp value is converted to pixels before it is passed to the loader, so it scales
        // with screen density.
        ImageLoader.load(photoImageView, item.photoImageUrl, DensityUtil.dpToPx(4.0f))
    }
}
