/*
 * Keeps the application being composed in its fields: the type, order id and goods from the
 * intent, the reason picked in RejectedReasonDialog, and the URLs of uploaded proof pictures. On
 * opening it asks UserApi for the refund these goods would give and shows it with any points.
 * Proof pictures are uploaded as soon as they are taken or picked, and only the URLs the server
 * returns are kept and sent. Submitting needs a reason. On success it posts a
 * RejectedChangedEvent, opens the new application's detail and returns RESULT_OK to a caller that
 * launched it for a result.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.data.OrderMallRejectedType
import cn.lorleto.core.data.RejectProofResult
import cn.lorleto.core.data.RejectedReason
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.trade.widget.RejectedReasonDialog
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Completing and sending an after-sale application: the goods and counts applied for, the service,
 * the refund they would give, a reason, a description and proof pictures. Sent, the new application's
 * detail opens. An application's "modify" opens this page too, with the goods it held.
 */
class MallRejectedSubmitActivity : BaseActivity(), ReasonListener {

    /**
     * Defaults to a refund when the intent carries no type.
     */
    private var applyType = OrderMallRejectedType.REFUND.type
    private var orderId = 0
    /**
     * Assigned in initView before anything reads it. The same list backs the goods adapter and is
     * sent with both the refund query and the submission.
     */
    private lateinit var goods: ArrayList<MallRejectedGoods>
    /**
     * Empty until a reason is picked, which submit checks before sending.
     */
    private var reason = ""
    /**
     * Holds only URLs the server returned for uploads. A deleted picture leaves this list and the
     * layout together.
     */
    private val proofs = ArrayList<String>()
    /**
     * Created with the page and reused for every proof request. Camera pictures are read from
     * under its PROOF_IMAGE_PATH.
     */
    private val proofDialog = ProofImageDialog.newInstance()

