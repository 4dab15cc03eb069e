package cn.lorleto.core.trade.code

import android.content.Context
import android.content.Intent
import android.widget.Button
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity

/**
 * Tells the member that the scanned PC code names no client (it has expired); they scan the code on
 * the PC's screen again.
 */
class QrCodeInvalidActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, QrCodeInvalidActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_qr_code_invalid

    override fun initView() {
        initTitleBar(getString(R.string.title_qr_code_invalid))
        findViewById<Button>(R.id.btn_qr_invalid_confirm).setOnClickListener { finish() }
    }
}
