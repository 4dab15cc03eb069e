/*
 * Splits the recharge offers passed in the fragment's arguments into two groups: those usable for
 * the chosen amount and those that are not. Each group is shown in its own non-scrolling list, and
 * the user can pick at most one usable offer. initData reads the arguments, fills both groups
 * through initActivitys, builds an adapter for each, restores any offer already flagged as
 * selected, and then hides empty sections through updateLayout. The confirm button sends the
 * picked offer, or null, back to the hosting activity as an OK result and closes it.
 */
package cn.lorleto.core.trade.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.RechargeActivityBody
import app.analytics.AnalyticsReporter
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration

class RechargeSelectActivityFragment : BaseFragment() {

    /**
     * Full offer list read from the arguments; it stays null when there are no arguments or no
     * list was passed.
     */
    private var activityList: ArrayList<RechargeActivityBody>? = null

    /**
     * Recharge amount read from the arguments; while it is 0, initActivitys sorts no offer into
     * either group.
     */
    private var rechargeValue = 0

    /**
     * Becomes true only when a usable offer already carries the selected flag at start-up, and is
     * returned with the result under ARG_INIT_HAD_SELECTED.
     */
    private var hadInitSelected = false

    /**可以使用的优惠项*/
    private var canUseActivityList: ArrayList<RechargeActivityBody>? = ArrayList()

    /**不可以使用的优惠项*/
    private var canNotUseActivityList: ArrayList<RechargeActivityBody>? = ArrayList()

    /**
     * Adapter of the usable group; its selected position, with -1 meaning none, decides which
     * offer the confirm button returns.
     */
    lateinit var activityListAdapter: RechargeSelectActivityAdapter

    lateinit var activityUnuserListAdapter: RechargeSelectActivityAdapter

    /**
     * Appends each offer to exactly one of the two groups and never clears them first.
     */
    private fun initActivitys(money: Int) {
        if (money == 0 || activityList == null || activityList!!.isEmpty()) {
            // 当充值金额为0, 或者优惠活动为空时
            return
        }
        activityList!!.forEach { body ->
            val value = body.rechargeValue
            // A null amount makes the offer unusable; otherwise the amount is cut to a whole
            // number before comparing, so 100.5 matches a money value of 100.
            if (value == null || value.toDouble().toInt() != money) {
                //当需要的充值金额和活动所需要的金额不一致时
                canNotUseActivityList!!.add(body)
            } else {
                // A member-day offer whose amount matches is still unusable unless isMemberDay is
                // also true.
                if (body.isMemberDays) {
                    if (!body.isMemberDay) {
                        canNotUseActivityList!!.add(body)
                    } else {
                        canUseActivityList!!.add(body)
                    }
                } else {
                    canUseActivityList!!.add(body)
                }
            }
        }
    }

