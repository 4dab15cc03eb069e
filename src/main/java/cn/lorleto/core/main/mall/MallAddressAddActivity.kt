/*
 * Fills the form from the MallOrderAddress in the intent, if there is one. One tag from the
 * mall_address_tags array can be selected. On save, a new MallOrderAddress is built from the
 * trimmed fields and sent with UserApi.updateMallAddress. The old address's id goes along with it,
 * so an edit carries its id and a new address carries null. On success, the id from the server
 * goes back to the caller under address_id and the page closes; callers open the page through
 * start to receive that result.
 */
package cn.lorleto.core.main.mall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MallAddressTag
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.api.UserApi

/**
 * A delivery address, new or being edited: the receiver, the place, one tag at most and whether it is
 * the default. Saved, it answers RESULT_OK with its id.
 */
class MallAddressAddActivity : BaseActivity() {

    /**
     * Null means a new address; it is set once, from the intent, in initView.
     */
    private var address: MallOrderAddress? = null
    private lateinit var tagAdapter: AddressTagAdapter

    override fun getLayoutId(): Int = R.layout.activity_mall_address_add

    override fun initView() {
        address = intent.getParcelableExtra(KEY_ADDRESS)
        initTitleBar(getString(if (address == null) R.string.title_mall_address_add else R.string.title_mall_address_edit), true)
        address?.let {
            text(R.id.et_address_name, it.name)
            text(R.id.et_address_phone, it.phoneNumber)
            text(R.id.et_address_province, it.province)
            text(R.id.et_address_city, it.city)
            text(R.id.et_address_region, it.region)
            text(R.id.et_address_detail, it.detailAddress)
            // defaultStatus 1 ticks the default box; any other value leaves it unticked.
            findViewById<CheckBox>(R.id.cb_address_default).isChecked = it.defaultStatus == 1
        }
        // A tag starts selected only if its text equals the address's tag, so a new address, or a
        // tag not in the array, starts with none selected.
        val tags = resources.getStringArray(R.array.mall_address_tags).map { MallAddressTag(it, it == address?.tag) }
        tagAdapter = AddressTagAdapter(tags)
        val tagList = findViewById<RecyclerView>(R.id.rv_address_tag)
        tagList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        tagList.adapter = tagAdapter
        tagAdapter.setOnItemClickListener { _, _, position ->
            tags.forEachIndexed { i, tag -> tag.selected = i == position && !tag.selected }
            tagAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.btn_address_save).setOnClickListener { save() }
    }

    private fun text(id: Int, value: String?) = findViewById<EditText>(id).setText(value)

    /**
     * The text is trimmed, so a field holding only spaces is sent as an empty string.
     */
    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun save() {
        // The tagView of the first selected tag is sent, or an empty string if none is selected.
        // The default checkbox maps back to defaultStatus 1 or 0.
        val saved = MallOrderAddress(address?.id, text(R.id.et_address_name), text(R.id.et_address_phone), text(R.id.et_address_province),
            text(R.id.et_address_city), text(R.id.et_address_region), text(R.id.et_address_detail),
            tagAdapter.data.firstOrNull { it.selected }?.tagView ?: "",
            if (findViewById<CheckBox>(R.id.cb_address_default).isChecked) 1 else 0)
        addDisposable(UserApi.updateMallAddress(saved).subscribeWith(object : ApiSubscriber2<Int>() {
            override fun onSuccess(t: Int?) {
                // A null id from the server goes back as 0.
                setResult(Activity.RESULT_OK, Intent().putExtra(KEY_ADDRESS_ID, t ?: 0))
                finish()
            }
        }))
    }

    companion object {
        private const val KEY_ADDRESS = "address"
        private const val KEY_ADDRESS_ID = "address_id"
        const val REQUEST_CODE = 1007

        /** A new address, or this one to edit; the answer comes under REQUEST_CODE. */
        fun start(activity: Activity, address: MallOrderAddress? = null) {
            // With a null address the extra reads back as null, so initView treats the page as a
            // new address.
            activity.startActivityForResult(Intent(activity, MallAddressAddActivity::class.java).putExtra(KEY_ADDRESS, address),
                REQUEST_CODE)
        }
    }
}
