/*
 * Drives seat booking at one store, with BookSeatRepository holding the chosen seats, the chosen
 * rooms and how many seats may be held. initView loads the announcements, the hold limit and the
 * seat graph. Every graph load clears the choice, builds one tab per area the first time and
 * refreshes them after, and preselects an order's free seats once. Seat taps from both seat
 * listeners land in onClickSeat, which updates the repository and the label. Booking runs the
 * confirm info, the confirm dialog, then onPay's chained balance check, reservation and hold
 * result; reservation errors close the dialog and may reload.
 */
package cn.lorleto.core.store.bookseat

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiException
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.widget.CommonDialogBuilder2
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientState
import cn.lorleto.core.data.ClientStatus
import cn.lorleto.core.data.ConfirmSeatOrderInfo
import cn.lorleto.core.data.HoldSeatParameter
import cn.lorleto.core.data.HoldSeatResult
import cn.lorleto.core.data.SeatGraphArea
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.StoreAnnounces
import cn.lorleto.core.data.StoreGraphSeat
import cn.lorleto.core.data.api.UserApi
import cn.lorleto.core.login.LoginActivity
import cn.lorleto.core.manager.UserManager2
import cn.lorleto.core.store.bookseat.adapter.HeaderAnnounceAdapter
import cn.lorleto.core.store.bookseat.adapter.TabFragmentAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.xj.marqueeview.MarqueeView

/**
 * Seat booking at a store: its announcements, a tab a seat area (BookSeatAreaFragment) and the seats
 * chosen so far, at most as many as the member may still hold. Booking confirms the seats and the hold
 * time (BookSeatConfirmDialog), checks the balance, holds the seats paying from the balance, and opens
 * the held seats' page. Booked again from an order, the order's seats that are free come chosen.
 */
