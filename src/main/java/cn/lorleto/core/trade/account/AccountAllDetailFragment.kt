/*
 * Shows the full list of account cost records in a RecyclerView, fed by
 * AccountUsedDetailViewModel. initData wires the adapter to rv_detail and subscribes to the view
 * model's detail list before asking it to load the ALL cost type. Each list the view model
 * publishes then replaces the adapter data and shows either an empty view or a footer.
 */
package cn.lorleto.core.trade.account

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.AccountCostType
import kotlinx.android.synthetic.main.fragment_account_all_detail.*

class AccountAllDetailFragment : BaseFragment() {
    companion object {
        fun create() = AccountAllDetailFragment()
    }

    private lateinit var accountUsedDetailViewModel: AccountUsedDetailViewModel
    private lateinit var accountUsedDetailAdapter: AccountUsedDetailAdapter

    override fun getLayoutId()= R.layout.fragment_account_all_detail

    override fun initData() {
        rv_detail.layoutManager = LinearLayoutManager(context)
        // Starts with null data; rows arrive only through the observer below.
        accountUsedDetailAdapter =
            AccountUsedDetailAdapter(null)
        rv_detail.adapter = accountUsedDetailAdapter
        accountUsedDetailAdapter.bindToRecyclerView(rv_detail)

        accountUsedDetailViewModel = ViewModelProviders.of(this).get(AccountUsedDetailViewModel::class.java)
        accountUsedDetailViewModel.getDetailList().observe(this, androidx.lifecycle.Observer {
            accountUsedDetailAdapter.setNewData(it)
            // A null or empty list shows the shared empty layout; any non-empty list gets a footer
            // built from the month-data string.
            if (it.isNullOrEmpty()) {
                accountUsedDetailAdapter.setEmptyView(R.layout.layout_empty_common)
            } else {
                val footer = createFooterView(getString(R.string.text_a_month_data))
                accountUsedDetailAdapter.setFooterView(footer)
            }
        })

        // Runs after the observer is registered, so the loaded list reaches the adapter through
        // that observer.
        accountUsedDetailViewModel.loadDetail(AccountCostType.ALL)
    }

    override fun refresh() {
    }

    private fun createFooterView(tipText: String): View {
        val view = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false)
        val footText = view.findViewById<TextView>(R.id.bottom_text)
        footText.text = tipText
        return view
    }

}
