package cn.lorleto.core.trade.account

import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.data.PayQRCode
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.helper.QrCodeHelper
import cn.lorleto.core.trade.BarCodeActivity
import com.app.uicomponent.util.ResourceHelper2

/**
 * The member's pay code, as a barcode and a QR code, for the till to take a payment from the balance. A
 * new code comes each time the page shows; tapping the barcode shows it large.
 */
class MemberCodeFragment : BaseFragment() {

    companion object {
        fun newInstance() = MemberCodeFragment()
    }

    private var payCode: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_member_code

    override fun initData() {
        requireView().findViewById<ImageView>(R.id.iv_barcode).setOnClickListener {
            payCode?.let { BarCodeActivity.start(context, it) }
        }
    }

    override fun onResume() {
        super.onResume()
        addSubscription(UserApi.getPayCode().subscribeWith(object : ApiSubscriber<PayQRCode>() {
            override fun onSuccess(t: PayQRCode?) {
                val code = t?.payCode ?: return
                payCode = code
                val view = view ?: return
                view.findViewById<ImageView>(R.id.iv_barcode).setImageBitmap(QrCodeHelper.createBarcodeBitmap(code,
                    ResourceHelper2.getDimensionPixelSize(R.dimen.width_barcode), ResourceHelper2.getDimensionPixelSize(R.dimen.height_barcode)))
                view.findViewById<TextView>(R.id.tv_pay_code).text = code
                val size = ResourceHelper2.getDimensionPixelSize(R.dimen.size_pay_qr_code)
                view.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(QrCodeHelper.createQrBitmap(code, size, size))
            }
        }))
    }
}
