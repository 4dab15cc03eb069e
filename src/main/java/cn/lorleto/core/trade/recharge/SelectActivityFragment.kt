/*
 * Lets the user pick at most one recharge offer from the lists passed in through fragment
 * arguments, and hands the choice back to the hosting activity. Offers in the first list can be
 * chosen; offers in the second list can only have their rules opened. initData reads the arguments
 * and copies them into working lists. It then builds an adapter for each list, restores a
 * pre-selected offer, and wires the "select none" toggle and the confirm button. Every handler
 * keeps three things in step: the usable adapter's selectedPosition, the none toggle, and the
 * confirm button, which is enabled when an offer is selected or "none" is checked.
 */
package cn.lorleto.core.trade.recharge

import app.analytics.AnalyticsReporter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.data.RechargeActivityNewBody
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration

class SelectActivityFragment : BaseFragment() {

    /**
     * Both adapters are created in initData, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var validActivityListAdapter: RechargeActivityAdapter
    lateinit var invalidActivityListAdapter: RechargeActivityAdapter

    /**
     * Raw lists read from the arguments; each stays null when the arguments carry no list.
     */
    private var validActivityList: ArrayList<RechargeActivityNewBody>? = null
    private var invalidActivityList: ArrayList<RechargeActivityNewBody>? = null
    /**
     * Set only when an incoming usable offer has its selected flag. It is returned with the result
     * and stops the default "none" check from being applied.
     */
    private var hadInitSelected: Boolean = false
    /**
     * Working copies handed to the adapters. They start empty and non-null, so each adapter gets a
     * list even when the arguments held null.
     */
    private var canUseActivityList: ArrayList<RechargeActivityNewBody>? = arrayListOf()
    private var canNotUseActivityList: ArrayList<RechargeActivityNewBody>? = arrayListOf()

    /**
     * Replaced by the argument value in initData. If the bundle exists but lacks the key, getInt
     * yields 0.
     */
    private var selectPageId = SelectDiscountActivity.getActivityPageId()

