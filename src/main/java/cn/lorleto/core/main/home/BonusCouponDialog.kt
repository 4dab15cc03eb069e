/*
 * Shows a fixed-width dialog with a vertical list of bonus coupons over a configurable top image,
 * and handles a tap on a coupon by its classify type, then dismisses itself. Callers pass the jump
 * flag, UI images, coupon list and an optional listener through setData, and initViews reads those
 * fields, so setData has to be called before the view is built. The coupon count and the jump flag
 * decide which bottom controls appear and which of them call the caller's listener. The listener
 * is cleared when the dialog is dismissed.
 */
package cn.lorleto.core.main.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.dialog.BaseDialogFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.BonusCoupon
import cn.lorleto.core.data.BonusUiConfig
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponClassifyType
import cn.lorleto.core.data.Store
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.trade.coupon.CouponListActivity
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.math.BigDecimal

class BonusCouponDialog : BaseDialogFragment() {

    /**
     * When true, a jump button is shown that calls clickListener before dismissing; when false, no
     * bottom control calls it.
     */
    private var isJump = false
    private var uiConfig: BonusUiConfig? = null

    /**
     * If this is null or empty, the bottom controls keep their layout defaults and only the close
     * button is wired.
     */
    private var couponList: List<BonusCoupon>? = null

    /**
     * Held from setData until onDismiss clears it.
     */
    private var clickListener: View.OnClickListener? = null

    /**
     * Returns the same instance so that the call can be chained onto the constructor.
     */
    fun setData(
        isJump: Boolean,
        config: BonusUiConfig?,
        list: List<BonusCoupon>?,
        listener: View.OnClickListener? = null
    ): BonusCouponDialog {
        this.isJump = isJump
        this.uiConfig = config
        this.couponList = list
        this.clickListener = listener
        return this@BonusCouponDialog
    }

    private fun copyToClipboard(string: String) {
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has a null label and carries only the plain text.
        val mClipData = ClipData.newPlainText(null, string)
        cm.setPrimaryClip(mClipData)
    }

    override fun getLayoutId(): Int = R.layout.dialog_bonus

