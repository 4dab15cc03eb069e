/*
 * Sells YuLe cards: a horizontal strip of cards, the chosen card's value and term, its benefits,
 * its coupons and a price that follows the chosen coupon. initView wires the lists and the
 * view-model observers, and initData loads the cards. Picking a card resets the page and starts
 * two requests: the card's details, and the buy check through the view model. The buy check's
 * answer sets the tip and the buy button, then loads the coupons. memberCard and couponAdapter
 * hold the current selection, which updatePrice and buy read. Every reply that arrives after
 * another card was picked is compared by card type and dropped.
 */
package cn.lorleto.core.yulecard

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MemberCard
import cn.lorleto.core.data.PayType
import cn.lorleto.core.data.YuLeCard
import cn.lorleto.core.data.YuLeCardRights
import cn.lorleto.core.data.YuLeCouponBody
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.membercard.BuyMemberCardSuccessActivity
import cn.lorleto.core.membercard.MemberCardRightAdapter
import cn.lorleto.core.membercard.MemberCardRightDialog

/**
 * The YuLe cards on sale. The member picks a card and sees what it gives and costs; a card they may
 * buy is paid from the balance, by WeChat or by Alipay, with a card coupon when they have one. A member
 * whose birthday is not set yet sets it here for the birthday benefit.
 */
class YuLeCardActivity : BaseActivity() {

    private lateinit var viewModel: YuLeCardViewModel
    private val cardAdapter = YuLeCardAdapter(null)
    private val rightsAdapter = YuLeCardRightsAdapter(null)
    private val memberCardRightAdapter = MemberCardRightAdapter(null)
    /**
     * A var because each card pick and each coupon load binds a new instance to the coupon list;
     * updatePrice and buy read whichever one is current.
     */
    private var couponAdapter = YuLeCardCouponAdapter(false, null)

    /** The selected card's details, once they come. */
    private var memberCard: MemberCard? = null

    override fun getLayoutId(): Int = R.layout.activity_yulecard

    override fun initView() {
        initTitleBar(getString(R.string.title_yulecard), true)
        val rvCard = findViewById<RecyclerView>(R.id.rv_yulecard)
        rvCard.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cardAdapter.bindToRecyclerView(rvCard)
        // A tap on a card goes through selectCard, so it also resets the price, coupons and buy
        // button.
        cardAdapter.setOnItemClickListener { _, _, position -> selectCard(position) }
        findViewById<RecyclerView>(R.id.rv_yulecard_rights).layoutManager = LinearLayoutManager(this)
        rightsAdapter.bindToRecyclerView(findViewById(R.id.rv_yulecard_rights))
        findViewById<RecyclerView>(R.id.rv_member_card_rights).layoutManager = LinearLayoutManager(this)
        memberCardRightAdapter.bindToRecyclerView(findViewById(R.id.rv_member_card_rights))
        // Each benefit row opens a dialog with that benefit's name and description.
        memberCardRightAdapter.setOnItemClickListener { _, _, position ->
            val right = memberCardRightAdapter.data[position]
            MemberCardRightDialog.newInstance(right.benefitName, right.description).showFragment(supportFragmentManager)
        }
        findViewById<RecyclerView>(R.id.rv_yulecard_coupon).layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.btn_buy).setOnClickListener { buy() }
        findViewById<View>(R.id.layout_birthday).setOnClickListener { setBirthday() }