    /**
     * When both groups are empty, the labels, tip and confirm button disappear and an empty view
     * is shown; otherwise only the title and list of an empty group are hidden.
     */
    private fun updateLayout() {
        if (canUseActivityList!!.isEmpty() && canNotUseActivityList!!.isEmpty()) {
            // 可用优惠活动列表为空 与 不可用优惠活动列表也为空时
            requireView().findViewById<TextView>(R.id.recharge_select_activity_select_label).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.select_activity_unselect_label).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.recharge_select_activity_tip).visibility = View.GONE
            // The empty view goes on the usable adapter, whose RecyclerView stays visible in this
            // case.
            activityListAdapter.setEmptyView(R.layout.layout_empty_select_activity)
            requireView().findViewById<Button>(R.id.recharge_select_activity_btn_confirm).visibility =
                    View.GONE // 确认使用优惠按钮 去掉
            return
        }
        if (canUseActivityList!!.isEmpty()) {
            // 可用优惠活动列表为空
            requireView().findViewById<TextView>(R.id.recharge_select_activity_select_label).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_select_activity).visibility = View.GONE
        }
        if (canNotUseActivityList!!.isEmpty()) {
            requireView().findViewById<TextView>(R.id.select_activity_unselect_label).visibility = View.GONE // 不可用优惠活动标题 去掉
            requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge_select_activity_list
    }

    /**
     * Order matters: the groups must be filled before the adapters are built on them, and
     * activityListAdapter must exist before updateLayout may use it.
     */
    override fun initData() {
        if (arguments != null) {
            rechargeValue = arguments!!.getInt(ARG_RECHARGE_VALUE)
            activityList = arguments!!.getParcelableArrayList(ARG_ACTIVITY_LIST)
        }
        initActivitys(rechargeValue)

        // Vertical scrolling is turned off on this list's layout manager.
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // This check keeps the divider from being added a second time when initData runs again on
        // the same view.
        if (requireView().findViewById<RecyclerView>(R.id.rv_select_activity).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_select_activity).addItemDecoration(SimpleDividerDecoration(requireContext()))
        }
        activityListAdapter = RechargeSelectActivityAdapter(rechargeValue, canUseActivityList)
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity).adapter = activityListAdapter
        activityListAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_select_activity))
        // The rule icon opens the rule dialog for that usable offer. The select control toggles
        // the selection, so tapping the row that is already selected clears it back to -1.
        activityListAdapter.setOnItemChildClickListener { _, view, position ->
            if (view?.id == R.id.iv_activity_rule) { // 查看活动规则
                if (canUseActivityList != null && !canUseActivityList!!.isEmpty()) {
                    ActivityRuleDialog().bindActivity(canUseActivityList!![position]).showDialog(fragmentManager!!)
                }
            } else if (view?.id == R.id.ct_activity_select) {  // 选择优惠
                if (activityListAdapter.getSelectedPosition() != position) {
                    activityListAdapter.setSelectedPosition(position)
                } else {
                    activityListAdapter.setSelectedPosition(-1)
                }
            }
        }
        // A tap on the row itself toggles the selection in the same way as the select control.
        activityListAdapter.setOnItemClickListener { _, _, position ->
            if (activityListAdapter.getSelectedPosition() != position) {
                activityListAdapter.setSelectedPosition(position)
            } else {
                activityListAdapter.setSelectedPosition(-1)
            }
        }

        // Starts with nothing selected, then restores the first usable offer whose selected flag
        // is set; for example, flags false, true, true select index 1.
        activityListAdapter.setSelectedPosition(-1)
        canUseActivityList?.let { list ->
            for ((index, rechargeActivityBody) in list.withIndex()) {
                if (rechargeActivityBody.selected) {
                    hadInitSelected = true
                    activityListAdapter.setSelectedPosition(index)
                    break
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        if (requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).addItemDecoration(SimpleDividerDecoration(requireContext()))
        }
        activityUnuserListAdapter = RechargeSelectActivityAdapter(rechargeValue, canNotUseActivityList)
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).adapter = activityUnuserListAdapter
        activityUnuserListAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse))
        // Any child click in the unusable group reports an analytics event and opens that offer's
        // rules. This list gets no item-click handler, and its selection is reset to -1 below.
        activityUnuserListAdapter.setOnItemChildClickListener { _, _, position ->
            if (canNotUseActivityList != null && !canNotUseActivityList!!.isEmpty()) {

                AnalyticsReporter.reportEvent(context, "RECHARGE_OFFER_ACTIVITY_DETAIL")

                ActivityRuleDialog().bindActivity(canNotUseActivityList!![position]).showDialog(fragmentManager!!)
            }
        }
        activityUnuserListAdapter.setSelectedPosition(-1)
        updateLayout()
        // The result always carries select_from_page 2, the chosen usable offer (or null when
        // nothing is selected) and the initial-selection flag.
        requireView().findViewById<Button>(R.id.recharge_select_activity_btn_confirm).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                val returnIntent = Intent()
                var activity: RechargeActivityBody? = null
                // The offer is looked up and the confirm event reported only when a usable row is
                // selected.
                if (activityListAdapter.getSelectedPosition() >= 0) {
                    if (canUseActivityList != null) {
                        activity = canUseActivityList!![activityListAdapter.getSelectedPosition()]
                    }

                    val eventMaps: MutableMap<String, String> = HashMap()
                    if (activity!!.isMemberDays){
                        eventMaps["couponNo"] = activity.chargeActivityNo!!
                    }
                    AnalyticsReporter.reportEvent(context, "RECHARGE_OFFER_CONFIRM")
                }
                returnIntent.putExtra("select_from_page", 2)
                returnIntent.putExtra("activity", activity)
                returnIntent.putExtra(ARG_INIT_HAD_SELECTED, hadInitSelected)
                requireActivity().setResult(Activity.RESULT_OK, returnIntent)
                requireActivity().finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val ARG_RECHARGE_VALUE = "recharge_value"
        const val ARG_ACTIVITY_LIST = "activity"
        const val ARG_INIT_HAD_SELECTED = "init_had_selectd_activity"

        /**
         * Packs the amount and the offer list under the same keys that initData reads back, so
         * this is the way the fragment receives its input.
         */
        fun newInstance(
                rechargeValue: Int, activityList: ArrayList<RechargeActivityBody>?
        ): RechargeSelectActivityFragment {
            val fragment = RechargeSelectActivityFragment()
            val args = Bundle()
            args.putInt(ARG_RECHARGE_VALUE, rechargeValue)
            args.putParcelableArrayList(ARG_ACTIVITY_LIST, activityList)
            fragment.arguments = args
            return fragment
        }
    }
}
