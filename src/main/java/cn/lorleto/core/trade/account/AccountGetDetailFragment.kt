/*
 * Shows the account's incoming (AccountCostType.IN) entries in a vertical list. initData wires the
 * rv_detail RecyclerView to an AccountUsedDetailAdapter, gets an AccountUsedDetailViewModel scoped
 * to this fragment, observes its detail list and then asks it to load IN entries. Each emitted
 * list goes through updateList, which replaces the adapter data and adds either a footer tip or an
 * empty-state layout.
 */
package cn.lorleto.core.trade.account

import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.AccountCostType
import cn.lorleto.core.data.AccountUsedDetail

class AccountGetDetailFragment : BaseFragment() {
    companion object {
        fun create(): AccountGetDetailFragment {
            return AccountGetDetailFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_get_detail
    }

    private lateinit var accountUsedDetailViewModel: AccountUsedDetailViewModel
    private lateinit var accountUsedDetailAdapter: AccountUsedDetailAdapter

    // 创建列表底部的提示布局
    private fun createFooterView(tipText: String): View {
        val footerView = layoutInflater.inflate(R.layout.layout_common_no_data_list_footer, null, false);
        footerView.findViewById<TextView>(R.id.bottom_text).text = tipText
        return footerView
    }

    /**
     * Null and empty lists are treated alike and both get layout_empty_common instead of a footer;
     * a list with one or more entries gets the text_a_month_data footer.
     */
    private fun updateList(list: List<AccountUsedDetail>?) {
        accountUsedDetailAdapter.setNewData(list)
        if (list != null && !list.isEmpty()) {
            val text = getString(R.string.text_a_month_data)
            accountUsedDetailAdapter.setFooterView(createFooterView(text))
        } else {
            accountUsedDetailAdapter.setEmptyView(R.layout.layout_empty_common)
        }
    }

    override fun refresh() {

    }

    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.rv_detail).layoutManager = LinearLayoutManager(context)
        accountUsedDetailAdapter = AccountUsedDetailAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.rv_detail).adapter = accountUsedDetailAdapter
        accountUsedDetailAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_detail))
        accountUsedDetailViewModel = ViewModelProviders.of(this).get(AccountUsedDetailViewModel::class.java)
        // The observer is attached before loadDetailList so the list it publishes reaches
        // updateList.
        accountUsedDetailViewModel.getDetailList().observe(this) {
            updateList(it)
        }
        accountUsedDetailViewModel.loadDetailList(AccountCostType.IN)
    }
}