        viewModel = ViewModelProviders.of(this).get(YuLeCardViewModel::class.java)
        // The cards list is used by showCards, which picks the card to select first.
        viewModel.yuleCardsLiveData.observe(this) { cards -> showCards(cards) }
        viewModel.yuleCardBuyStatusLiveData.observe(this) { status ->
            val card = selectedCard() ?: return@observe
            // A card that can't be bought tells why; its coupons are shown but can't be chosen.
            val tip = status?.tipOf(card.type)
            findViewById<TextView>(R.id.txv_buy_tip).text = tip
            findViewById<View>(R.id.txv_buy_tip).visibility = if (tip.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The button is enabled only once a status has come and tipOf gave null. An empty tip
            // hides the text but still keeps the button disabled, since it is not null.
            findViewById<Button>(R.id.btn_buy).isEnabled = status != null && tip == null
            // Coupons are selectable under the same rule as the button.
            loadCoupons(card.type.orEmpty(), status != null && tip == null)
        }
        viewModel.userInfoLiveData.observe(this) { saved ->
            if (saved) {
                // The flag that initData reads is set false, and the row is hidden now as well.
                UserManager2.lazyInstance.setCanModifyBirthday(false)
                ToastUtils.showStringRes(R.string.yulecard_birthday_saved)
                findViewById<View>(R.id.layout_birthday).visibility = View.GONE
            }
        }
    }

    override fun initData() {
        findViewById<View>(R.id.layout_birthday).visibility =
            if (UserManager2.lazyInstance.canModifyBirthday()) View.VISIBLE else View.GONE
        viewModel.loadYuleCards(true, true, this)
    }

    /**
     * Null when nothing is selected or there are no cards.
     */
    private fun selectedCard(): YuLeCard? = cardAdapter.selectedItems.firstOrNull()

    /** The card asked for when the page was opened is selected first, else the first one. */
    private fun showCards(cards: List<YuLeCard>?) {
        cardAdapter.setNewData(cards)
        val wanted = intent.getStringExtra(KEY_CARD_TYPE)
            ?: if (intent.getBooleanExtra(KEY_NEW_CARD, false)) NEW_CARD_TYPE else null
        // indexOfFirst gives -1 when no type matches, and maxOf turns that into 0. For types [A,
        // B], a wanted B selects 1 and a wanted X selects 0. An empty list gives 0, which
        // selectCard's size check turns away.
        selectCard(maxOf(0, cardAdapter.data.indexOfFirst { it.type == wanted }))
    }

    private fun selectCard(position: Int) {
        // Guards an empty list and a stale position.
        if (position >= cardAdapter.data.size) return
        cardAdapter.selectedPosition = position
        val type = cardAdapter.data[position].type.orEmpty()
        // Clearing the details and binding an empty coupon adapter makes updatePrice and buy do
        // nothing until this card's details come. It also stops the last card's coupon from
        // carrying over. The button stays disabled until the status observer enables it.
        memberCard = null
        couponAdapter = YuLeCardCouponAdapter(false, null)
        couponAdapter.bindToRecyclerView(findViewById(R.id.rv_yulecard_coupon))
        findViewById<Button>(R.id.btn_buy).isEnabled = false
        addDisposable(UserApi.getMemberCardInfo(type).subscribeWith(object : ApiSubscriber2<MemberCard>() {
            override fun onSuccess(t: MemberCard?) {
                t ?: return
                // A reply for a card that is no longer selected is ignored.
                if (selectedCard()?.type.orEmpty() != type) return
                memberCard = t
                findViewById<TextView>(R.id.txv_yulecard_name).text = t.name
                val rights = arrayListOf(
                    YuLeCardRights(getString(R.string.yulecard_right_value),
                        getString(R.string.format_yulecard_price, t.getMemberCardTotalPrice()), R.drawable.ic_yulecard_value,
                        if (t.totalValue > (t.salePrice ?: 0.0)) R.drawable.ic_yulecard_discount_tag else null),
                    YuLeCardRights(getString(R.string.yulecard_right_term),
                        getString(R.string.format_yulecard_term, t.validTerm), R.drawable.ic_yulecard_term))
                rightsAdapter.setNewData(rights)
                memberCardRightAdapter.setNewData(t.items)
                // The price is shown once the details are in, with any coupon chosen so far.
                updatePrice()
            }
        }))
        // The status it yields reaches the observer in initView, which enables the button and
        // loads the coupons.
        viewModel.checkUserBuyYuLeCard(this, type)
    }

