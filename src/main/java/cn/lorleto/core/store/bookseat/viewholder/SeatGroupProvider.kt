/*
 * Binds a seat group as a nested four-column grid of seat pairs and turns taps on a seat into
 * selection toggles. Each bind builds a new SeatCoupleAdapter from the group's pairs, adds a
 * spacing decoration once per reused list, and routes child clicks through onSeatItemClick to
 * selectSeat. selectSeat enforces the shared seat limit, flips Idle and Selected, tells the
 * ClickSeatListener with the group's area name, then redraws that one pair.
 */
package cn.lorleto.core.store.bookseat.viewholder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientState
import cn.lorleto.core.store.bookseat.BookSeatItem
import cn.lorleto.core.store.bookseat.BookSeatSelection
import cn.lorleto.core.store.bookseat.ClickSeatListener
import cn.lorleto.core.store.bookseat.ClientPair
import cn.lorleto.core.store.bookseat.SeatGroupCouple
import cn.lorleto.core.store.bookseat.adapter.SeatCoupleAdapter
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class SeatGroupProvider(private val clickSeatListener: ClickSeatListener) :
    ItemBinder<BookSeatItem> {
    override fun getLayoutId(): Int = R.layout.item_seat_group_normal
    /**
     * This is set to the tapped group's area before each click is handled, so a click reports the
     * area of the group that holds the tapped seat.
     */
    lateinit var realAreaName: String
    override fun bindItem(holder: BaseViewHolder, item: BookSeatItem, position: Int) {
        val seatGroup = item as SeatGroupCouple
        realAreaName = seatGroup.realAreaName
        val rv = holder.getView<RecyclerView>(R.id.rv_seat_group)
        //重新设置单行显示4个座位
        rv.layoutManager = GridLayoutManager(holder.context, 4)
        rv.adapter = SeatCoupleAdapter(seatGroup.buildRoomSeatPairs())
        val dividerHeight = ResourceHelper2.getDimensionPixelSize(R.dimen.seat_inner_space_5)
        // A recycled holder keeps its decorations, so without this guard each rebind would stack
        // another one and the offsets would add up.
        if (0 == rv.itemDecorationCount) {
            val seatWidth: Int = DensityUtil.dp2px(46f + 20f)
            val rvLeftSpace: Double =
                (DensityUtil.getScreenWidth() - DensityUtil.dp2px(20f + 20f)).toDouble()
            val restWidth: Double =
                (DensityUtil.getScreenWidth() - DensityUtil.dp2px(20f + 20f) - DensityUtil.dp2px(46f + 20f) * 4).toDouble()
            // The sizes treat the grid as screen width minus 40dp and each seat as 66dp. At 1080px
            // and density 3, each span is 960/4 = 240 and the spare width is 960 - 4*198 = 168, so
            // columnWidth is 56 and startOffset is 240 - 198 = 42.
            rv.addItemDecoration(
                SeatGroupItemDecoration(
                    restWidth / 3,
                    rvLeftSpace / 4 - seatWidth,
                    dividerHeight
                )
            )
        }
        val mAdapter = rv.adapter as BaseRecyclerAdapter2<*, *>
        mAdapter.setOnItemChildClickListener {
            adapter, view, position ->
            realAreaName = seatGroup.realAreaName
            onSeatItemClick(adapter, view, position)
        }
    }
    class SeatGroupItemDecoration(
        private val columnWidth: Double,
        private val startOffset: Double,
        private val verticalInset: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // left + right always comes to startOffset, so every cell shrinks by the same amount;
            // with the numbers above, columns 0 to 3 get 0/42, 14/28, 28/14 and 42/0, which leaves
            // three 56px gaps and no outer margin.
            val left = Math.floor((columnWidth - startOffset) * (parent.getChildLayoutPosition(view) % 4)).toInt()
            val right = Math.ceil(startOffset - (columnWidth - startOffset) * (parent.getChildLayoutPosition(view) % 4)).toInt()
            outRect.set(left, verticalInset, right, verticalInset)
        }
    }
    /**
     * 点击座位
     */
    private fun onSeatItemClick(adapter: BaseRecyclerAdapter2<*, *>, view: View, position: Int) {
        val datas: MutableList<*> = adapter.getData()
        val pairData = datas[position] as ClientPair
        when(view.id) {
            R.id.seat_view_left -> {
                val client = pairData.leftClient
                selectSeat(client, adapter, position)
            }
            R.id.seat_view_right -> {
                val client = pairData.rightClient
                selectSeat(client, adapter, position)
            }
            else -> {
            }
        }
    }

    private fun selectSeat(client: Client?, adapter: BaseRecyclerAdapter2<*, *>, position: Int) {
        if (client != null) {
            // The limit is only checked when adding an Idle seat, so a Selected seat can still be
            // released once the limit is reached.
            if (client.getCurrentClientState() == ClientState.Idle && !BookSeatSelection.instance.hasSeatsLeftInRooms() ) { //已经选达上限
                //超过最大座位数
                val message = ResourceHelper2.getFormattedString(
                    R.string.tip_max_book_select,
                    BookSeatSelection.instance.maxSeatCount
                )
                ToastUtils.showShort(message)
                return
            }
            when (client.getCurrentClientState()) {
                ClientState.Idle -> {
                    client.setCurrentClientState(ClientState.Selected.state)
                }
                ClientState.Selected -> {
                    client.setCurrentClientState(ClientState.Idle.state)
                }
                ClientState.Busy -> {
                    // A Busy seat returns before the listener and the redraw, so a tap on it
                    // changes nothing.
                    return
                }
                else -> {}
            }
            //告知点击了座位(传入区域名称)
            clickSeatListener.onClickSeat(realAreaName, client, true)

            // This runs after the listener, so the rebind's hasClientNoInRooms check in
            // SeatCoupleAdapter sees what the listener left in BookSeatSelection, and a Selected
            // seat missing there is shown as Idle again.
            adapter.notifyItemChanged(position)
        }
    }

}
