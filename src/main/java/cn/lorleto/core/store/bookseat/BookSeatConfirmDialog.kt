package cn.lorleto.core.store.bookseat

import android.view.View
import android.widget.TextView
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseDialogFragment
import cn.lorleto.core.data.ConfirmSeatOrderInfo
import cn.lorleto.core.store.bookseat.adapter.SeatTimeAdapter

/**
 * Confirms the chosen seats before they are held: the seats of each area with their prices, the free
 * minutes the member gets, and the hold time, chosen in steps of 30 minutes up to the store's longest.
 * Paying and closing are the booking page's (OnPayListener, OnCloseListener).
 */
class BookSeatConfirmDialog : BaseDialogFragment() {

    private lateinit var timeAdapter: SeatTimeAdapter

    /** The hold time chosen, in minutes. */
    val holdMinutes: Int
        get() = timeAdapter.selectedItems.first() * 30

    override fun getLayoutId(): Int = R.layout.dialog_book_seat_confirm

    override fun isFullWidth(): Boolean = true

    override fun initViews() {
        val info = requireArguments().getParcelable<ConfirmSeatOrderInfo>(KEY_INFO)!!
        findView<TextView>(R.id.txv_confirm_seats)!!.text = BookSeatRepository.instance.selectedClientData.joinToString("\n") { room ->
            room.roomName + "：" + room.clients.joinToString("、") { it.clientShowNo + " " + it.getShowClientPrice() }
        }
        findView<TextView>(R.id.txv_confirm_free_default)!!.text = getString(R.string.format_book_seat_free_default, info.getDefaultFreeShowTime())
        findView<TextView>(R.id.txv_confirm_free_yule)!!.text = getString(R.string.format_book_seat_free_yule, info.getYuLeCardFreeShowTime())
        findView<TextView>(R.id.txv_confirm_free_total)!!.text = getString(R.string.format_book_seat_free_total, info.getTotalFreeShowTime())
        timeAdapter = SeatTimeAdapter((1..info.getMaxFreeTimeValue() / 30).toList())
        timeAdapter.setOnItemClickListener { _, _, position -> timeAdapter.selectedPosition = position }
        timeAdapter.selectedPosition = 0
        val times = findView<RecyclerView>(R.id.rv_seat_time)!!
        times.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        times.adapter = timeAdapter
        findView<View>(R.id.btn_confirm_pay)!!.setOnClickListener { (activity as OnPayListener).onPay() }
        findView<View>(R.id.iv_confirm_close)!!.setOnClickListener { (activity as OnCloseListener).onClose() }
    }

    companion object {
        private const val KEY_INFO = "info"

        fun newInstance(info: ConfirmSeatOrderInfo): BookSeatConfirmDialog =
                BookSeatConfirmDialog().apply { arguments = Bundle().apply { putParcelable(KEY_INFO, info) } }
    }
}