    private fun loadCoupons(type: String, selectable: Boolean) {
        addDisposable(UserApi.getYuLeCardCouponList(type).subscribeWith(object : ApiSubscriber2<YuLeCouponBody>(false) {
            override fun onSuccess(t: YuLeCouponBody?) {
                // Drops coupons that came for a card no longer selected.
                if (selectedCard()?.type.orEmpty() != type) return
                // A new adapter starts with no coupon chosen, so updatePrice shows the full sale
                // price.
                couponAdapter = YuLeCardCouponAdapter(selectable, t?.list)
                couponAdapter.bindToRecyclerView(findViewById(R.id.rv_yulecard_coupon))
                // A tap chooses the coupon, or takes it back.
                if (selectable) couponAdapter.setOnItemClickListener { _, _, position ->
                    couponAdapter.selectedPosition = if (couponAdapter.selectedPosition == position) RecyclerView.NO_POSITION else position
                    updatePrice()
                }
                updatePrice()
            }
        }))
    }

    /** The sale price less the chosen coupon, never below nothing. */
    private fun updatePrice() {
        val card = memberCard ?: return
        val off = couponAdapter.selectedItems.firstOrNull()?.rewardValue ?: 0.0
        // With a sale price of 30.0 and a coupon of 50.0, the difference -20 is raised to 0. A
        // coupon of 10.0 gives 20.0. A null sale price counts as 0.
        val price = maxOf(0.0, ArithmeticUtils.subtract(card.salePrice ?: 0.0, off))
        findViewById<TextView>(R.id.txv_yulecard_price).text =
            getString(R.string.format_yulecard_price, ArithmeticUtils.formatFixedTwoDecimals(price))
    }

    private fun buy() {
        val card = memberCard ?: return
        // Any other checked id, including none checked, pays from the wallet.
        val payType = when (findViewById<RadioGroup>(R.id.rg_pay_type).checkedRadioButtonId) {
            R.id.rb_pay_wechat -> PayType.WeChat
            R.id.rb_pay_alipay -> PayType.Alipay
            else -> PayType.Wallet
        }
        // The ticket id is null when no coupon is chosen.
        addDisposable(UserApi.buyYuLeCard(card.goodsCode, payType.type, couponAdapter.selectedItems.firstOrNull()?.ticketId)
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<Any>() {
                override fun onSuccess(t: Any?) {
                    BuyMemberCardSuccessActivity.start(this@YuLeCardActivity)
                    // The page closes once the success screen is started.
                    finish()
                }
            }))
    }

    /** The birthday is picked, then confirmed, since it can be set only once. */
    private fun setBirthday() {
        val setDialog = BirthdaySetDialog()
        setDialog.setBirthday("", object : OnBirthdaySelectListener {
            override fun onBirthdaySelected(birthday: String) {
                setDialog.dismiss()
                val tipDialog = BirthdayTipDialog()
                // Cancel only closes the tip. Confirm closes it and saves the birthday, whose
                // result comes back through the userInfoLiveData observer.
                tipDialog.setBirthdayData(birthday, View.OnClickListener { tipDialog.dismiss() }, View.OnClickListener {
                    tipDialog.dismiss()
                    viewModel.updateUserBirthday(birthday)
                }).showFragment(supportFragmentManager)
            }
        }).showFragment(supportFragmentManager)
    }

    companion object {
        private const val KEY_NEW_CARD = "new_card"
        private const val KEY_CARD_TYPE = "card_type"
        /** The new (star member) card's type. */
        private const val NEW_CARD_TYPE = "2021001"

        fun start(context: Context?, newCard: Boolean) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, YuLeCardActivity::class.java).putExtra(KEY_NEW_CARD, newCard))
        }

        /** The page with the card of this type selected. */
        fun startWithType(context: Context?, type: Int) {
            context ?: return
            // The Int type is stored as a string so showCards can compare it with each card's
            // type; this extra is checked before the new-card flag.
            context.startActivity(Intent(context, YuLeCardActivity::class.java).putExtra(KEY_CARD_TYPE, type.toString()))
        }
    }
}