class BookSeatActivity : BaseActivity(), ClickSeatListener, OnSeatSelectListener, OnRetryListener, OnPayListener,
        OnCloseListener {

    /**
     * Set from the intent in initView; the !! throws if the activity is started without a store.
     */
    private lateinit var store: Store
    /**
     * Not created here but reached through BookSeatRepository.instance; this screen clears its
     * chosen seats and rooms on each seat load and after each booking.
     */
    private val repository = BookSeatRepository.instance
    /**
     * One fragment per area, made on the first seat load only; later loads refresh these pages
     * instead.
     */
    private val pages = ArrayList<Fragment>()
    /**
     * Kept so onPay can read the chosen hold minutes and onClose can dismiss it; null while no
     * dialog from this screen is up.
     */
    private var confirmDialog: BookSeatConfirmDialog? = null
    /** The seats of the order booked again, chosen when the seats first come. */
    private var againClients: List<String>? = null

    /** The store's seat areas as the last load gave them; each tab draws one. */
    var areas: List<SeatGraphArea> = emptyList()
        private set

    override fun getLayoutId(): Int = R.layout.activity_book_seat

    override fun initView() {
        store = intent.getParcelableExtra(KEY_STORE)!!
        againClients = intent.getStringArrayListExtra(KEY_CLIENTS)
        initTitleBar(store.storeName ?: "", true)
        findViewById<View>(R.id.btn_book_seat).setOnClickListener { chooseSeats() }
        addDisposable(UserApi.getStoreAnnounces(store.commonCode).subscribeWith(object : ApiSubscriber<MutableList<StoreAnnounces>>(false) {
            override fun onSuccess(t: MutableList<StoreAnnounces>?) {
                val marquee = findViewById<MarqueeView>(R.id.marquee_store_header)
                // Empty or null announcements hide the marquee; the adapter is still set with the
                // list.
                marquee.visibility = if (t.isNullOrEmpty()) View.GONE else View.VISIBLE
                marquee.setAdapter(HeaderAnnounceAdapter(this@BookSeatActivity, t))
            }
        }))
        addDisposable(UserApi.getHoldParameter(store.commonCode).subscribeWith(object : ApiSubscriber<HoldSeatParameter>(false) {
            override fun onSuccess(t: HoldSeatParameter?) {
                // Without a reply or a count, the limit falls back to CAN_HOLD_MAX.
                repository.seatCanHoldNum = t?.getCanSelectNum() ?: BookSeatRepository.CAN_HOLD_MAX
            }
        }))
        // First seat load; the same call reloads the seats after a retry or a booking error.
        onRetry()
    }

    /** Loads the seats again; the choice starts over. */
    override fun onRetry() {
        addDisposable(UserApi.getStoreGraphSeatInfo(store.commonCode).compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber<StoreGraphSeat>() {
                    override fun onSuccess(t: StoreGraphSeat?) {
                        showAreas(t?.areas.orEmpty())
                    }
                }))
    }

    private fun showAreas(list: List<SeatGraphArea>) {
        areas = list
        // The choice is cleared before the order's seats are applied, so a reload never keeps
        // seats that may be gone.
        repository.clearSelectedClients()
        repository.clearSelectedRooms()
        againClients?.let { nos ->
            for (area in list) for (client in area.clients) {
                // Only idle seats of the order are taken, and only while the repository has room:
                // with an order of A1, A2 and A3, A2 taken and room for one, only A1 is chosen.
                if (client.clientNo in nos && client.getCurrentClientState() == ClientState.Idle && repository.hasSeatsLeftForClients()) {
                    client.setCurrentClientState(ClientState.Selected.state)
                    client.setCurrentClientStatus(ClientStatus.Selected.status)
                    client.setCurrentClientFocus(true)
                    // The state is turned to Selected first, because onClickSeat decides by the
                    // seat's state, not by the flag passed.
                    onClickSeat(area.areaName, client, true)
                }
            }
        }
        // Cleared so a later reload does not choose the order's seats again.
        againClients = null
        if (pages.isEmpty()) {
            list.indices.forEach { pages.add(BookSeatAreaFragment.newInstance(it)) }
            val pager = findViewById<ViewPager>(R.id.vp_seat_area)
            pager.adapter = TabFragmentAdapter(supportFragmentManager, pages, list.map { it.areaName }.toTypedArray())
            findViewById<SlidingTabLayout>(R.id.tab_seat_area).setViewPager(pager)
        } else {
            pages.forEach { (it as BaseFragment).refresh() }
        }
        showChosen()
    }

    /** A room's seat, its state already turned. */
    override fun onClickSeat(realAreaName: String, client: Client, isSelected: Boolean) {
        // Selected adds the seat to the list and to its area; any other state removes it by its IP
        // and from the rooms.
        if (client.getCurrentClientState() == ClientState.Selected) {
            repository.addClient(client)
            repository.addClientToArea(realAreaName, client)
        } else {
            repository.removeClientByIp(client.getSeatClientIp())
            repository.removeClientFromRooms(client)
        }
        showChosen()
    }

    /** A seat of an area drawn seat by seat, its state already turned. */
    override fun onSeatSelected(pointY: Int, client: Client, isSelected: Boolean) =
            onClickSeat(client.getClientRoomName(), client, isSelected)

    private fun showChosen() {
        val chosen = repository.selectedClientList
        // Shows a hint when no seat is chosen, else the chosen seats' show numbers joined, like A1
        // | A2.
        findViewById<TextView>(R.id.txv_book_seat_selected).text = if (chosen.isEmpty()) {
            getString(R.string.tip_book_seat_choose)
        } else {
            getString(R.string.format_book_seat_selected, chosen.joinToString(" | ") { it.clientShowNo })
        }
        findViewById<View>(R.id.btn_book_seat).isEnabled = repository.hasSelectedClients()
    }

    /**
     * The server gets seatClientNo, while the label shows clientShowNo.
     */
    private fun clientNos() = repository.selectedClientList.map { it.seatClientNo }

    private fun chooseSeats() {
        if (!UserManager2.getInstance().isLoggedIn()) return LoginActivity.startLoginSimple(this)
        addDisposable(UserApi.getConfirmSeatOrderInfo(store.commonCode, clientNos())
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<ConfirmSeatOrderInfo>() {
                    override fun onSuccess(t: ConfirmSeatOrderInfo?) {
                        t ?: return
                        // The dialog is created from the confirm info and kept for onPay and
                        // onClose.
                        confirmDialog = BookSeatConfirmDialog.newInstance(t).also { it.showFragment(supportFragmentManager) }
                    }

                    override fun onBusinessError(e: Throwable) = showBookingError(e)
                }))
    }

    /** Holds the chosen seats for the hold time chosen: the balance is checked, then the seats held and paid. */
    override fun onPay() {
        // Nothing happens without a confirm dialog, since the hold minutes come from it.
        val minutes = confirmDialog?.holdMinutes ?: return
        // Taken once, so all three calls below use the same seats even if the choice changes
        // meanwhile.
        val nos = clientNos()
        // Each call starts only after the one before succeeds; a failure at any step goes to
        // onBusinessError and stops the chain. The balance check's value is not read.
        addDisposable(UserApi.checkUserBalance(store.commonCode, nos, minutes)
                .flatMap { UserApi.confirmReservation(store.commonCode, nos, minutes) }
                .flatMap { UserApi.getHoldSeatResult(it.orderNo) }
                .compose(DialogTransformers.createDialogTransformer(this))
                .subscribeWith(object : ApiSubscriber2<HoldSeatResult>() {
                    override fun onSuccess(t: HoldSeatResult?) {
                        // On success the dialog closes, the choice is cleared and the held seats'
                        // page opens with the result.
                        onClose()
                        repository.clearSelectedClients()
                        repository.clearSelectedRooms()
                        BookSeatDetailActivity.start(this@BookSeatActivity, t)
                    }

                    override fun onBusinessError(e: Throwable) = showBookingError(e)
                }))
    }

    override fun onClose() {
        confirmDialog?.dismiss()
        confirmDialog = null
    }

    /** The seat-booking errors the server tells apart; seats taken meanwhile are loaded again. */
    private fun showBookingError(e: Throwable) {
        // Only ApiException codes in the inclusive range from choose-failed to order-failed are
        // handled; any other error gets no dialog here.
        if (e !is ApiException || e.code !in ApiException.CODE_RESERVATION_CHOSE_FAILED..ApiException.CODE_GENERATE_ORDER_FAILED) return
        onClose()
        // Choose or order failures reload the seats, which also clears the choice; other codes in
        // the range only show the message.
        if (e.isReservationChoseFailed() || e.isGenerateOrderFailed()) onRetry()
        CommonDialogBuilder2().setTitle("").setContent(e.getMsg() ?: "").setButton(getString(R.string.dialog_known_btn), null)
                .showFragment(supportFragmentManager)
    }

    companion object Launcher {
        private const val KEY_STORE = "store"
        private const val KEY_CLIENTS = "clients"

        fun start(context: Context?, store: Store) {
            context ?: return
            context.startActivity(Intent(context, BookSeatActivity::class.java).putExtra(KEY_STORE, store))
        }

        /**
         * The listed seat numbers are preselected on the first seat load, when the seats are free
         * and within the hold limit.
         */
        fun startWithClientList(context: Context?, store: Store, clientList: ArrayList<String>, fromDetail: Boolean) {
            context ?: return
            context.startActivity(Intent(context, BookSeatActivity::class.java).putExtra(KEY_STORE, store)
                    .putStringArrayListExtra(KEY_CLIENTS, clientList))
        }
    }
}
