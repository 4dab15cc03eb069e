/*
 * Lists invite records of one reward state: Complete here, and InComplete in RewardWillFragment
 * through the open status property. initData binds the adapter, observes InviteRecordViewModel and
 * asks it for that state's records; each post replaces the rows. The rules link and the QR-code
 * button both call getInviteQRCode and show one of two fields of the same reply in a dialog.
 */
package cn.lorleto.core.setting.invite

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.InviteQRCode
import cn.lorleto.core.data.RewardState
import cn.lorleto.core.data.api.UserApi

/**
 * The invited friends whose reward is settled: rewarded, over the limit or not qualified. The invite's
 * rules and its QR code open from the bottom of the page.
 */
open class RewardGivenFragment : BaseFragment() {

    /**
     * Read in initData when the records are requested, so a subclass changes the list just by
     * overriding it.
     */
    protected open val status: Int = RewardState.Complete.state

    protected val recordAdapter = InviteRecordAdapter(null)

    override fun getLayoutId(): Int = R.layout.fragment_invite_reward

    override fun initData() {
        val rvReward = requireView().findViewById<RecyclerView>(R.id.rv_reward)
        rvReward.layoutManager = LinearLayoutManager(context)
        recordAdapter.bindToRecyclerView(rvReward)
        val viewModel = ViewModelProviders.of(this).get(InviteRecordViewModel::class.java)
        viewModel.inviteRecordListLiveData.observe(viewLifecycleOwner) {
            // Set inside the observer, so the empty layout is in place only from the first post
            // on.
            recordAdapter.setEmptyView(R.layout.layout_empty_common)
            recordAdapter.setNewData(it)
        }
        viewModel.getRewardRecordList(status)
        requireView().findViewById<View>(R.id.txv_invite_rule).setOnClickListener { showInvite(true) }
        requireView().findViewById<View>(R.id.btn_invite_qrcode).setOnClickListener { showInvite(false) }
    }

    /** The rules, or the QR code, as the server gives them. */
    private fun showInvite(rules: Boolean) {
        addSubscription(UserApi.getInviteQRCode().compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber2<InviteQRCode>() {
                override fun onSuccess(t: InviteQRCode?) {
                    // A null reply shows nothing; null rules or a null code become empty strings.
                    t ?: return
                    if (rules) InviteRuleDialog().setActivityRules(t.activityRules.orEmpty()).showFragment(childFragmentManager)
                    else InviteQrcodeDialog().setQrCode(t.qrCode.orEmpty()).showFragment(childFragmentManager)
                }
            }))
    }

    companion object {
        fun newInstance(): RewardGivenFragment = RewardGivenFragment()
    }
}
