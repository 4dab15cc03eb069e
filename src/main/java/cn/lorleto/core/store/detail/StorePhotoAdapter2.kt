/*
 * Binds each image URL to a photo cell whose width is recomputed from the screen width on every
 * bind, then loads the image into it with a CornerTransform built from a 4dp radius.
 */
package cn.lorleto.core.store.detail

import android.widget.FrameLayout
import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.manager.imageloder.CornerTransform
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil

/**
 * describe:商家最新照片相册
 */
class StorePhotoAdapter2(list: List<String>?) :
    BaseRecyclerAdapter2<String, BaseViewHolder>(R.layout.item_store_photo,list) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val screenWidth = DensityUtil.getScreenWidth()
        // About 2.3 cells fit the screen width minus 46dp; e.g. a 1080px screen at density 3 gives
        // (1080 − 138) / 2.3 ≈ 409.6, which toInt truncates to 409.
        val itemWidth = (screenWidth - DensityUtil.dp2px(46f))/2.3f
        val layoutParams = FrameLayout.LayoutParams(itemWidth.toInt(),
            FrameLayout.LayoutParams.MATCH_PARENT)
        val imageView = helper.getView(R.id.iv_store_photo) as ImageView
        // New params are set on every bind, so a recycled cell never keeps another width.
        imageView.layoutParams = layoutParams
        //设置圆角
        val transform = CornerTransform(helper.context,DensityUtil.dp2px(4f).toFloat())
        transform.setCorners(false,false,false,false)
        ImageLoader.loadImage(imageView, item,transform)
    }
}
