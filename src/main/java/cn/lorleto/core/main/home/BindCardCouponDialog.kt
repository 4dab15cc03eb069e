/*
 * Shows a dialog holding a coupon image loaded from imageUrl; tapping the coupon area or the close
 * icon both dismiss it through dismissFromUser.
 */
package cn.lorleto.core.main.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.lorleto.core.R
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.manager.imageloder.ImageLoader

class BindCardCouponDialog : BaseDialogFragment() {

    private var imageUrl: String? = ""

    override fun getLayoutId(): Int = R.layout.dialog_bind_card_coupon_new

    override fun onSetup() {
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCouponClick(view: View) {
        dismissFromUser()
    }

    override fun initViews() {
        // The !! makes a layout without one of these ids crash here instead of failing later.
        val layoutBindCardCoupon = findView<LinearLayout>(R.id.layout_bind_card_coupon)!!
        val ivBindCardCoupon = findView<ImageView>(R.id.iv_bind_card_coupon)!!
        val ivClose = findView<ImageView>(R.id.iv_bind_card_coupon_close)!!

        ImageLoader.loadImage(this, ivBindCardCoupon, imageUrl)

        layoutBindCardCoupon.setOnClickListener(::onCouponClick)
        ivClose.setOnClickListener {
            dismissFromUser()
        }
    }

    /**
     * Returns this for chaining; it has to run before the views are built, since initViews reads
     * imageUrl once and later changes do not reload the image.
     */
    fun setImageUrl(imageUrl: String?): BindCardCouponDialog {
        this.imageUrl = imageUrl
        return this
    }
}
