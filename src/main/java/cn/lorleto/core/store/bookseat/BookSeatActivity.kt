package cn.lorleto.core.store.bookseat

import android.content.Context
import android.content.Intent
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.Store

/**
 * Seat booking at a store: the store area's screen. Only its entry point stands here, which the order
 * list's "book again" opens with the store (and the seats of the order before).
 */
class BookSeatActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_toolbar

    override fun initView() {
        initTitleBar(intent.getParcelableExtra<Store>(KEY_STORE)?.storeName ?: "", true)
    }

    companion object Launcher {
        private const val KEY_STORE = "store"
        private const val KEY_CLIENTS = "clients"

        fun start(context: Context?, store: Store) {
            context ?: return
            context.startActivity(Intent(context, BookSeatActivity::class.java).putExtra(KEY_STORE, store))
        }

        fun startWithClientList(context: Context?, store: Store, clientList: ArrayList<String>, fromDetail: Boolean) {
            context ?: return
            context.startActivity(Intent(context, BookSeatActivity::class.java).putExtra(KEY_STORE, store)
                    .putStringArrayListExtra(KEY_CLIENTS, clientList))
        }
    }
}
