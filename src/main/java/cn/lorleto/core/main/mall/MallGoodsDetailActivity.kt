package cn.lorleto.core.main.mall

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.MallGoods

/**
 * The mall's goods detail screen. For now only the member-limit codes that the goods data reads and the
 * entry point that a mall order's goods line opens; the screen itself comes with the mall.
 */
class MallGoodsDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(getString(R.string.title_goods_detail), true)
    }

    companion object MallGoodsDetailCompanion {
        private const val KEY_GOODS = "goods"

        /** limitType code: goods only for offline VIP members. */
        fun vipOfflineCode(): String = "2001"

        /** limitType code: goods only for online VIP members. */
        fun vipOnlineCode(): String = "2002"

        fun start(context: Context?, goods: MallGoods) {
            context ?: return
            context.startActivity(Intent(context, MallGoodsDetailActivity::class.java).putExtra(KEY_GOODS, goods))
        }
    }
}
