package cn.lorleto.core.store.bookseat

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.data.OrderPayStatus
import cn.lorleto.core.data.ReservationOrderPayStatus
import cn.lorleto.core.data.ReservationOrderSeatInfo
import cn.lorleto.core.data.SeatOrderFeeDetail

/**
 * The fee of each seat of a paid hold: its number, state, when to come and what it cost.
 */
class BookSeatExpenseActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_book_seat_expense

    override fun initView() {
        initTitleBar(getString(R.string.title_book_seat_expense), true)
        val fees = intent.getParcelableArrayListExtra<SeatOrderFeeDetail>(KEY_FEES).orEmpty()
        // only a hold with a fee opens this page: its seats are charged
        val seats = fees.map {
            ReservationOrderSeatInfo(it.getSeatClientNo(), it.seatStatus, it.getSeatStatusDes(),
                    it.getSeatChargeTimeDes(OrderPayStatus.Charging), it.getPrice())
        }
        val list = findViewById<RecyclerView>(R.id.rv_seat_expense)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = SeatExpenseAdapter(ReservationOrderPayStatus.Charging, seats.toMutableList())
    }

    companion object Launcher {
        private const val KEY_FEES = "fees"

        fun start(context: Context?, fees: ArrayList<SeatOrderFeeDetail>?) {
            context ?: return
            context.startActivity(Intent(context, BookSeatExpenseActivity::class.java).putParcelableArrayListExtra(KEY_FEES, fees))
        }
    }
}
