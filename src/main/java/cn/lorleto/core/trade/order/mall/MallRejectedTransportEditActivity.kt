/*
 * Takes the courier and waybill number for goods sent back on an after-sale application, and sends
 * them with the application id from the intent. A tap on the courier row opens
 * TransportCompanyDialog with the app's courier list, with the current choice checked. The dialog
 * answers through onTransportSelected, which fills company. Submitting needs a courier first and a
 * non-blank number second. On success a RejectedChangedEvent is posted, RESULT_OK is set and the
 * screen closes.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.TransportCompany
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.trade.widget.TransportCompanyDialog
import org.greenrobot.eventbus.EventBus

/**
 * Entering the courier and waybill of goods sent back for an approved return or exchange. Sent, the
 * application moves on and its detail is told to load again.
 */
class MallRejectedTransportEditActivity : BaseActivity(), OnSelectTransportListener {

    /**
     * The courier value sent to the server. It stays empty until one is chosen, then holds the
     * "name|code" from the dialog or, when that is empty, the bare name.
     */
    private var company = ""

    override fun getLayoutId(): Int = R.layout.activity_mall_rejected_transport_edit

    override fun initView() {
        initTitleBar(getString(R.string.mall_rejected_button_transport), true)
        findViewById<View>(R.id.layout_transport_company).setOnClickListener {
            // An entry is checked when company equals it or begins with it followed by a bar. For
            // example, company "A|a" checks the entry "A".
            val companies = resources.getStringArray(R.array.mall_transport_companies)
                .map { TransportCompany(it, company.startsWith("$it|") || company == it) }
            val dialog = TransportCompanyDialog.newInstance(ArrayList(companies))
            dialog.setOnSelectTransportListener(this)
            dialog.showFragment(supportFragmentManager)
        }
        findViewById<View>(R.id.btn_transport_submit).setOnClickListener { submit() }
    }

    override fun onTransportSelected(name: String, company: String) {
        // A courier without a code is sent under its name, so company is never empty once one is
        // picked.
        this.company = company.ifEmpty { name }
        findViewById<TextView>(R.id.tv_transport_company).text = name
    }

    private fun submit() {
        // The courier is checked before the number, so a member missing both sees only the courier
        // tip.
        if (company.isEmpty()) return ToastUtils.showStringRes(R.string.mall_transport_choose_company)
        val sn = findViewById<EditText>(R.id.et_transport_sn).text.toString().trim()
        if (sn.isEmpty()) return ToastUtils.showStringRes(R.string.mall_transport_input_sn)
        // An intent without the id gives 0.
        val applyId = intent.getIntExtra(KEY_APPLY_ID, 0)
        addDisposable(UserApi.submitMallRejectDelivery(applyId, company, sn)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<MallOrderRejected>() {
                override fun onSuccess(t: MallOrderRejected?) {
                    // RejectedMallOrderFragment reloads its list from the first page on this
                    // event.
                    EventBus.getDefault().post(RejectedChangedEvent(applyId))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }))
    }

    companion object {
        private const val KEY_APPLY_TYPE = "apply_type"
        private const val KEY_APPLY_ID = "apply_id"

        /** From a screen, its answer comes under MallRejectedSubmitActivity.REQUEST_CODE, which the detail reloads on. */
        fun launch(context: Context?, applyType: Int, applyId: Int) {
            context ?: return
            val intent = Intent(context, MallRejectedTransportEditActivity::class.java)
                .putExtra(KEY_APPLY_TYPE, applyType).putExtra(KEY_APPLY_ID, applyId)
            // Only an activity can receive the result; any other context starts the screen without
            // one.
            if (context is Activity) context.startActivityForResult(intent, MallRejectedSubmitActivity.REQUEST_CODE)
            else context.startActivity(intent)
        }
    }
}
