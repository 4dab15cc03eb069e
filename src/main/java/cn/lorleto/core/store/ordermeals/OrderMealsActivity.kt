package cn.lorleto.core.store.ordermeals

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.Store

/**
 * Ordering meals at a store: the meal area's screen. Only its entry point stands here, which the store
 * detail opens with the store.
 */
class OrderMealsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(intent.getParcelableExtra<Store>(KEY_STORE)?.storeName ?: "", true)
    }

    companion object {
        private const val KEY_STORE = "store"

        fun start(context: Context?, store: Store) {
            context ?: return
            context.startActivity(Intent(context, OrderMealsActivity::class.java).putExtra(KEY_STORE, store))
        }
    }
}