    override fun getLayoutId(): Int = R.layout.activity_mall_rejected_submit

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_rejected_apply), true)
        applyType = intent.getIntExtra(KEY_APPLY_TYPE, applyType)
        orderId = intent.getIntExtra(KEY_ORDER_ID, 0)
        goods = intent.getParcelableArrayListExtra(KEY_GOODS) ?: ArrayList()
        findViewById<TextView>(R.id.tv_submit_type).text = OrderMallRejectedType.typeOf(applyType).typeDesc
        val list = findViewById<RecyclerView>(R.id.rv_submit_goods)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = MallRejectedGoodsAdapter(goods, true)
        findViewById<View>(R.id.layout_submit_reason).setOnClickListener { chooseReason() }
        findViewById<View>(R.id.btn_add_proof).setOnClickListener { proofDialog.showFragment(supportFragmentManager) }
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
        addDisposable(UserApi.getMallRejectedSubmitInfo(orderId, applyType, goods)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<MallOrderRejected>() {
                override fun onSuccess(t: MallOrderRejected?) {
                    t ?: return
                    var refund = getString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(t.orderActualReturn))
                    // Points are appended only when positive. Example: 30 points add "+30" and the
                    // points label after the money text, while 0 adds nothing.
                    if (t.orderUserScore > 0) refund += "+" + t.orderUserScore + getString(R.string.point_text_label)
                    findViewById<TextView>(R.id.tv_submit_refund).text = refund
                }
            }))
    }

    private fun chooseReason() {
        addDisposable(UserApi.getMallRejectedReason().subscribeWith(object : ApiSubscriber2<MutableList<RejectedReason>>() {
            override fun onSuccess(t: MutableList<RejectedReason>?) {
                // Each reason is copied with selected true only when it equals the current one, so
                // the dialog opens with the last choice marked. A null answer opens no dialog.
                val reasons = ArrayList((t ?: return).map { it.copy(selected = it.reason == reason) })
                val dialog = RejectedReasonDialog.newInstance(reasons)
                dialog.setOnSelectReasonListener(this@MallRejectedSubmitActivity)
                dialog.showFragment(supportFragmentManager)
            }
        }))
    }

    override fun onReasonSelected(reason: String) {
        this.reason = reason
        findViewById<TextView>(R.id.tv_submit_reason).text = reason
    }

    /** A proof picture from the camera (2) or the gallery (3) is uploaded, then shown; a tap deletes it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // A result that is not OK, a request code other than 2 or 3, or a gallery pick without a
        // readable stream all end here with no upload.
        val file = when (requestCode) {
            // A camera picture is always read from the same file name under the dialog's path.
            2 -> File(proofDialog.PROOF_IMAGE_PATH + "proofImage.jpg")
            // A gallery picture is copied into the cache first, since the upload takes a File.
            3 -> data?.data?.let { copyToCache(it) }
            else -> null
        } ?: return
        addDisposable(UserApi.uploadMallRejectedProofPic(file, orderId)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<RejectProofResult>() {
                override fun onSuccess(t: RejectProofResult?) {
                    // A missing URL shows nothing, so a picture appears only after the server has
                    // stored it.
                    showProof(t?.url ?: return)
                }
            }))
    }

    private fun copyToCache(uri: Uri): File? {
        // The timestamp in the name keeps copies from successive picks apart.
        val file = File(cacheDir, "proof_${System.currentTimeMillis()}.jpg")
        // When the resolver gives no stream, nothing is written and null is returned. Both streams
        // are closed by use either way.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file
    }

    private fun showProof(url: String) {
        proofs.add(url)
        val layout = findViewById<LinearLayout>(R.id.layout_proof)
        val image = layoutInflater.inflate(R.layout.item_proof_image, layout, false) as ImageView
        ImageLoader.loadImage(image, url)
        image.setOnClickListener {
            // Deleting waits for the server. Only on success does the URL leave proofs and the
            // picture leave the layout.
            addDisposable(UserApi.deleteMallRejectedProofPic(url).subscribeWith(object : ApiSubscriber2<Boolean>() {
                override fun onSuccess(t: Boolean?) {
                    proofs.remove(url)
                    layout.removeView(image)
                }
            }))
        }
        // Inserted before the layout's last child, so that child stays at the end as pictures are
        // added.
        layout.addView(image, layout.childCount - 1)
    }

    private fun submit() {
        // No request is sent without a reason; the description may be empty.
        if (reason.isEmpty()) return ToastUtils.showStringRes(R.string.mall_rejected_choose_reason)
        val description = findViewById<EditText>(R.id.et_submit_description).text.toString().trim()
        addDisposable(UserApi.submitMallRejectInfo(orderId, applyType, goods, reason, description, proofs)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<MallOrderRejected>() {
                override fun onSuccess(t: MallOrderRejected?) {
                    t ?: return
                    EventBus.getDefault().post(RejectedChangedEvent(t.id))
                    MallRejectedDetailActivity.launch(this@MallRejectedSubmitActivity, t)
                    // RESULT_OK makes MallRejectedApplyActivity finish too, so neither form stays
                    // under the new detail page.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }))
    }

    companion object {
        private const val KEY_APPLY_TYPE = "apply_type"
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_GOODS = "goods"
        /**
         * MallRejectedApplyActivity checks results against this code.
         */
        const val REQUEST_CODE = 1000

        /** goods: each with the count applied for as its hadApplyCount. From a screen, its answer comes under REQUEST_CODE. */
        fun launch(context: Context?, applyType: Int, orderId: Int, goods: ArrayList<MallRejectedGoods>) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, MallRejectedSubmitActivity::class.java).putExtra(KEY_APPLY_TYPE, applyType)
                .putExtra(KEY_ORDER_ID, orderId).putParcelableArrayListExtra(KEY_GOODS, goods)
            // Only an Activity can receive a result, so any other context just starts the page and
            // gets no answer.
            if (context is Activity) context.startActivityForResult(intent, REQUEST_CODE) else context.startActivity(intent)
        }
    }
}