    override fun initViews() {
        // Each view is looked up through a nullable view, and every later use goes through a null
        // check, so a missing view is skipped rather than failing.
        val ivTopBg = view?.findViewById<ImageView>(R.id.iv_top_bg)
        val rvBonusCoupon = view?.findViewById<RecyclerView>(R.id.rv_bonus_coupon)
        val ivConfirm = view?.findViewById<ImageView>(R.id.iv_confirm)
        val viewCoverPadding = view?.findViewById<View>(R.id.view_bottom_cover_padding)
        val viewCoverTextPadding = view?.findViewById<View>(R.id.view_bottom_cover_text_padding)
        val ivBottomCover = view?.findViewById<ImageView>(R.id.iv_bottom_btn_cover)
        val ivBottomTextCover = view?.findViewById<ImageView>(R.id.iv_bottom_text_cover)
        val ivCoverConfirm = view?.findViewById<ImageView>(R.id.iv_cover_confirm)
        val ivClose = view?.findViewById<ImageView>(R.id.iv_bonus_close)

        val adapter = BonusCouponAdapter(couponList)
        rvBonusCoupon?.adapter = adapter
        rvBonusCoupon?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Only clicks on the iv_coupon_click child are handled; clicks on other child ids neither
        // route nor dismiss.
        adapter.setOnItemClickListener { mAdapter, view, position ->
            when (view.id) {
                R.id.iv_coupon_click -> {
                    val item = mAdapter.data[position] as BonusCoupon
                    when(item.couponClassifyType){
                        CouponClassifyType.ChargeConsume -> {
                            // Builds a Coupon for the recharge page from the item's fields;
                            // ticketName and couponValue are each passed twice, and the numbers go
                            // through toString so that BigDecimal parses their printed text.
                            val coupon = Coupon(
                                item.code, item.fromDate, item.toDate, item.owner,
                                item.shopName, item.type, item.ruleNo, item.classifyName,
                                item.ticketStatus, item.usedDate, item.ticketName,
                                item.ticketName, item.comment, item.condition,
                                BigDecimal(item.minConsumeValue.toString()),
                                BigDecimal(item.couponValue.toString()),
                                BigDecimal(item.couponValue.toString()),
                                null, true, null, false, false, null, false
                            )
                            // Single-store coupons carry a Store built from the shop name and
                            // coupon owner; any other coupon opens recharge with a null store.
                            val store = if (item.isSingleStoreCoupon) {
                                Store(
                                    "", item.shopName, item.shopName, null,
                                    item.couponOwner, null, null, 1,
                                    null, null, 0, null, null, null
                                )
                            } else {
                                null
                            }
                            AppLinkRouter.openRecharge(context, false, coupon, store)
                        }
                        CouponClassifyType.YVipChargeConsume -> {
                            // Only the member-card flag comes from the current user; the other
                            // arguments are fixed.
                            AppLinkRouter.openYuLeCard(context, UserManager2.lazyInstance.isStarNewMemberCard, false, false, false, "", "")
                        }
                        // These types are not used in the app: a toast is shown and the code is
                        // copied, and a null code copies an empty string.
                        CouponClassifyType.ExternalConsume, CouponClassifyType.LotteryAward -> {
                            ToastUtils.showStringRes(R.string.tip_copy_success)
                            copyToClipboard(item.code.orEmpty())
                        }
                        else -> {
                            // Every other classify type opens the coupon list.
                            CouponListActivity.start(context)
                        }
                    }
                    // Runs after any of the routed cases, so a coupon tap always closes the
                    // dialog.
                    dismissFromUser()
                }
            }
        }
        // The count check stops the spacing from being added a second time if initViews runs again
        // on the same RecyclerView, which would stack the gaps.
        if (rvBonusCoupon != null && rvBonusCoupon.itemDecorationCount == 0) {
            val spacing = ResourceHelper2.getDimensionPixelSize(R.dimen.goods_inner_space_5)
            rvBonusCoupon.addItemDecoration(BonusItemSpaceDecoration(spacing))
        }

        if (ivTopBg != null) {
            ImageLoader.load(ivTopBg, uiConfig?.ticketBg)
        }
        if (!couponList.isNullOrEmpty()) {
            val listSize = couponList?.size ?: 0
            // With four or more coupons the plain confirm image is hidden whatever isJump is, and
            // one of the two bottom covers is shown instead.
            if (listSize > 3) { // 多张优惠券
                ivConfirm?.visibility = View.GONE
                if (isJump) { // 需底部遮罩+跳转按钮
                    viewCoverPadding?.visibility = View.VISIBLE
                    ivBottomCover?.visibility = View.VISIBLE
                    ivCoverConfirm?.visibility = View.VISIBLE
                    viewCoverTextPadding?.visibility = View.GONE
                    ivBottomTextCover?.visibility = View.GONE
                    // The caller's listener runs first, then the dialog closes, then the click is
                    // reported to the analytics SDK.
                    ivCoverConfirm?.setOnClickListener {
                        if (clickListener != null) {
                            clickListener?.onClick(it)
                        }
                        dismissFromUser()
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    if (ivBottomCover != null) {
                        ImageLoader.load(ivBottomCover, uiConfig?.popUpMask)
                    }
                    if (ivCoverConfirm != null) {
                        ImageLoader.load(ivCoverConfirm, uiConfig?.jumpBnt)
                    }
                    // The list gets 40dp of bottom padding here, against 25dp with the text cover
                    // below.
                    rvBonusCoupon?.setPadding(0, 0, 0, DensityUtil.dpToPx(40f))
                } else {
                    // Without jumping, the text cover shows the same popUpMask image but gets no
                    // click handler.
                    viewCoverPadding?.visibility = View.GONE
                    ivBottomCover?.visibility = View.GONE
                    ivCoverConfirm?.visibility = View.GONE
                    viewCoverTextPadding?.visibility = View.VISIBLE
                    ivBottomTextCover?.visibility = View.VISIBLE
                    if (ivBottomTextCover != null) {
                        ImageLoader.load(ivBottomTextCover, uiConfig?.popUpMask)
                    }
                    rvBonusCoupon?.setPadding(0, 0, 0, DensityUtil.dpToPx(25f))
                }
            } else { // 1-3张优惠券
                viewCoverPadding?.visibility = View.GONE
                ivBottomCover?.visibility = View.GONE
                ivCoverConfirm?.visibility = View.GONE
                viewCoverTextPadding?.visibility = View.GONE
                ivBottomTextCover?.visibility = View.GONE
                if (isJump) {
                    ivConfirm?.visibility = View.VISIBLE
                    ivConfirm?.setOnClickListener {
                        if (clickListener != null) {
                            clickListener?.onClick(it)
                        }
                        dismissFromUser()
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    if (ivConfirm != null) {
                        ImageLoader.load(ivConfirm, uiConfig?.jumpBnt)
                    }
                } else {
                    ivConfirm?.visibility = View.GONE
                }
            }
        }
        // Closing only dismisses; it never calls clickListener.
        ivClose?.setOnClickListener {
            dismissFromUser()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun getDialogWidth(): Int {
        // The width is fixed at 322dp and converted to pixels for the device's density.
        return DensityUtil.dpToPx(322f)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dropping the listener stops a dismissed dialog from holding the caller's listener; the
        // jump button then does nothing beyond dismissing unless setData is called again.
        if (clickListener != null) {
            clickListener = null
        }
    }


    /**
     * Adds `space` pixels below every item, including the last one, and leaves the other offsets
     * as the superclass sets them.
     */
    class BonusItemSpaceDecoration(private val space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = space
        }
    }

}
