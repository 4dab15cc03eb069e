/*
 * Lists the member's addresses from MallAddressViewModel and reloads them after each add, edit or
 * delete. callingActivity decides the mode. When the page is opened with start(context), tapping a
 * row does nothing. When it is opened for a result with an address, a tapped row is returned under
 * address with RESULT_OK. The selected field follows the passed address by id across every reload.
 * Going back therefore returns the refreshed copy, or null once that address is gone, under
 * select_back with RESULT_CANCELED.
 */
package cn.lorleto.core.main.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder
import cn.lorleto.core.data.MallOrderAddress
import cn.lorleto.core.data.api.UserApi

/**
 * The member's delivery addresses, the default one first: added, edited, deleted. Opened by an order
 * being confirmed, a tapped address is the order's; going back hands on the order's address as it now
 * stands (none once deleted).
 */
class MallAddressManagerActivity : BaseActivity() {

    private lateinit var addressViewModel: MallAddressViewModel
    private val addressAdapter = MallAddressAdapter(null)
    /**
     * The address the caller passed in. Each list load replaces it with the loaded address that
     * has the same id.
     */
    private var selected: MallOrderAddress? = null

    override fun getLayoutId(): Int = R.layout.activity_mall_address_manager

    override fun initView() {
        initTitleBar(getString(R.string.title_mall_address), true)
        selected = intent.getParcelableExtra(KEY_ADDRESS)
        val list = findViewById<RecyclerView>(R.id.rv_address)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = addressAdapter
        // One child-click handler serves the row, the edit icon and the delete button, and tells
        // them apart by view id.
        addressAdapter.setOnItemChildClickListener { _, view, position ->
            val address = addressAdapter.data[position]
            when (view.id) {
                // callingActivity is null when the page was opened with startActivity, so a row
                // tap picks an address only when a result was asked for.
                R.id.item_address_root -> if (callingActivity != null) {
                    setResult(Activity.RESULT_OK, Intent().putExtra(KEY_ADDRESS, address))
                    finish()
                }
                // A saved edit answers under MallAddressAddActivity.REQUEST_CODE and is handled in
                // onActivityResult.
                R.id.iv_mall_order_edit_address -> MallAddressAddActivity.start(this, address)
                R.id.btn_delete_address -> confirmDelete(address)
            }
        }
        findViewById<View>(R.id.btn_address_add).setOnClickListener { MallAddressAddActivity.start(this) }
        addressViewModel = ViewModelProviders.of(this).get(MallAddressViewModel::class.java)
        addressViewModel.addressListLiveData.observe(this, Observer { addresses ->
            addressAdapter.setNewData(addresses ?: emptyList())
            // The empty text shows for both a null list and an empty one.
            findViewById<View>(R.id.tv_address_empty).visibility = if (addresses.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Matching is by id, so a deleted address sets selected to null. While selected is
            // already null, the first address whose id is null is taken.
            selected = addresses?.firstOrNull { it.id == selected?.id }
        })
        // The first load passes true; reloads after a change pass false.
        addressViewModel.getAddressList(true, this)
    }

    private fun confirmDelete(address: MallOrderAddress) {
        CommonDialogBuilder()
            .setContent(getString(R.string.mall_address_delete_content))
            .setCancelButton(getString(R.string.cancel), null)
            .setConfirmButton(getString(R.string.confirm), View.OnClickListener {
                // A null id is sent as 0; on success the list loads again.
                addDisposable(UserApi.deleteMallAddress(address.id ?: 0).subscribeWith(object : ApiSubscriber2<Int>() {
                    override fun onSuccess(t: Int?) = addressViewModel.getAddressList(false, this@MallAddressManagerActivity)
                }))
            })
            .showFragment(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved add or edit reloads the list; a cancelled one leaves it as it is.
        if (requestCode == MallAddressAddActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            addressViewModel.getAddressList(false, this)
        }
    }

    override fun onBackPressed() {
        // The result is set before super, which finishes the activity. The caller thus gets the
        // refreshed selection even when no row was tapped.
        if (callingActivity != null) setResult(Activity.RESULT_CANCELED, Intent().putExtra("select_back", selected))
        super.onBackPressed()
    }

    companion object {
        private const val KEY_ADDRESS = "address"
        /**
         * Callers match this code to read either the tapped address or the back result.
         */
        const val REQUEST_CODE = 1005

        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, MallAddressManagerActivity::class.java))
        }

        /** To pick an order's address: the answer comes under REQUEST_CODE. */
        fun start(activity: Activity, address: MallOrderAddress) {
            activity.startActivityForResult(Intent(activity, MallAddressManagerActivity::class.java)
                .putExtra(KEY_ADDRESS, address), REQUEST_CODE)
        }
    }
}
