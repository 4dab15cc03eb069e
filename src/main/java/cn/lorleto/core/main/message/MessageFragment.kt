/*
 * Shows one tab per message provider and the records of the selected provider. Becoming visible
 * while logged in loads the provider list. showProviders rebuilds the tabs, settles providerId and
 * requests that provider's records. The records observer fills the list, drops the selected tab's
 * count and asks for the unread count, which is then posted as a MessageUpdateEvent. A tab click
 * changes providerId and reloads the whole provider list, so the same chain runs again.
 */
package cn.lorleto.core.main.message

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.Message
import cn.lorleto.core.data.MessageRecord
import cn.lorleto.core.manager.UserManager2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.MultiItemAdapter
import org.greenrobot.eventbus.EventBus

/**
 * The message tab: one tab per kind of message (its provider) with its unread count, and the
 * messages of the chosen kind, which are read once shown.
 */
class MessageFragment : BaseFragment(), ItemClickListener {

    private lateinit var viewModel: MessageViewModel
    private val adapter = MultiItemAdapter<MessageItem, BaseViewHolder>(null)
    /**
     * Null until the first provider list arrives; it outlives reloads, so the chosen provider
     * stays selected while it is still listed.
     */
    private var providerId: Int? = null
    // The chosen kind's tab and its name: shown without a count once its messages are read.
    private var selectedTab: Pair<TextView, String?>? = null

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun initData() {
        viewModel = ViewModelProvider(this).get(MessageViewModel::class.java)
        adapter.addItemProvider(MessageRecordItem.TYPE_RECORD, NotificationItemBinder(this))
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_message)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        viewModel.messageListLiveData.observe(viewLifecycleOwner, Observer { showProviders(it) })
        viewModel.messageRecordsLiveData.observe(viewLifecycleOwner, Observer { records ->
            adapter.setNewData(records?.map { MessageRecordItem(it) })
            if (records != null) selectedTab?.let { it.first.text = it.second }
            showEmpty(if (records.isNullOrEmpty()) getString(R.string.message_empty) else null)
            // The shown messages are read now: the counts change.
            viewModel.loadMessageCount()
        })
        viewModel.messageCountLiveData.observe(viewLifecycleOwner, Observer {
            // isPush false means the badge shows this count as given and does not fetch it again.
            EventBus.getDefault().post(MessageUpdateEvent(false, it))
        })
    }

    override fun dispatchVisible() {
        super.dispatchVisible()
        if (UserManager2.getInstance().isLoggedIn()) {
            viewModel.loadMessageList()
        } else {
            // When logged out, the list and the tabs are cleared and the empty text asks for
            // login; showProviders(null) returns before any records are requested.
            adapter.setNewData(null)
            showProviders(null)
            showEmpty(getString(R.string.message_login_first))
        }
    }

    private fun showEmpty(text: String?) {
        val empty = requireView().findViewById<TextView>(R.id.txv_message_empty)
        empty.text = text
        empty.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun showProviders(providers: List<Message>?) {
        val layout = requireView().findViewById<LinearLayout>(R.id.layout_message_providers)
        // The tabs are rebuilt on every list, so old ones must go first.
        layout.removeAllViews()
        if (providers.isNullOrEmpty()) return
        // Keeps the current provider while the new list still has it, and otherwise falls back to
        // the first. With ids [5, 7] and providerId null it becomes 5; a later list [7, 9] turns 5
        // into 7.
        if (providers.none { it.providerId == providerId }) providerId = providers[0].providerId
        for (provider in providers) {
            val tab = layoutInflater.inflate(R.layout.item_message_provider, layout, false) as TextView
            tab.text = if (provider.unreadCount > 0) getString(R.string.format_message_provider, provider.providerName,
                provider.unreadCount) else provider.providerName
            tab.isSelected = provider.providerId == providerId
            // Remembered so the records observer can strip this tab's count once its records
            // arrive.
            if (tab.isSelected) selectedTab = tab to provider.providerName
            tab.setOnClickListener {
                providerId = provider.providerId
                // Reloads the provider list instead of the records alone, so the tabs are rebuilt
                // with the new selection and showProviders then requests its records.
                viewModel.loadMessageList()
            }
            layout.addView(tab)
        }
        // providerId was taken from this non-empty list just above.
        viewModel.loadMessageRecords(providerId!!)
    }

    override fun onNotificationClick(detailUrl: String?, inValidActivity: Boolean, record: MessageRecord,
                                     fromBanner: Boolean, isQuestion: Boolean) {
        // An ended activity only shows a toast, even when it has a link. Otherwise a non-empty
        // link opens with the record's title, and a null or empty one does nothing.
        when {
            inValidActivity -> ToastUtils.showShort(getString(R.string.btn_activity_invalid))
            !detailUrl.isNullOrEmpty() -> AppLinkRouter.openWebUrl(context, detailUrl, record.getMessageRecordContentTitle())
        }
    }

    companion object {
        fun create(): BaseFragment = MessageFragment()
    }
}