    companion object {
        const val KEY_SELECT_PAGE_ID = "select_page_id"
        const val KEY_VALID_ACTIVITYS = "valid_activity"
        const val KEY_INVALID_ACTIVITYS = "invalid_activity"
        const val KEY_INIT_SELECTD_ACTIVITY = "init_had_selectd_activity"

        // Null lists are stored as null and end up as empty working lists after copyActivityLists.
        fun newInstance(
            validActivity: ArrayList<RechargeActivityNewBody>?,
            invalidActivity: ArrayList<RechargeActivityNewBody>?,
            pageId: Int
        ): SelectActivityFragment = SelectActivityFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(KEY_VALID_ACTIVITYS, validActivity)
                putParcelableArrayList(KEY_INVALID_ACTIVITYS, invalidActivity)
                putInt(KEY_SELECT_PAGE_ID, pageId)
            }
        }
    }

    /**
     * Appends to the working lists without clearing them first, so what the adapters show depends
     * on this running once before they are built.
     */
    private fun copyActivityLists() {
        validActivityList?.apply {
            if (!isNullOrEmpty()) canUseActivityList?.addAll(validActivityList!!)
        }
        invalidActivityList?.apply {
            if (!isNullOrEmpty()) canNotUseActivityList?.addAll(invalidActivityList!!)
        }
    }

    /**
     * Needs validActivityListAdapter to exist, so it runs after both adapters are set up. When
     * both lists are empty, both labels are hidden and the usable adapter shows the empty layout.
     * When only one list is empty, that section's label and RecyclerView are hidden.
     */
    private fun updateLabelVisibility() {
        if (canUseActivityList!!.isNullOrEmpty() && canNotUseActivityList!!.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.recharge_select_activity_select_label).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.select_activity_unselect_label).visibility =
                View.GONE
            validActivityListAdapter.setEmptyView(R.layout.layout_empty_select_recharge_activity)
        } else {
            if (canUseActivityList!!.isNullOrEmpty()) {
                requireView().findViewById<TextView>(
                    R.id.recharge_select_activity_select_label
                ).visibility = View.GONE

                requireView().findViewById<RecyclerView>(R.id.rv_select_activity).visibility =
                    View.GONE
            } else if (canNotUseActivityList!!.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.select_activity_unselect_label).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).visibility =
                    View.GONE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_activitylist

    override fun initData() {
        arguments?.apply {
            validActivityList = getParcelableArrayList(KEY_VALID_ACTIVITYS)
            invalidActivityList = getParcelableArrayList(KEY_INVALID_ACTIVITYS)
            selectPageId = getInt(KEY_SELECT_PAGE_ID)
        }

        // Must run before the adapters are constructed, because each adapter receives the working
        // list itself.
        copyActivityLists()
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity).apply {
            // Overrides canScrollVertically to false, so this RecyclerView never scrolls
            // vertically on its own.
            layoutManager = object : LinearLayoutManager(this@SelectActivityFragment.context) {
                override fun canScrollVertically(): Boolean = false
            }
            // Guard so that a repeated initData on the same view does not stack a second divider.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    SimpleDividerDecoration(
                        requireContext()
                    )
                )
            }
        }
        // Built with true here and false for the unusable list below.
        validActivityListAdapter = RechargeActivityAdapter(
            true,
            canUseActivityList
        )
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity).adapter =
            validActivityListAdapter
        validActivityListAdapter.apply {
            bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_select_activity))

            // Dispatches on the id of the tapped child: the rule icon, the select checkbox, or the
            // offer name. Position indexes canUseActivityList.
            setOnItemChildClickListener { _, view, position ->
                val activityreported = view?.id == R.id.iv_activity_rule
                if (activityreported) {
                    //record VALID rule.
                    canUseActivityList?.apply {
                        // The rule icon path reports an analytics event before opening the rules
                        // dialog.
                        if (canUseActivityList!!.isNotEmpty()) {
                            AnalyticsReporter.reportEvent(
                                this@SelectActivityFragment.context,
                                "RECHARGE_OFFER_ACTIVITY_DETAIL"
                            )
                            val dlg =
                                RechargeRulesDialog().setActivityBody(
                                    canUseActivityList!![position]
                                )
                            dlg.showFragment(fragmentManager!!)
                        }
                    }
                    return@setOnItemChildClickListener
                }

                val isCheckedReported = view?.id == R.id.ct_activity_select
                if (isCheckedReported) {
                    // Works as a toggle. Tapping a different offer selects it, enables confirm and
                    // clears "none". Tapping the selected offer again, for example position 2
                    // while 2 is selected, resets to NO_POSITION, leaving confirm enabled only if
                    // "none" is checked.
                    val oldSelect = validActivityListAdapter.selectedPosition
                    if (oldSelect != position) {
                        validActivityListAdapter.selectedPosition = position

                        requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                            isEnabled = true
                        }
                        requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).apply {
                            isChecked = false
                        }
                    } else {
                        validActivityListAdapter.selectedPosition = RecyclerView.NO_POSITION
                        requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                            isEnabled = requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).isChecked
                        }
                    }
                    return@setOnItemChildClickListener
                }

                // Tapping the name opens the same rules dialog but reports no analytics event.
                val isShowRuleReported = view?.id == R.id.tv_activity_name
                if (isShowRuleReported) {
                    val dlg =
                        RechargeRulesDialog().setActivityBody(canUseActivityList!![position])
                    dlg.showFragment(fragmentManager!!)
                    return@setOnItemChildClickListener
                }
            }

            // A tap on the row body uses the same select/deselect toggle as the checkbox.
            setOnItemClickListener { _, _, position ->
                val oldSelect = validActivityListAdapter.selectedPosition
                if (oldSelect != position) {
                    validActivityListAdapter.selectedPosition = position
                    requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                        isEnabled = true
                    }
                    requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).apply {
                        isChecked = false
                    }
                } else {
                    validActivityListAdapter.selectedPosition = RecyclerView.NO_POSITION
                    requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                        isEnabled = requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).isChecked
                    }
                }
            }
        }
        // Resets to a baseline of nothing chosen and confirm disabled before any pre-selection is
        // restored.
        requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).apply {
            isChecked = false
        }
        requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
            isEnabled = false
        }
        validActivityListAdapter.selectedPosition = RecyclerView.NO_POSITION
        // Stops at the first offer flagged selected. With flags on items 1 and 3, position 1 is
        // chosen and item 3's flag is ignored.
        canUseActivityList?.apply {
            // only the first pre-selected activity is taken
            for ((i, recharge) in withIndex()) {
                if (recharge.selected) {
                    hadInitSelected = true
                    validActivityListAdapter.selectedPosition = i
                    requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                        isEnabled = true
                    }
                    break
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).apply {
            layoutManager = object : LinearLayoutManager(this@SelectActivityFragment.context) {
                override fun canScrollVertically(): Boolean = false
            }
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    SimpleDividerDecoration(
                        requireContext()
                    )
                )
            }
        }
        invalidActivityListAdapter = RechargeActivityAdapter(
            false,
            canNotUseActivityList
        )
        requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse).adapter =
            invalidActivityListAdapter
        invalidActivityListAdapter.apply {
            bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_select_activity_unuse))
            // Any child tap in the unusable list opens that offer's rules, whatever view was
            // tapped. Nothing here can be selected.
            setOnItemChildClickListener { _, _, position ->
                //record invalid rule.
                canNotUseActivityList?.apply {
                    if (!canNotUseActivityList!!.isNullOrEmpty()) {
                        AnalyticsReporter.reportEvent(
                            this@SelectActivityFragment.context,
                            "RECHARGE_OFFER_ACTIVITY_DETAIL"
                        )
                        val dlg =
                            RechargeRulesDialog().setActivityBody(
                                canNotUseActivityList!![position]
                            )
                        dlg.showFragment(fragmentManager!!)
                    }
                }
            }
        }

        invalidActivityListAdapter.selectedPosition = RecyclerView.NO_POSITION

        updateLabelVisibility()

        // With no pre-selection and a page id equal to the default from SelectDiscountActivity,
        // "none" starts checked and confirm starts enabled. With any other page id, nothing is
        // checked and confirm stays disabled until the user picks.
        if (!hadInitSelected && selectPageId == SelectDiscountActivity.getActivityPageId()) {
            requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).isChecked =
                true
            requireView().findViewById<Button>(R.id.btn_select_activity_confirm).isEnabled = true
        }

        // The checked state is flipped by hand and then read back. Checking "none" clears the
        // offer selection. Unchecking it leaves confirm enabled only if an offer is still
        // selected, which after a previous "none" check is normally not the case, so confirm turns
        // off.
        requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).setOnClickListener {
            var selectNone =
                requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).isChecked
            requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).apply {
                isChecked = !selectNone
            }

            selectNone =
                requireView().findViewById<CheckedTextView>(R.id.ct_activity_select_none).isChecked

            if (selectNone) {
                // The empty-data check only skips the reset when there is nothing to deselect.
                // Confirm is enabled either way.
                if (!validActivityListAdapter.data.isNullOrEmpty()) {
                    validActivityListAdapter.selectedPosition = RecyclerView.NO_POSITION
                }

                requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                    isEnabled = true
                }
            } else {
                requireView().findViewById<Button>(R.id.btn_select_activity_confirm).apply {
                    isEnabled = validActivityListAdapter.selectedPosition != RecyclerView.NO_POSITION
                }
            }
        }

        requireView().findViewById<Button>(R.id.btn_select_activity_confirm).setOnClickListener {
            val intent = Intent()

            // The also block binds to the else branch only, so the confirm event is reported only
            // when an offer is selected. A negative position yields a null body, meaning "none".
            val selectActivityBody: RechargeActivityNewBody? = if (
                validActivityListAdapter.selectedPosition < 0
            ) null else canUseActivityList?.get(
                validActivityListAdapter.selectedPosition
            ).also {
                AnalyticsReporter.reportEvent(context, "RECHARGE_OFFER_CONFIRM")
            }

            intent.run {
                putExtra("select_from_page", 2)
                // This key, which carries lists in the arguments, here carries the single selected
                // body or null.
                putExtra(SelectActivityFragment.KEY_VALID_ACTIVITYS, selectActivityBody)
                putExtra(SelectActivityFragment.KEY_INIT_SELECTD_ACTIVITY, hadInitSelected)
            }

            // Throws if the fragment is no longer attached to an activity when confirm is tapped.
            val activity = activity!!
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    override fun refresh() {
    }
}
